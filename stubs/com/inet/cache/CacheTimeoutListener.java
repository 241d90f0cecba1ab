/* Replacement of the base library's cache timeout listener. */
package com.inet.cache;

/**
 * Is told of each entry of a {@link MemoryStoreMap} that timed out.
 * @param <K> the key type
 * @param <V> the value type
 */
public interface CacheTimeoutListener<K, V>
{
    /**
     * @param key the key of the removed entry
     * @param value the value of the removed entry
     */
    void timeout( K key, V value );
}
