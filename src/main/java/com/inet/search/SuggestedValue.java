package com.inet.search;

import com.inet.lib.i18n.DisplayableKey;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Class represents a suggested value
 */
public class SuggestedValue implements DisplayableKey<String>
{

    private String displayName;

    private String key;

    /**
     * Creates a new instance
     * 
     * @param displayName the displayName
     * @param isField true if it isField, false otherwise
     */
    public SuggestedValue( String displayName, boolean isField )
    {
        Objects.requireNonNull( displayName );
        this.displayName = displayName;
        // For displayName "Name", a field gets key "field:Name:" with a trailing colon, and a
        // value gets "value:Name".
        this.key = (isField ? "field:" + displayName + ':' : "value:" + displayName);
    }

    /**
     * @return true if it is a field, false otherwise
     */
    public boolean isField()
    {
        // Derived from the key prefix set in the constructor, not stored separately.
        return key.startsWith( "field:" );
    }

    @Override
    @Nonnull
    public String getKey()
    {
        return key;
    }

    @Override
    @Nonnull
    public String getDisplayName()
    {
        return displayName;
    }

}
