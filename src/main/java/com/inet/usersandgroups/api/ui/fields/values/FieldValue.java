package com.inet.usersandgroups.api.ui.fields.values;

import com.inet.annotations.JsonData;

/**
 * The stored value of a field.
 */
@JsonData
public class FieldValue
{
    private String value;

    /**
     * @param value the stored text
     */
    public FieldValue( String value )
    {
        this.value = value;
    }

    /**
     * @return the stored text
     */
    public String getValue()
    {
        return value;
    }
}
