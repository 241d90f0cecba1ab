/*
 * A SearchDataCache over an insertion-ordered map from id to field map, plus the three tags the
 * tests index: name as text, size as an Integer, and status as a StringMap. put and remove change
 * the map first and then tell every registered listener, which is how live changes reach an
 * engine. sample builds the four entries that all the search tests expect.
 */
package com.inet.search.index;

import com.inet.search.SearchDataCache;
import com.inet.search.SearchDataCacheChangeListener;
import com.inet.search.SearchDataType;
import com.inet.search.SearchTag;
import com.inet.search.tokenizers.TextSearchTokenizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A data cache of the tests, as a caller of the library hands one in, and the tags of the tests.
 */
class TestDataCache implements SearchDataCache<String>
{
    static final SearchTag NAME = new SearchTag( "name", 10 );

    static final SearchTag SIZE = new SearchTag( "size", SearchDataType.Integer, 5, "Size", false );

    /**
     * The status value holds map keys; getMapData supplies the display texts "Open", "Closed" and
     * "Waiting on Customer" for them.
     */
    static final SearchTag STATUS = new SearchTag( "status", SearchDataType.StringMap, new TextSearchTokenizer(), 1,
                                                   "Status", true )
    {
        private final Map<String, String> data = Map.of( "o", "Open", "c", "Closed", "w", "Waiting on Customer" );

        @Override
        public Map<String, String> getMapData()
        {
            return data;
        }
    };

    /**
     * A LinkedHashMap keeps insertion order, so sample entries are iterated as ids 1 to 4.
     */
    final Map<String, Map<String, Object>> entries = new LinkedHashMap<>();

    final List<SearchDataCacheChangeListener<String>> listeners = new ArrayList<>();

    /**
     * Adds or changes an entry and tells the listeners.
     */
    void put( String id, String name, Integer size, String status )
    {
        Map<String, Object> entry = new HashMap<>();
        entry.put( "name", name );
        entry.put( "size", size );
        entry.put( "status", status );
        // The previous entry decides the event: null means entryAdded, otherwise entryChanged
        // receives both the old and the new map.
        Map<String, Object> old = entries.put( id, entry );
        // Iterates over a copy, so a listener that adds or removes listeners during the call does
        // not disturb the loop.
        for( SearchDataCacheChangeListener<String> listener : new ArrayList<>( listeners ) )
        {
            if( old == null )
            {
                listener.entryAdded( id, entry );
            }
            else
            {
                listener.entryChanged( id, old, entry );
            }
        }
    }

    void remove( String id )
    {
        Map<String, Object> old = entries.remove( id );
        for( SearchDataCacheChangeListener<String> listener : new ArrayList<>( listeners ) )
        {
            // entryRemoved is sent even when the id was unknown, with null as the old entry.
            listener.entryRemoved( id, old );
        }
    }

    @Override
    public Map<String, Object> getCacheEntry( String id )
    {
        return entries.get( id );
    }

    @Override
    public Iterator<String> iterator()
    {
        // Returns an iterator over a copy of the ids, so a put during indexing, as in the live
        // change test, does not break the running iteration.
        return new ArrayList<>( entries.keySet() ).iterator();
    }

    @Override
    public void addChangeListener( SearchDataCacheChangeListener<String> listener )
    {
        listeners.add( listener );
    }

    @Override
    public void removeChangeListener( SearchDataCacheChangeListener<String> listener )
    {
        listeners.remove( listener );
    }

    /**
     * A cache with four entries.
     */
    static TestDataCache sample()
    {
        // Ids 1 and 4 share "Alpha" and status "o", ids 1 and 2 share "report", and sizes run 10,
        // 20, 30, 40; the tests' expected hits rely on these values.
        TestDataCache cache = new TestDataCache();
        cache.put( "1", "Alpha Report", 10, "o" );
        cache.put( "2", "Beta report IT", 20, "c" );
        cache.put( "3", "Gamma", 30, "w" );
        cache.put( "4", "Alphabet soup", 40, "o" );
        return cache;
    }
}
