package com.inet.config.structure.model;

import com.inet.annotations.JsonData;
import com.inet.config.ConfigKey;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Container for the validation messages.
 * 
 */
@JsonData
public class ConfigValidationMsg
{
    /**
     * The types of validation messages.
     */
    public enum Type {

        /** Warning that needs a user interaction before saving. */
        Confirmation,

        /** Hint that a server restart is required after saving. **/
        Restart,

        /** Ask for server restart after saving. */
        AskRestart,

        /** Hint that the currently changed value is accepted. */
        Valid,

        /** Error that the currently changed value is not accepted or that an configuration may not be saved. */
        Invalid,

        /** A popup alert with the message */
        Popup,
        
        /** A message that all config values were silently reloaded and up-to-date. */
        Reload
    }

    /**
     * Never null by contract; no check is done here, so callers must keep to that.
     */
    @Nonnull
    private final Type type;

    @Nonnull
    private final String msg;

    /**
     * May be null when the message belongs to no single property, for example a save-wide error.
     */
    private final String key;

    /**
     * @param type the type
     * @param msg the message
     * @param key the key of the property this message belongs to
     */
    public ConfigValidationMsg( @Nonnull Type type, @Nonnull String msg, @Nonnull ConfigKey key )
    {
        // The key must not be null, because its string form is read at once. The message is bound
        // to that key's string name.
        this( type, msg, key.getKey() );
    }

    /**
     * @param type the type
     * @param msg the message
     * @param key the key of the property this message belongs to, or null
     */
    public ConfigValidationMsg( @Nonnull Type type, @Nonnull String msg, @Nullable String key )
    {
        this.type = type;
        this.msg = msg;
        // Stored as given; the nulls in the annotations are not checked.
        this.key = key;
    }

    /**
     * Get the message
     * 
     * @return the message
     */
    @Nonnull
    public String getMsg()
    {
        return msg;
    }

    /**
     * Get the type
     * 
     * @return the type
     */
    @Nonnull
    public Type getType()
    {
        return type;
    }

    /**
     * Get the key of the property this message belongs to.
     * 
     * @return the key or null, if key is unknown
     */
    @Nullable
    public String getKey()
    {
        return key;
    }
}
