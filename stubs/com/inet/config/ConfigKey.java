/* Replacement of the server's configuration key: its name, default value and value type. */
package com.inet.config;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The key of a configuration value.
 */
public class ConfigKey
{
    /**
     * The name of the application that runs.
     */
    public static final ConfigKey APPLICATION = new ConfigKey( "application", "", String.class );

    private final String key;

    private final String defaultValue;

    private final Class<?> type;

    /**
     * @param key the name of the key
     * @param defaultValue the value while none is set
     * @param type the type of the value
     */
    public ConfigKey( @Nonnull String key, @Nullable String defaultValue, @Nonnull Class<?> type )
    {
        this.key = key;
        this.defaultValue = defaultValue;
        this.type = type;
    }

    /**
     * @return the name of the key
     */
    @Nonnull
    public String getKey()
    {
        return key;
    }

    /**
     * @return the value while none is set
     */
    @Nullable
    public String getDefault()
    {
        return defaultValue;
    }

    /**
     * @return the type of the value
     */
    @Nonnull
    public Class<?> getType()
    {
        return type;
    }
}
