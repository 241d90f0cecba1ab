package com.inet.plugin;

import com.inet.annotations.InternalApi;
import com.inet.logging.LogManager;
import com.inet.plugin.help.HelpProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The central container for the help provider
 *
 */
@InternalApi
public class HelpProviderContainer
{
    private final Set<String> installedPlugins;

    private final List<HelpProvider> helpProviders;

    /**
     * A null provider list is replaced by an empty mutable list. A given list is stored as is, so
     * providers added later appear in it.
     */
    HelpProviderContainer( Set<String> installedPlugins, List<HelpProvider> helpProviders )
    {
        this.installedPlugins = installedPlugins;
        this.helpProviders = helpProviders == null ? new ArrayList<>() : helpProviders;
    }

    /**
     * Add a new help provider. The help is only added if all required plugins are present.
     *
     * @param help to add
     * @param requiredPlugins the plugin IDs of required plugins
     */
    public void add( HelpProvider help, String... requiredPlugins )
    {
        // With no required plugins the provider is always added. A single missing plugin ID skips
        // it without any log.
        for( String plugin : requiredPlugins )
        {
            if( !installedPlugins.contains( plugin ) )
            {
                return;
            }
        }
        for( HelpProvider provider : helpProviders )
        {
            // An equal priority is only logged as an error; the provider is still added.
            if( provider.getPriority() == help.getPriority() )
            {
                LogManager.getLogger( "Help" ).error( "WARNING HelpProviderContainer Identische HILFE PRIO "
                    + provider.getHelpPackage() + " vs " + help.getHelpPackage() + " for PRIO " + help.getPriority() );
            }
        }
        helpProviders.add( help );
    }

    List<HelpProvider> getHelpProviders()
    {
        return helpProviders;
    }
}
