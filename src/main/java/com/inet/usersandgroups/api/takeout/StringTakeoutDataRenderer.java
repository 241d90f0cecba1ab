package com.inet.usersandgroups.api.takeout;

import com.inet.usersandgroups.api.ui.fields.values.FieldValue;

/**
 * Renderer for the string fieldtype: the stored text.
 */
public class StringTakeoutDataRenderer implements TakeoutDataRenderer
{
    /**
     * {@inheritDoc}
     */
    @Override
    public String getExtensionName()
    {
        return "fieldtype_string";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String render( FieldValue value )
    {
        return value.getValue();
    }
}
