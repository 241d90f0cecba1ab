/*
 * Drives the server plug-in manager and the dynamic extension manager, both process-wide
 * instances, through their start in a fixed test order, so each ordered test builds on the state
 * the ones before it left. The first test registers extensions and a listener before the start and
 * follows how the start and later register and unregister calls reach that listener. The later
 * tests call start again and check what the core plug-in contributes. A login and a user deletion
 * are driven through the registered listeners, with the security log captured and group membership
 * read back through the group search.
 */
package com.inet.plugin;

import static org.junit.jupiter.api.Assertions.*;

import com.inet.authentication.AuthenticationProvider;
import com.inet.authentication.LoginListener;
import com.inet.authentication.LoginProcessor;
import com.inet.http.error.ServletErrorHandlerProvider;
import com.inet.id.GUID;
import com.inet.permissions.AnonymousAuthenticationProvider;
import com.inet.persistence.Persistence;
import com.inet.plugin.help.HelpProvider;
import com.inet.plugin.veto.VetoPower;
import com.inet.search.SearchResultEntry;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.UserField;
import com.inet.usersandgroups.api.UserGroupField;
import com.inet.usersandgroups.api.groups.GroupTypeDef;
import com.inet.usersandgroups.api.groups.PredefinedUserGroup;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.takeout.TableHeaderTakeoutDataEntry;
import com.inet.usersandgroups.api.takeout.TakeoutDataRenderer;
import com.inet.usersandgroups.api.takeout.TakeoutDataType;
import com.inet.usersandgroups.api.takeout.TextTakeoutDataEntry;
import com.inet.usersandgroups.api.takeout.UrlTakeoutDataEntry;
import com.inet.usersandgroups.api.ui.fields.values.FieldValue;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserEventListener;
import com.inet.usersandgroups.api.user.UserManager;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpSessionListener;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The plug-ins from their start. The first test sees the manager before its start.
 */
@TestMethodOrder( MethodOrderer.OrderAnnotation.class )
public class PluginTest
{
    /**
     * Static fields are set when the class loads, so both instances are obtained before the
     * BeforeAll method sets the persistence folder.
     */
    static final ServerPluginManager SPM = ServerPluginManager.getInstance();

    static final DynamicExtensionManager DEM = DynamicExtensionManager.getInstance();

    @BeforeAll
    static void persistenceFolder() throws Exception
    {
        // A fresh temporary directory per run, set before the first start.
        System.setProperty( Persistence.FOLDER_PROPERTY, Files.createTempDirectory( "plugins" ).toString() );
    }

    @Test
    @Order( 1 )
    public void dynamicExtensions()
    {
        // LOADING holds only because this test is ordered first and nothing has started the
        // manager yet.
        assertEquals( ServerPluginManager.ServerPluginManagerState.LOADING, SPM.getState() );
        List<List<NamedExtension>> calls = new ArrayList<>();
        // The listener stores every list it is handed, so calls records each notification in
        // order.
        DynamicExtensionListener<NamedExtension> listener = calls::add;
        DEM.registerListener( NamedExtension.class, listener );
        NamedExtension x = () -> "x", y = () -> "y";
        DEM.register( NamedExtension.class, x );
        // Registering before the start notifies nobody.
        assertEquals( List.of(), calls );

        SPM.start();
        assertEquals( ServerPluginManager.ServerPluginManagerState.INIT, SPM.getState() );
        // The start sends one notification, with the plug-in's extension ahead of x, which was
        // registered earlier.
        assertEquals( List.of( List.of( TestPlugin.FROM_PLUGIN, x ) ), calls );
        DEM.register( NamedExtension.class, y );
        // Each later change sends the full current list again.
        assertEquals( List.of( TestPlugin.FROM_PLUGIN, x, y ), calls.get( 1 ) );
        DEM.unregister( NamedExtension.class, x );
        assertEquals( List.of( TestPlugin.FROM_PLUGIN, y ), calls.get( 2 ) );
        // Unregistering x a second time, or an extension of a type never registered, sends
        // nothing, so calls stays at 3.
        DEM.unregister( NamedExtension.class, x );
        DEM.unregister( Runnable.class, () -> {} );
        assertEquals( 3, calls.size() );
        assertEquals( List.of( TestPlugin.FROM_PLUGIN, y ), DEM.get( NamedExtension.class ) );

        assertSame( y, DEM.getSingleInstanceByName( NamedExtension.class, "y", false ) );
        // No z exists and two instances are registered, so even with true there is no single
        // instance to fall back to, and the lookup throws.
        assertThrows( IllegalStateException.class, () -> DEM.getSingleInstanceByName( NamedExtension.class, "z", true ) );
        DEM.register( NamedExtension.class, () -> "y" );
        // A second extension named y makes the name ambiguous, which throws.
        assertThrows( IllegalStateException.class, () -> DEM.getSingleInstanceByName( NamedExtension.class, "y", false ) );
        // Removed so that later registrations no longer add to calls.
        DEM.unregisterListener( NamedExtension.class, listener );

        NamedExtension single = () -> "single";
        DEM.register( SingleExtension.class, single::getExtensionName );
        // With true and only one SingleExtension registered, a wrong name still returns that
        // instance; with false it throws.
        assertEquals( "single", DEM.getSingleInstanceByName( SingleExtension.class, "other", true ).getExtensionName() );
        assertThrows( IllegalStateException.class, () -> DEM.getSingleInstanceByName( SingleExtension.class, "other", false ) );
    }

    /**
     * A type with a single extension.
     */
    interface SingleExtension extends NamedExtension
    {
    }

    @Test
    @Order( 2 )
    public void corePluginRegistersItsExtensions()
    {
        // Start runs again after the first test's start, and the counts below still expect one set
        // of core extensions.
        SPM.start();
        // User veto first, then group veto; getVetoPower on the group manager creates that manager
        // on first use, building its search index.
        assertEquals( List.of( UserManager.getVetoPower(), UserGroupManager.getVetoPower() ), SPM.get( VetoPower.class ) );
        assertEquals( 1, SPM.get( LoginListener.class ).size() );
        assertEquals( 1, SPM.get( UserEventListener.class ).size() );
        assertEquals( UsersAndGroups.getFieldsForRegistration(), SPM.get( UserField.class ) );
        assertEquals( UsersAndGroups.getGroupTypeDefinitionsForRegistration(), SPM.get( GroupTypeDef.class ) );
        assertEquals( UsersAndGroups.getPredefinedUserGroupsForRegistration(), SPM.get( PredefinedUserGroup.class ) );
        assertTrue( SPM.get( AuthenticationProvider.class ).get( 0 ) instanceof AnonymousAuthenticationProvider );
        assertEquals( 7, SPM.get( TakeoutDataRenderer.class ).size() );
        assertEquals( 1, SPM.get( HttpSessionListener.class ).size() );
        assertEquals( 1, SPM.get( ServletErrorHandlerProvider.class ).size() );
        // a new list each time
        SPM.get( VetoPower.class ).clear();
        // Clearing the returned list leaves the registrations, so two veto powers remain.
        assertEquals( 2, SPM.get( VetoPower.class ).size() );
    }

    @Test
    @Order( 3 )
    public void loginAndUserDeletion()
    {
        SPM.start();
        List<String> events = new ArrayList<>();
        Logger securityLog = Logger.getLogger( "SecurityEvent" );
        // Captures the messages of the SecurityEvent logger.
        Handler handler = new Handler()
        {
            @Override
            public void publish( LogRecord record )
            {
                events.add( record.getMessage() );
            }

            @Override
            public void flush()
            {
            }

            @Override
            public void close()
            {
            }
        };
        securityLog.addHandler( handler );
        UserAccount account = new UserAccount( new GUID() );
        for( LoginListener listener : DEM.get( LoginListener.class ) )
        {
            // Two logins for each listener; with one listener registered, two UserLogin events are
            // expected.
            listener.userLoggedIn( account, new LoginProcessor() );
            listener.userLoggedIn( account, new LoginProcessor() );
        }
        // Removed before asserting, so later logging is not captured.
        securityLog.removeHandler( handler );
        assertEquals( List.of( "UserLogin", "UserLogin" ), events );

        UserGroupManager groups = UserGroupManager.getInstance();
        GUID other = new GUID();
        // The group holds the account and another user, so the deletion can show that only one
        // member is dropped and the group stays.
        groups.saveGroup( new UserGroupInfo( new GUID(), UsersAndGroups.GROUP_TYPE_STANDARD, Set.of( account.getID(), other ), Set.of(),
                                             Map.of( UserGroupField.NAME.getKey(), "Deletion Test" ) ) );
        assertEquals( List.of( "Deletion Test" ), memberGroups( account.getID() ) );
        for( UserEventListener listener : DEM.get( UserEventListener.class ) )
        {
            // Afterwards the account no longer shows up as a member, while the other user still
            // finds the group.
            listener.userAccountBeforeDeleted( account );
        }
        assertEquals( List.of(), memberGroups( account.getID() ) );
        assertEquals( List.of( "Deletion Test" ), memberGroups( other ) );
    }

    static List<String> memberGroups( GUID member )
    {
        // Queries the member tag, whose name member comes from SearchTagMemberId, and maps each
        // hit to its first result line, which the assertions expect to be the group's name.
        return UserGroupManager.getInstance().getSearchEngine().search( "member:" + member, List.of(), List.of(), 10, null )
                        .getEntries().stream().map( SearchResultEntry::getFirstResultLine ).collect( Collectors.toList() );
    }

    @Test
    @Order( 4 )
    public void helpOfInstalledPluginsOnly()
    {
        SPM.start();
        assertEquals( List.of( "own", "withcore" ),
                      DEM.get( HelpProvider.class ).stream().map( HelpProvider::getHelpPackage ).collect( Collectors.toList() ) );
    }

    @Test
    @Order( 5 )
    public void takeoutRenderers()
    {
        SPM.start();
        // Each login renders as display name, colon and login name followed by a line break, and
        // logins are joined by comma and space, giving "A: x\n, B: y".
        assertEquals( "A: x\n, B: y", render( "logins", "{'logins':[{'displayName':'A','loginDisplayName':'x'},"
            + "{'displayName':'B','loginDisplayName':'y'}]}" ) );
        // An empty login list renders as an empty string.
        assertEquals( "", render( "logins", "{'logins':[]}" ) );
        // The empty renderer ignores its value.
        assertEquals( "", render( "empty", "anything" ) );
        assertEquals( "text", render( "string", "text" ) );
        assertEquals( "option2", render( "select", "option2" ) );
        assertEquals( "12.50", render( "currency", "12.50" ) );
        assertEquals( "a\nb", render( "multiline", "a\nb" ) );
        // The stored JSON array is parsed and its strings are joined by line breaks.
        assertEquals( "a\nb", render( "stringlist", "['a','b']" ) );
        // With false there is no fallback, so a name without a renderer throws.
        assertThrows( IllegalStateException.class, () -> render( "unknown", "" ) );
    }

    static String render( String fieldType, String json )
    {
        // The extension name is fieldtype_ plus the type, and false demands that exact name;
        // single quotes become double so the JSON can be written inline.
        return DEM.getSingleInstanceByName( TakeoutDataRenderer.class, "fieldtype_" + fieldType, false )
                        .render( new FieldValue( json.replace( '\'', '"' ) ) );
    }

    /**
     * Without an Order annotation, JUnit's annotation orderer runs this test after the ordered
     * ones.
     */
    @Test
    public void takeoutEntriesKeepTheirValues()
    {
        TextTakeoutDataEntry text = new TextTakeoutDataEntry( "Name", "line 1", "line 2" );
        assertEquals( "Name", text.getLabel() );
        // The given lines become the data array in their order.
        assertArrayEquals( new String[] { "line 1", "line 2" }, text.getData() );
        assertEquals( TakeoutDataType.text, text.getType() );
        UrlTakeoutDataEntry url = new UrlTakeoutDataEntry( "Link", true, "/a" );
        assertEquals( "Link", url.getLabel() );
        // Only the path appears in the data; the boolean argument does not.
        assertArrayEquals( new String[] { "/a" }, url.getData() );
        assertEquals( TakeoutDataType.url, url.getType() );
        TableHeaderTakeoutDataEntry header = new TableHeaderTakeoutDataEntry( "Table", "Column" );
        assertEquals( "Table", header.getLabel() );
        assertArrayEquals( new String[] { "Column" }, header.getData() );
        assertEquals( TakeoutDataType.tableheader, header.getType() );
    }
}
