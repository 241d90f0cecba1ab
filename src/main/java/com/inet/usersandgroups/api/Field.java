package com.inet.usersandgroups.api;

import com.inet.annotations.InternalApi;
import com.inet.search.SearchTag;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A field of a user or a group: the key under which its value is stored.
 *
 * @param <T> the type of the value
 */
@InternalApi
public class Field<T>
{
    private final String key;

    private final SearchTag searchTag;

    /**
     * @param key the key of the value
     * @param searchTag the tag under which the value is indexed, null if it is not indexed
     */
    public Field( @Nonnull String key, @Nullable SearchTag searchTag )
    {
        this.key = key;
        this.searchTag = searchTag;
    }

    /**
     * @return the key of the value
     */
    @Nonnull
    public String getKey()
    {
        return key;
    }

    /**
     * @return the tag under which the value is indexed, null if it is not indexed
     */
    @Nullable
    public SearchTag getSearchTag()
    {
        return searchTag;
    }
}
