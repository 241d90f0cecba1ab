package com.inet.usersandgroups.api.takeout;

import com.inet.usersandgroups.api.ui.fields.values.FieldValue;

/**
 * Renderer for the empty fieldtype: it has no data.
 */
public class EmptyTakeoutDataRenderer implements TakeoutDataRenderer
{
    /**
     * {@inheritDoc}
     */
    @Override
    public String getExtensionName()
    {
        return "fieldtype_empty";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String render( FieldValue value )
    {
        return "";
    }
}
