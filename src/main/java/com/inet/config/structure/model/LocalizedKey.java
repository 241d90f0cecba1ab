package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

/**
 * A key with its text in the language of the request.
 */
@JsonData
public class LocalizedKey
{
    private final String key;

    private final String displayName;

    /**
     * @param key the key
     * @param displayName its text
     */
    public LocalizedKey( String key, String displayName )
    {
        this.key = key;
        this.displayName = displayName;
    }
}
