package com.inet.usersandgroups.api.takeout;

/**
 * Renderer for the currency fieldtype: the stored amount, as it is stored.
 */
public class CurrencyTakeoutDataRenderer extends StringTakeoutDataRenderer
{
    /**
     * {@inheritDoc}
     */
    @Override
    public String getExtensionName()
    {
        return "fieldtype_currency";
    }
}
