package com.inet.config.structure.provider;

import com.inet.annotations.InternalApi;
import com.inet.config.ConfigKey;

import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The settings of a request to the configuration structure: its locale and the values being edited.
 */
@InternalApi
public class ConfigStructureSettings
{
    private final Locale locale;

    private final Map<String, String> values;

    /**
     * @param locale the locale of the request
     * @param values the values being edited, by key
     */
    public ConfigStructureSettings( @Nonnull Locale locale, @Nonnull Map<String, String> values )
    {
        this.locale = locale;
        this.values = values;
    }

    /**
     * @return the locale of the request
     */
    @Nonnull
    public Locale getLocale()
    {
        return locale;
    }

    /**
     * @param key a key
     * @return the value being edited, or null
     */
    @Nullable
    public String getValue( @Nonnull ConfigKey key )
    {
        return getValue( key.getKey() );
    }

    /**
     * @param key a key
     * @return the value being edited, or null
     */
    @Nullable
    public String getValue( @Nonnull String key )
    {
        return values.get( key );
    }
}
