package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

/**
 * A number chosen with a slider.
 */
@JsonData
public class SliderConfigProperty extends ConfigProperty
{
    private final SliderBound min;

    private final SliderBound max;

    private final boolean showNumberField;

    /**
     * @param position the position among the properties of the category
     * @param key the key of the property
     * @param label the label
     * @param value the current value
     * @param tooltip the tooltip, or null
     * @param min the lower end
     * @param max the upper end
     * @param showNumberField true if a number field shows the value beside the slider
     */
    public SliderConfigProperty( int position, String key, String label, Object value, String tooltip,
                                 SliderBound min, SliderBound max, boolean showNumberField )
    {
        super( position, key, "Slider", label, value, tooltip, null );
        this.min = min;
        this.max = max;
        this.showNumberField = showNumberField;
    }

    /**
     * An end of the slider.
     */
    @JsonData
    public static class SliderBound
    {
        private final int value;

        private final String label;

        /**
         * @param value the value at this end
         * @param label the text at this end, or null
         */
        public SliderBound( int value, String label )
        {
            this.value = value;
            this.label = label;
        }
    }
}
