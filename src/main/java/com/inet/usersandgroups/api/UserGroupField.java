package com.inet.usersandgroups.api;

import com.inet.annotations.InternalApi;
import com.inet.search.SearchTag;
import com.inet.search.tokenizers.TextSearchTokenizer;
import com.inet.usersandgroups.api.groups.search.UserGroupSearchEngine;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A field of a user group.
 *
 * @param <T> the type of the value
 */
@InternalApi
public class UserGroupField<T> extends Field<T>
{
    /**
     * The name of the group.
     */
    public static final UserGroupField<Object> NAME = new UserGroupField<>( "name",
                    new SearchTag( "name", new TextSearchTokenizer(), UserGroupSearchEngine.DEFAULT_FIELD_PRIORITY ) );

    /**
     * @param key the key of the value
     * @param searchTag the tag under which the value is indexed, null if it is not indexed
     */
    public UserGroupField( @Nonnull String key, @Nullable SearchTag searchTag )
    {
        super( key, searchTag );
    }
}
