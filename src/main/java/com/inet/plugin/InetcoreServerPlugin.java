/*
 * Registers the core's built-in extensions with the plugin manager: veto powers of the user and
 * group managers, a login listener, a user-deletion hook, the user fields, group type definitions
 * and predefined groups supplied by UsersAndGroups, an anonymous authentication provider and the
 * takeout renderers. Servlet-related extensions are added only when the Servlet API can be loaded.
 * The plugin then adds an authentication configuration migrator to the configuration manager. The
 * administration permission category is created once, when the class is initialized. init, reset
 * and restart do nothing.
 */
package com.inet.plugin;

import com.inet.authentication.AuthenticationProvider;
import com.inet.authentication.LoginListener;
import com.inet.config.ConfigurationManager;
import com.inet.config.migrator.AuthenticationConfigurationMigrator;
import com.inet.http.PluginDispatcherServlet;
import com.inet.http.error.JsonErrorHandlerProvider;
import com.inet.http.error.ServletErrorHandlerProvider;
import com.inet.logging.SecurityEventLog;
import com.inet.permissions.AnonymousAuthenticationProvider;
import com.inet.permissions.Permission;
import com.inet.permissions.PermissionCategory;
import com.inet.plugin.veto.VetoPower;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.UserField;
import com.inet.usersandgroups.api.groups.GroupTypeDef;
import com.inet.usersandgroups.api.groups.PredefinedUserGroup;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.takeout.CurrencyTakeoutDataRenderer;
import com.inet.usersandgroups.api.takeout.EmptyTakeoutDataRenderer;
import com.inet.usersandgroups.api.takeout.LoginTakeoutDataRenderer;
import com.inet.usersandgroups.api.takeout.MultilineTakeoutDataRenderer;
import com.inet.usersandgroups.api.takeout.SelectTakeoutDataRenderer;
import com.inet.usersandgroups.api.takeout.StringListTakeoutDataRenderer;
import com.inet.usersandgroups.api.takeout.StringTakeoutDataRenderer;
import com.inet.usersandgroups.api.takeout.TakeoutDataRenderer;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserEventAdapter;
import com.inet.usersandgroups.api.user.UserEventListener;
import com.inet.usersandgroups.api.user.UserManager;

import javax.servlet.http.HttpSessionListener;

/**
 * Core plugin that registers the base extensions of the system.
 * 
 *
 */
@PluginInfo( id = "inetcore", version = "4.0", group = "", flags = "core;designer" )
public class InetcoreServerPlugin implements ServerPlugin
{
    /**
     * Key of the permission category created below.
     */
    private static final String CATEGORY_ADMINISTRATION = "administration";

    /**
     * Runs once when the class is initialized, so the category exists before registerExtension is
     * called on any instance.
     */
    static
    {
        Permission.createCategory( CATEGORY_ADMINISTRATION, 6000, "com.inet.permissions.i18n.Translations",
                                   PermissionCategory.class );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerExtension( ServerPluginManager spm )
    {
        // the user manager is also providing a veto power 
        spm.register( VetoPower.class, UserManager.getVetoPower() );
        // Both managers contribute a veto power under the same interface, so a lookup of VetoPower
        // returns both.
        spm.register( VetoPower.class, UserGroupManager.getVetoPower() );
        
        // The lambda implements LoginListener with the account and the login processor as its two
        // arguments.
        spm.register( LoginListener.class, ( account, loginProcessor ) -> {
                UserManager instance = UserManager.getInstance();
                // The login is forwarded to the user manager only when that manager itself
                // implements LoginListener; otherwise that step is skipped.
                if( instance instanceof LoginListener )
                {
                    ( (LoginListener)instance ).userLoggedIn( account, loginProcessor );
                }
                // The security event is logged on every login, whether or not the user manager was
                // notified.
                SecurityEventLog.UserLogin.log();
        } );

        // remove any user from a group when the user account is deleted
        spm.register( UserEventListener.class, new UserEventAdapter()
        {

            // Runs before the account is removed, while its ID can still be read from the account.
            @Override
            public void userAccountBeforeDeleted( UserAccount userAccount )
            {
                UserGroupManager.getInstance().removeUserFromAllGroups( userAccount.getID() );
            }

        } );

        // register the user fields
        UsersAndGroups.getFieldsForRegistration().forEach( field -> {
            // Each field becomes its own UserField extension; an empty collection registers
            // nothing.
            spm.register( UserField.class, field );
        } );

        // register the group type definitions
        UsersAndGroups.getGroupTypeDefinitionsForRegistration().forEach( definition -> {
            spm.register( GroupTypeDef.class, definition );
        } );

        // register the predefined user groups
        UsersAndGroups.getPredefinedUserGroupsForRegistration().forEach( group -> {
            spm.register( PredefinedUserGroup.class, group );
        } );

        // register the anonymous authentication provider
        spm.register( AuthenticationProvider.class, new AnonymousAuthenticationProvider() );

        // register general Takeout renderer
        spm.register( TakeoutDataRenderer.class, new EmptyTakeoutDataRenderer() );
        // All renderers share one interface key, so a lookup returns every one of them.
        spm.register( TakeoutDataRenderer.class, new StringTakeoutDataRenderer() );
        spm.register( TakeoutDataRenderer.class, new LoginTakeoutDataRenderer() );
        spm.register( TakeoutDataRenderer.class, new SelectTakeoutDataRenderer() );
        spm.register( TakeoutDataRenderer.class, new StringListTakeoutDataRenderer() );
        spm.register( TakeoutDataRenderer.class, new CurrencyTakeoutDataRenderer() );
        spm.register( TakeoutDataRenderer.class, new MultilineTakeoutDataRenderer() );

        // Class.forName throws ClassNotFoundException when the Servlet API is absent; the empty
        // catch lets the core start without it and only skips the servlet extensions.
        try
        {
            // the servlet extensions are only registered if the Servlet-API is on the classpath
            Class.forName( "javax.servlet.http.HttpSessionListener" );

            // The servlet types are referenced only inside registerServlets, which is reached only
            // after the probe succeeded.
            registerServlets( spm );
        }
        catch( ClassNotFoundException ex )
        {
        }

        // The migrator goes to the configuration manager rather than the plugin manager, and it is
        // added even when the servlet extensions were skipped.
        ConfigurationManager.getInstance().addConfigurationMigrator( new AuthenticationConfigurationMigrator() );
    }

    private static void registerServlets( ServerPluginManager manager )
    {
        // Session events are handed to the dispatcher's proxy listener.
        manager.register( HttpSessionListener.class, new PluginDispatcherServlet.ProxySessionListener() );
        // Supplies servlet error handling that produces JSON responses.
        manager.register( ServletErrorHandlerProvider.class, new JsonErrorHandlerProvider() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init( ServerPluginManager spm )
    {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restart()
    {
    }
}
