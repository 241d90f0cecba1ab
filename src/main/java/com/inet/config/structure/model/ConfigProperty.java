package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

/**
 * A property of the configuration as the client shows it.
 */
@JsonData
public class ConfigProperty
{
    private final int position;

    private final String key;

    private final String type;

    private final String label;

    private final Object value;

    private final String tooltip;

    private final String placeholder;

    /**
     * @param position the position among the properties of the category
     * @param key the key of the property
     * @param type the type of the input
     * @param label the label
     * @param value the current value
     * @param tooltip the tooltip, or null
     * @param placeholder the text of an empty input, or null
     */
    public ConfigProperty( int position, String key, String type, String label, Object value, String tooltip,
                           String placeholder )
    {
        this.position = position;
        this.key = key;
        this.type = type;
        this.label = label;
        this.value = value;
        this.tooltip = tooltip;
        this.placeholder = placeholder;
    }
}
