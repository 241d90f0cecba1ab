package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

import java.util.List;

/**
 * A table of values.
 */
@JsonData
public class TableConfigProperty extends ConfigProperty
{
    private final List<String[]> rows;

    private final ConfigProperty[] columns;

    private final int[] columnSizes;

    private final ConfigAction[] actions;

    /**
     * @param position the position among the properties of the category
     * @param key the key of the property
     * @param type the type of the input
     * @param label the label
     * @param tooltip the tooltip, or null
     * @param rows the rows, each with a value per column
     * @param columns the columns
     * @param columnSizes the widths of the columns in percent, or null
     * @param actions the actions on the table, or null
     * @param placeholder the label of the actions, or null
     */
    public TableConfigProperty( int position, String key, String type, String label, String tooltip,
                                List<String[]> rows, ConfigProperty[] columns, int[] columnSizes,
                                ConfigAction[] actions, String placeholder )
    {
        super( position, key, type, label, null, tooltip, placeholder );
        this.rows = rows;
        this.columns = columns;
        this.columnSizes = columnSizes;
        this.actions = actions;
    }
}
