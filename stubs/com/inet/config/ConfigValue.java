/* Replacement of the server's typed configuration value: converts the current value of its key from ConfigurationManager. */
package com.inet.config;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * The current value of a configuration key, converted to its type. The conversion runs again whenever the value of
 * the key has changed.
 *
 * @param <T> the type of the value
 */
public abstract class ConfigValue<T>
{
    private final ConfigKey key;

    private String text;

    private T value;

    /**
     * @param key the key of the value
     */
    public ConfigValue( @Nonnull ConfigKey key )
    {
        this.key = key;
    }

    /**
     * @return the converted current value, or null if the key has none; while the conversion runs, the value before
     */
    public synchronized T get()
    {
        String current = ConfigurationManager.getInstance().get( key );
        if( !Objects.equals( current, text ) )
        {
            text = current;
            value = current == null ? null : convert( current );
        }
        return value;
    }

    /**
     * @param value the text of the value
     * @return the converted value
     * @throws IllegalArgumentException if the text is not valid
     */
    protected abstract T convert( @Nonnull String value ) throws IllegalArgumentException;
}
