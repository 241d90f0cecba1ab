/*
 * Starts the plug-ins with a new temporary persistence folder, saves three standard groups named
 * by a name field, then searches the group manager's engine with a phrase and prints each hit's
 * first and second result lines.
 */
import com.inet.id.GUID;
import com.inet.plugin.ServerPluginManager;
import com.inet.search.SearchResultEntry;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.UserGroupField;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The host's part: starts the plug-ins, adds a few groups and searches them with the phrase of the arguments.
 */
public class GroupSearchExample
{
    public static void main( String[] args ) throws Exception
    {
        System.setProperty( "persistence.folder", Files.createTempDirectory( "example" ).toString() );
        ServerPluginManager.getInstance().start();
        UserGroupManager groups = UserGroupManager.getInstance();
        // One GUID, made once outside the loop, goes into the first set of every saved group.
        GUID alice = new GUID();
        for( String name : new String[] { "Sales Team", "Sales Leads", "IT Support" } )
        {
            groups.saveGroup( new UserGroupInfo( new GUID(), UsersAndGroups.GROUP_TYPE_STANDARD, Set.of( alice ), Set.of(),
                                                 Map.of( UserGroupField.NAME.getKey(), name ) ) );
        }
        // With no arguments the phrase is "sales"; the arguments "IT" and "Support" are joined to
        // "IT Support".
        String phrase = args.length > 0 ? String.join( " ", args ) : "sales";
        for( SearchResultEntry<GUID> hit : groups.getSearchEngine().search( phrase, List.of(), List.of(), 10, null ).getEntries() )
        {
            System.out.println( hit.getFirstResultLine() + " | " + hit.getSecondResultLine() );
        }
    }
}
