package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

import java.util.List;

/**
 * A number with a unit to choose, e.g. a time in seconds, minutes or hours.
 */
@JsonData
public class UnitConfigProperty extends ConfigProperty
{
    private final List<Unit> units;

    /**
     * @param position the position among the properties of the category
     * @param key the key of the property
     * @param type the type of the input
     * @param label the label
     * @param value the current value, in the smallest unit
     * @param tooltip the tooltip, or null
     * @param units the units
     * @param placeholder the text of an empty input, or null
     */
    public UnitConfigProperty( int position, String key, String type, String label, Object value, String tooltip,
                               List<Unit> units, String placeholder )
    {
        super( position, key, type, label, value, tooltip, placeholder );
        this.units = units;
    }

    /**
     * A unit of the value.
     */
    @JsonData
    public static class Unit
    {
        private final String key;

        private final String displayName;

        private final long factor;

        /**
         * @param key the key of the unit
         * @param displayName its text
         * @param factor how many of the smallest unit one of this unit is
         */
        public Unit( String key, String displayName, long factor )
        {
            this.key = key;
            this.displayName = displayName;
            this.factor = factor;
        }
    }
}
