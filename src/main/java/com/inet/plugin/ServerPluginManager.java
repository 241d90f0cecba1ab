package com.inet.plugin;

import com.inet.annotations.PublicApi;
import com.inet.logging.LogManager;
import com.inet.plugin.help.HelpProvider;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Starts the plug-ins and keeps the extensions that they register. The plug-ins are found on the class path as
 * services of {@link ServerPlugin}, each described by its {@link PluginInfo}.
 */
@PublicApi
public class ServerPluginManager
{
    /**
     * The states of the plug-in manager.
     */
    public static enum ServerPluginManagerState
    {
        /**
         * The plug-ins are not started yet.
         */
        LOADING,
        /**
         * All plug-ins have registered their extensions and are initialized.
         */
        INIT
    }

    private static final ServerPluginManager INSTANCE = new ServerPluginManager();

    private final Map<Class<?>, List<Object>> extensions = new ConcurrentHashMap<>();

    private volatile ServerPluginManagerState state = ServerPluginManagerState.LOADING;

    /**
     * @return the plug-in manager
     */
    public static ServerPluginManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Starts the plug-ins on the class path: each registers its extensions and its help, then each is initialized.
     * A second call does nothing.
     */
    public synchronized void start()
    {
        if( state == ServerPluginManagerState.INIT )
        {
            return;
        }
        List<ServerPlugin> plugins = new ArrayList<>();
        Set<String> pluginIds = new LinkedHashSet<>();
        for( ServerPlugin plugin : ServiceLoader.load( ServerPlugin.class ) )
        {
            PluginInfo info = plugin.getClass().getAnnotation( PluginInfo.class );
            if( info == null )
            {
                LogManager.getConfigLogger().error( "Plugin without PluginInfo: " + plugin.getClass().getName() );
                continue;
            }
            LogManager.getConfigLogger().info( "Plugin " + info.id() + " " + info.version() );
            plugins.add( plugin );
            pluginIds.add( info.id() );
        }
        for( ServerPlugin plugin : plugins )
        {
            plugin.registerExtension( this );
        }
        HelpProviderContainer help = new HelpProviderContainer( pluginIds, null );
        for( ServerPlugin plugin : plugins )
        {
            plugin.registerHelp( help );
        }
        for( HelpProvider provider : help.getHelpProviders() )
        {
            register( HelpProvider.class, provider );
        }
        for( ServerPlugin plugin : plugins )
        {
            plugin.init( this );
        }
        state = ServerPluginManagerState.INIT;
        DynamicExtensionManager.getInstance().notifyAllListeners();
    }

    /**
     * @return the state of the plug-ins
     */
    @Nonnull
    public ServerPluginManagerState getState()
    {
        return state;
    }

    /**
     * Registers an extension.
     *
     * @param interfaceClass the type of the extension
     * @param instance the extension
     * @param <T> the type of the extension
     */
    public <T> void register( @Nonnull Class<T> interfaceClass, @Nonnull T instance )
    {
        extensions.computeIfAbsent( interfaceClass, k -> new CopyOnWriteArrayList<>() ).add( instance );
    }

    /**
     * @param interfaceClass the type of the extensions
     * @param <T> the type of the extensions
     * @return a new list of the registered extensions of the type, in the order of registering
     */
    @Nonnull
    public <T> List<T> get( @Nonnull Class<T> interfaceClass )
    {
        List<?> list = extensions.get( interfaceClass );
        return list == null ? new ArrayList<>() : new ArrayList<>( (List<T>)list );
    }

    /**
     * Finds the extension with a name.
     *
     * @param list the extensions
     * @param interfaceClass the type of the extensions
     * @param name the name of the extension
     * @param useDefault true if the only extension of the list may stand in where none has the name
     * @param <T> the type of the extensions
     * @return the extension
     * @throws IllegalStateException if no extension or several have the name, and no default may be used
     */
    @Nonnull
    public static <T extends NamedExtension> T getSingleInstanceFromList( @Nonnull List<T> list,
                                                                          @Nonnull Class<T> interfaceClass,
                                                                          @Nullable String name, boolean useDefault )
        throws IllegalStateException
    {
        T found = null;
        for( T extension : list )
        {
            if( extension.getExtensionName().equals( name ) )
            {
                if( found != null )
                {
                    throw new IllegalStateException( "Several " + interfaceClass.getName() + " named " + name );
                }
                found = extension;
            }
        }
        if( found == null && useDefault && list.size() == 1 )
        {
            found = list.get( 0 );
        }
        if( found == null )
        {
            throw new IllegalStateException( "No single " + interfaceClass.getName() + " named " + name );
        }
        return found;
    }
}
