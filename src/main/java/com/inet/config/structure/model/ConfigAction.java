package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

/**
 * An action that the client offers, e.g. on a table.
 */
@JsonData
public class ConfigAction
{
    private final String key;

    private final String label;

    /**
     * @param key the key of the action, passed to the provider's action
     * @param label the label
     */
    public ConfigAction( String key, String label )
    {
        this.key = key;
        this.label = label;
    }
}
