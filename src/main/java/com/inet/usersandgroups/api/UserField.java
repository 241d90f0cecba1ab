package com.inet.usersandgroups.api;

import com.inet.annotations.InternalApi;
import com.inet.search.SearchTag;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A field of a user account.
 *
 * @param <T> the type of the value
 */
@InternalApi
public class UserField<T> extends Field<T>
{
    /**
     * @param key the key of the value
     * @param searchTag the tag under which the value is indexed, null if it is not indexed
     */
    public UserField( @Nonnull String key, @Nullable SearchTag searchTag )
    {
        super( key, searchTag );
    }
}
