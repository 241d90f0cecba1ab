package com.inet.search.index;

import com.inet.search.SearchDataCacheChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Keeps the changes of a data cache until {@link #forwardTo(SearchDataCacheChangeListener)} hands them on in order.
 *
 * @param <ID> the id type
 */
class QueuedSearchDataCacheChangeListener<ID> implements SearchDataCacheChangeListener<ID>
{
    private final List<Consumer<SearchDataCacheChangeListener<ID>>> changes = new ArrayList<>();

    @Override
    public synchronized void entryAdded( ID id, Map<String, Object> newContent )
    {
        changes.add( listener -> listener.entryAdded( id, newContent ) );
    }

    @Override
    public synchronized void entryRemoved( ID id, Map<String, Object> oldContent )
    {
        changes.add( listener -> listener.entryRemoved( id, oldContent ) );
    }

    @Override
    public synchronized void entryChanged( ID id, Map<String, Object> oldContent, Map<String, Object> newContent )
    {
        changes.add( listener -> listener.entryChanged( id, oldContent, newContent ) );
    }

    /**
     * Hands the kept changes on in the order they came.
     *
     * @param listener the receiver
     */
    synchronized void forwardTo( SearchDataCacheChangeListener<ID> listener )
    {
        for( Consumer<SearchDataCacheChangeListener<ID>> change : changes )
        {
            change.accept( listener );
        }
        changes.clear();
    }
}
