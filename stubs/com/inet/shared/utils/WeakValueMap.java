/* Replacement of the shared utils' map with weakly held values. */
package com.inet.shared.utils;

import java.lang.ref.WeakReference;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.Map;
import java.util.Map.Entry;

/**
 * A map that holds its values weakly: an entry is gone once its value is no longer referenced elsewhere.
 * @param <K> the key type
 * @param <V> the value type
 */
public class WeakValueMap<K, V>
{
    private final Map<K, WeakReference<V>> map;

    /**
     * @param map the map that stores the entries
     */
    public WeakValueMap( Map<K, WeakReference<V>> map )
    {
        this.map = map;
    }

    /**
     * @param key a key
     * @return the stored entry, with the key it was put with, or null
     */
    public Entry<K, V> getEntry( K key )
    {
        KeyedReference<K, V> ref = (KeyedReference<K, V>)map.get( key );
        V value = ref == null ? null : ref.get();
        if( value == null )
        {
            map.remove( key, ref );
            return null;
        }
        return new SimpleImmutableEntry<>( ref.key, value );
    }

    /**
     * Puts the value; the key replaces a stored equal key.
     * @param key the key
     * @param value the value
     */
    public void put( K key, V value )
    {
        map.put( key, new KeyedReference<>( key, value ) );
    }

    /**
     * A weak reference that knows its key.
     */
    private static class KeyedReference<K, V> extends WeakReference<V>
    {
        private final K key;

        KeyedReference( K key, V value )
        {
            super( value );
            this.key = key;
        }
    }
}
