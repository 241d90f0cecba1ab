package com.inet.plugin;

import com.inet.annotations.InternalApi;
import com.inet.logging.LogManager;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Manager for extensions that are added to the system at runtime. The manager holds only extensions that are registered
 * with {@link #register(Class, Object)} and will not hold extensions that are statically defined in the plugin. To get
 * a list of all extensions use {@link #get(Class)}.
 *
 */
@InternalApi
public class DynamicExtensionManager
{

    /**
     * Created once when the class is loaded, so all callers share the same registrations and
     * listeners.
     */
    private static final DynamicExtensionManager instance = new DynamicExtensionManager();

    /** Dynamically registered extensions */
    private final ConcurrentHashMap<Class<?>, List<?>> extensions = new ConcurrentHashMap<Class<?>, List<?>>();

    /**
     * CopyOnWriteArrayList lets notifyListeners iterate a snapshot while listeners are added or
     * removed concurrently, without ConcurrentModificationException.
     */
    private final ConcurrentHashMap<Class<?>, CopyOnWriteArrayList<DynamicExtensionListener>> listeners =
        new ConcurrentHashMap<>();

    /**
     * Get the singleton instance.
     *
     * @return {@link DynamicExtensionManager} singleton instance.
     */
    public static DynamicExtensionManager getInstance()
    {
        return instance;
    }

    /**
     * Register a dynamic extension point
     *
     * @param interfaceClass the class that is registered for the extension. This class is used as key for lookups.
     * @param instance the instance
     * @param <T> instance type
     */
    public <T> void register( Class<T> interfaceClass, T instance )
    {
        // The lock makes the get, create and put of a new list atomic. Without it, two first
        // registrations for the same class could each create a list, and one instance would be
        // lost. The reads in get() are not locked; they rely on the concurrent map and the
        // copy-on-write list.
        synchronized( extensions )
        {
            // ConcurrentHashMap rejects null keys, so a null interfaceClass throws here.
            List<Object> list = (List<Object>)extensions.get( interfaceClass );
            if( list == null )
            {
                list = new CopyOnWriteArrayList<>();
                extensions.put( interfaceClass, list );
            }
            // Duplicates are not checked. Registering the same instance twice adds it twice, and
            // each unregister call removes one occurrence.
            list.add( instance );
        }
        String intName = interfaceClass.getName();
        String className = instance.getClass().getName();
        LogManager.getConfigLogger().debug( "  - " + intName + ": " + className );
        // Listeners are notified after the lock is released, so their callbacks never run while
        // the map is locked.
        notifyListeners( interfaceClass );
    }

    /**
     * Unregister a dynamic extension point
     *
     * @param interfaceClass the class that is registered for the extension. This class is used as key for lookups.
     * @param instance the instance
     * @param <T> instance type
     */
    public <T> void unregister( Class<T> interfaceClass, T instance )
    {
        boolean success = false;
        synchronized( extensions )
        {
            List<Object> list = (List<Object>)extensions.get( interfaceClass );
            // An unknown class or instance is not an error: success stays false, the removal is
            // logged as failed and no listener is notified. An emptied list stays in the map.
            if( list != null )
            {
                success = list.remove( instance );
            }
        }
        String intName = interfaceClass.getName();
        String className = instance.getClass().getName();
        LogManager.getConfigLogger().debug( "  - remove " + intName + ": " + className + (success ? "" : " failed") );
        if( success )
        {
            notifyListeners( interfaceClass );
        }
    }

    /**
     * Get all extensions for the interface class, the ones of the {@link ServerPluginManager} and the dynamically
     * registered ones.
     *
     * @param interfaceClass of the extension point
     * @return all defined extensions, never <code>null</code>
     * @param <T> the type of the extension interface
     */
    @Nonnull
    public <T> List<T> get( @Nonnull Class<T> interfaceClass )
    {
        List<T> list = ServerPluginManager.getInstance().get( interfaceClass );
        List<T> dynamic = (List<T>)extensions.get( interfaceClass );
        if( dynamic != null )
        {
            // Dynamic extensions are appended after the ones from the plugin manager, so the
            // static ones come first in the result.
            list.addAll( dynamic );
        }
        LogManager.getConfigLogger()
            .debug( "get dynamic extensions for: " + interfaceClass.getName() + " (" + list.size() + ')' );
        return list;
    }

    /**
     * Return a single object of a named extension.
     *
     * @param interfaceClass extension class with extensions
     * @param instanceKey the name of the extension to lookup
     * @param useDefault whether a default instance may be used
     * @param <T> extension class with extensions
     * @return instance of extension class mapped to extension name
     * @throws IllegalStateException if no single instance can be determined
     */
    @Nonnull
    public <T extends NamedExtension> T getSingleInstanceByName( @Nonnull Class<T> interfaceClass,
                                                                 @Nullable String instanceKey,
                                                                 boolean useDefault )
        throws IllegalStateException
    {
        return ServerPluginManager.getSingleInstanceFromList( get( interfaceClass ), interfaceClass, instanceKey, useDefault );
    }

    /**
     * Add a {@link DynamicExtensionListener} for the interfaceClass.
     *
     * @param interfaceClass changes on extensions of this class will be notified
     * @param listener the listener to notify
     * @param <T> the type of the interfaceClass
     */
    public <T> void registerListener( @Nonnull Class<T> interfaceClass, @Nonnull DynamicExtensionListener listener )
    {
        // The same lock as in register, for the same reason: two first listeners of a class must
        // not each create a list.
        synchronized( listeners )
        {
            CopyOnWriteArrayList<DynamicExtensionListener> list = listeners.get( interfaceClass );
            if( list == null )
            {
                list = new CopyOnWriteArrayList<>();
                listeners.put( interfaceClass, list );
            }
            list.add( listener );
        }
    }

    /**
     * Remove a {@link DynamicExtensionListener} for the interfaceClass.
     *
     * @param interfaceClass changes on extensions of this class will be notified
     * @param listener the listener to notify
     * @param <T> the type of the interfaceClass
     */
    public <T> void unregisterListener( @Nonnull Class<T> interfaceClass, @Nonnull DynamicExtensionListener listener )
    {
        List<DynamicExtensionListener> list = listeners.get( interfaceClass );
        if( list != null )
        {
            list.remove( listener );
        }
    }

    /**
     * Notify all registered listeners
     */
    void notifyAllListeners()
    {
        // Iteration over the concurrent key set is weakly consistent; a class whose first listener
        // is added during the loop may or may not be notified.
        for( Class<?> interfaceClass : listeners.keySet() )
        {
            notifyListeners( interfaceClass );
        }
    }

    private <T> void notifyListeners( @Nonnull Class<T> interfaceClass )
    {
        // listeners are only notified while the plugin manager is in the INIT state
        if( ServerPluginManager.getInstance().getState() != ServerPluginManager.ServerPluginManagerState.INIT )
        {
            return;
        }

        List<DynamicExtensionListener> list = listeners.get( interfaceClass );
        // Returning here skips building the combined list when nobody listens.
        if( list == null || list.isEmpty() )
        {
            return;
        }
        // The combined list is computed once, and every listener of the class receives that same
        // list.
        List<T> currentList = get( interfaceClass );
        for( DynamicExtensionListener listener : list )
        {
            listener.valuesChanged( currentList );
        }
    }

}
