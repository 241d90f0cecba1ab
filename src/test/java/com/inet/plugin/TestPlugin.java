/*
 * A test plug-in that registers one NamedExtension and three help providers with priorities 1, 2
 * and 3. The providers come from the help factory. The second and third are added with required
 * plug-in ids, so whether they count depends on which of those ids are present.
 */
package com.inet.plugin;

import com.inet.plugin.help.HelpProvider;

/**
 * A plug-in of the tests: it registers a named extension and help that needs other plug-ins.
 */
@PluginInfo( id = "testplugin", version = "1.0", group = "", flags = "" )
public class TestPlugin implements ServerPlugin
{
    static final NamedExtension FROM_PLUGIN = () -> "fromplugin";

    /**
     * Builds an anonymous HelpProvider that returns the given priority and help package unchanged,
     * so each registration below can be told apart by its package name.
     */
    static HelpProvider help( int priority, String helpPackage )
    {
        return new HelpProvider()
        {
            @Override
            public int getPriority()
            {
                return priority;
            }

            @Override
            public String getHelpPackage()
            {
                return helpPackage;
            }
        };
    }

    @Override
    public void registerExtension( ServerPluginManager spm )
    {
        spm.register( NamedExtension.class, FROM_PLUGIN );
    }

    @Override
    public void registerHelp( HelpProviderContainer container )
    {
        container.add( help( 1, "own" ) );
        // Requires "inetcore" and "testplugin"; the second id is this class's own id from
        // @PluginInfo.
        container.add( help( 2, "withcore" ), "inetcore", "testplugin" );
        // Requires "inetcore" and "missing", so it counts only if a plug-in with the id "missing"
        // is present.
        container.add( help( 3, "withmissing" ), "inetcore", "missing" );
    }

    @Override
    public void init( ServerPluginManager spm )
    {
    }

    @Override
    public void reset()
    {
    }

    @Override
    public void restart()
    {
    }
}
