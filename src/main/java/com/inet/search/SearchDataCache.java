package com.inet.search;

import com.inet.annotations.InternalApi;

import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The data that an {@link com.inet.search.index.IndexSearchEngine} indexes: an entry for each id, and the changes
 * of the entries told to listeners.
 *
 * @param <ID> the id type
 */
@InternalApi
public interface SearchDataCache<ID>
{
    /**
     * @param id an id
     * @return the values of the entry, keyed by tag name, or null if there is no such entry
     */
    @Nullable
    Map<String, Object> getCacheEntry( @Nonnull ID id );

    /**
     * @return an iterator over the ids of all entries
     */
    Iterator<ID> iterator();

    /**
     * @param listener is told of every later change
     */
    void addChangeListener( @Nonnull SearchDataCacheChangeListener<ID> listener );

    /**
     * @param listener a listener that was added before
     */
    void removeChangeListener( SearchDataCacheChangeListener<ID> listener );
}
