/* Plain stand-in for the server's configuration store: the current values in memory, and the migrators it is given. */
package com.inet.config;

import com.inet.config.migrator.ConfigurationMigrator;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds the current configuration values.
 */
public class ConfigurationManager
{
    private static final ConfigurationManager INSTANCE = new ConfigurationManager();

    private final Map<String, String> values = new ConcurrentHashMap<>();

    private final List<ConfigurationMigrator> migrators = new CopyOnWriteArrayList<>();

    /**
     * @return the configuration manager
     */
    public static ConfigurationManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * @param key a key
     * @return its current value, or its default if none is set
     */
    @Nullable
    public String get( @Nonnull ConfigKey key )
    {
        return values.getOrDefault( key.getKey(), key.getDefault() );
    }

    /**
     * @param key a key
     * @param value its new value, null for the default
     */
    public void put( @Nonnull ConfigKey key, @Nullable String value )
    {
        if( value == null )
        {
            values.remove( key.getKey() );
        }
        else
        {
            values.put( key.getKey(), value );
        }
    }

    /**
     * @param migrator a migrator to keep for the next start of the configuration
     */
    public void addConfigurationMigrator( @Nonnull ConfigurationMigrator migrator )
    {
        migrators.add( migrator );
    }
}
