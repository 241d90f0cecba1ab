package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

import java.util.List;

/**
 * A selection from options.
 */
@JsonData
public class SelectConfigProperty extends ConfigProperty
{
    private final List<LocalizedKey> options;

    /**
     * @param position the position among the properties of the category
     * @param key the key of the property
     * @param type the type of the input
     * @param label the label
     * @param value the current value
     * @param tooltip the tooltip, or null
     * @param options the options
     */
    public SelectConfigProperty( int position, String key, String type, String label, Object value, String tooltip,
                                 List<LocalizedKey> options )
    {
        super( position, key, type, label, value, tooltip, null );
        this.options = options;
    }
}
