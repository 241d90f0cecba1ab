package com.inet.plugin;

import com.inet.annotations.PublicApi;

/**
 * Interface that must be implemented by all plugins.
 * 
 *
 */
@PublicApi
public interface ServerPlugin
{

    /**
     * The version of the core.
     */
    public static final String CORE_VERSION = "4.0";

    /**
     * Register the extensions of the plugin. The {@link ServerPluginManager} should be used if needed.
     * 
     * @param spm {@link ServerPluginManager}
     */
    public void registerExtension( ServerPluginManager spm );

    /**
     * Init the plugin.
     * 
     * @param spm {@link ServerPluginManager}
     */
    public void init( ServerPluginManager spm );

    /**
     * Reset the plugin.
     */
    public void reset();

    /**
     * Restart the plugin.
     */
    public void restart();
    
    /**
     * Register help for the plugin.
     * @param container the {@link HelpProviderContainer} for the plugin help
     */
    public default void registerHelp( HelpProviderContainer container )
    {
    }

    /**
     * Called when the plugin is uninstalled.
     *
     * @param isFullUninstall whether this is a full uninstall
     */
    public default void uninstall( boolean isFullUninstall )
    {
    }

}
