package com.inet.usersandgroups.api.groups;

import com.inet.annotations.InternalApi;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache that threads of all sessions may read and change at the same time.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
@InternalApi
public class SessionSafeCache<K, V>
{
    private final Map<K, V> globalMap = new ConcurrentHashMap<>();

    /**
     * @param key a key
     * @return the value or null
     */
    public V getFromGlobalMap( K key )
    {
        return globalMap.get( key );
    }

    /**
     * @return the keys, a view of the cache
     */
    public Set<K> keySetFromGlobalMap()
    {
        return globalMap.keySet();
    }

    /**
     * @param key the key
     * @param value the value
     * @return the value that the key had before, or null
     */
    public V putToGlobalMap( K key, V value )
    {
        return globalMap.put( key, value );
    }

    /**
     * @param key the key
     * @return the removed value, or null
     */
    public V removeFromGlobalMap( K key )
    {
        return globalMap.remove( key );
    }
}
