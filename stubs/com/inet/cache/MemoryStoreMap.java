/* Replacement of the base library's memory cache: a ConcurrentHashMap whose entries time out. */
package com.inet.cache;

import com.inet.logging.LogManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A map whose entries are removed once they were not put (or, if set, read) for the timeout. The timeout listeners
 * are told of each entry that times out.
 * @param <K> the key type
 * @param <V> the value type
 */
public class MemoryStoreMap<K, V> extends ConcurrentHashMap<K, V>
{
    private static final Timer TIMER = new Timer( "MemoryStoreMap timeout", true );

    private final Map<Object, Long> times = new ConcurrentHashMap<>();

    private final List<CacheTimeoutListener<K, V>> listeners = new CopyOnWriteArrayList<>();

    private long timeoutMillis;

    private boolean renewOnRead;

    private boolean checking;

    /**
     * Sets the timeout and starts checking for entries that timed out, once a second.
     * @param seconds the timeout in seconds
     * @param renewOnRead true if reading an entry starts its timeout anew
     */
    public synchronized void setTimeout( int seconds, boolean renewOnRead )
    {
        this.timeoutMillis = seconds * 1000L;
        this.renewOnRead = renewOnRead;
        if( !checking )
        {
            checking = true;
            WeakReference<MemoryStoreMap<K, V>> ref = new WeakReference<>( this );
            TIMER.schedule( new TimerTask()
            {
                @Override
                public void run()
                {
                    MemoryStoreMap<K, V> map = ref.get();
                    if( map == null )
                    {
                        cancel();
                    }
                    else
                    {
                        try
                        {
                            map.removeTimedOut();
                        }
                        catch( RuntimeException ex )
                        {
                            // the timer is shared by all maps and must go on
                            LogManager.getConfigLogger().error( ex );
                        }
                    }
                }
            }, 1000, 1000 );
        }
    }

    /**
     * @param listener is told of each entry that times out
     */
    public void addTimeoutListener( CacheTimeoutListener<K, V> listener )
    {
        listeners.add( listener );
    }

    @Override
    public V put( K key, V value )
    {
        times.put( key, Long.valueOf( System.currentTimeMillis() ) );
        return super.put( key, value );
    }

    @Override
    public V get( Object key )
    {
        V value = super.get( key );
        if( renewOnRead && value != null )
        {
            times.put( key, Long.valueOf( System.currentTimeMillis() ) );
        }
        return value;
    }

    /**
     * Removes the entries that timed out and tells the listeners.
     */
    @SuppressWarnings( "unchecked" )
    private void removeTimedOut()
    {
        long limit = System.currentTimeMillis() - timeoutMillis;
        for( Map.Entry<Object, Long> entry : times.entrySet() )
        {
            if( entry.getValue().longValue() <= limit && times.remove( entry.getKey(), entry.getValue() ) )
            {
                V value = remove( entry.getKey() );
                if( value != null )
                {
                    for( CacheTimeoutListener<K, V> listener : listeners )
                    {
                        listener.timeout( (K)entry.getKey(), value );
                    }
                }
            }
        }
    }
}
