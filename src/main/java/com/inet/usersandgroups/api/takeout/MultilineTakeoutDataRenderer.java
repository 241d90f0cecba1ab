package com.inet.usersandgroups.api.takeout;

/**
 * Renderer for the multiline fieldtype: the stored lines, as it is stored.
 */
public class MultilineTakeoutDataRenderer extends StringTakeoutDataRenderer
{
    /**
     * {@inheritDoc}
     */
    @Override
    public String getExtensionName()
    {
        return "fieldtype_multiline";
    }
}
