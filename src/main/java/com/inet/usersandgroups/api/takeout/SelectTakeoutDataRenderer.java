package com.inet.usersandgroups.api.takeout;

/**
 * Renderer for the select fieldtype: the key of the selected option, as it is stored.
 */
public class SelectTakeoutDataRenderer extends StringTakeoutDataRenderer
{
    /**
     * {@inheritDoc}
     */
    @Override
    public String getExtensionName()
    {
        return "fieldtype_select";
    }
}
