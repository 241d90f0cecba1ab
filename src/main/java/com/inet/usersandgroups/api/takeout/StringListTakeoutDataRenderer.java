package com.inet.usersandgroups.api.takeout;

import com.inet.lib.json.Json;
import com.inet.usersandgroups.api.ui.fields.values.FieldValue;

/**
 * Renderer for the stringlist fieldtype: the strings of the stored JSON array, one per line.
 */
public class StringListTakeoutDataRenderer implements TakeoutDataRenderer
{
    /**
     * {@inheritDoc}
     */
    @Override
    public String getExtensionName()
    {
        return "fieldtype_stringlist";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String render( FieldValue value )
    {
        return String.join( "\n", new Json().fromJson( value.getValue(), String[].class ) );
    }
}
