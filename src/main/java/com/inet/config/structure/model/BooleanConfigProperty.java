package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

/**
 * A check box. Its text stands either as the label before it or as the text beside it.
 */
@JsonData
public class BooleanConfigProperty extends ConfigProperty
{
    private final String checkboxLabel;

    /**
     * @param position the position among the properties of the category
     * @param key the key of the property
     * @param type the type of the input
     * @param label the label before the check box, or null
     * @param checkboxLabel the text beside the check box, or null
     * @param tooltip the tooltip, or null
     * @param value the current value
     */
    public BooleanConfigProperty( int position, String key, String type, String label, String checkboxLabel,
                                  String tooltip, Object value )
    {
        super( position, key, type, label, value, tooltip, null );
        this.checkboxLabel = checkboxLabel;
    }
}
