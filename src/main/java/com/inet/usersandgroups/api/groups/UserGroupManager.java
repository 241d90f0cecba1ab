package com.inet.usersandgroups.api.groups;

import com.inet.annotations.InternalApi;
import com.inet.id.GUID;
import com.inet.logging.LogManager;
import com.inet.plugin.veto.VetoPower;
import com.inet.search.veto.SearchIndexVeto;
import com.inet.usersandgroups.api.UserGroupField;
import com.inet.usersandgroups.api.groups.search.UserGroupSearchDataCache;
import com.inet.usersandgroups.api.groups.search.UserGroupSearchEngine;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Keeps the user groups and their search. Each change of a group reaches the search index.
 */
@InternalApi
public class UserGroupManager
{
    private static UserGroupManager instance;

    private final SessionSafeCache<GUID, UserGroupInfo> groups = new SessionSafeCache<>();

    private final UserGroupSearchDataCache searchDataCache;

    private final UserGroupSearchEngine searchEngine;

    private final SearchIndexVeto searchIndexVeto = new SearchIndexVeto();

    private UserGroupManager()
    {
        searchDataCache = new UserGroupSearchDataCache( groups, Collections.singletonList( UserGroupField.NAME ) );
        searchEngine = new UserGroupSearchEngine( false );
        searchEngine.setSearchIndexVeto( searchIndexVeto );
        try
        {
            searchEngine.init( searchDataCache );
            // the groups live in memory only, so no group of an earlier start stays in the index
            searchEngine.getSearchEngine().reIndex();
        }
        catch( IOException ex )
        {
            LogManager.getApplicationLogger().error( ex );
        }
    }

    /**
     * @return the manager; the first call builds the search index of the groups
     */
    @Nonnull
    public static synchronized UserGroupManager getInstance()
    {
        if( instance == null )
        {
            instance = new UserGroupManager();
        }
        return instance;
    }

    /**
     * @return the veto power of the group search index
     */
    @Nonnull
    public static VetoPower getVetoPower()
    {
        return getInstance().searchIndexVeto;
    }

    /**
     * @return the search over the groups
     */
    @Nonnull
    public UserGroupSearchEngine getSearchEngine()
    {
        return searchEngine;
    }

    /**
     * Adds a group, or changes the group with the same id.
     *
     * @param group the group
     */
    public synchronized void saveGroup( @Nonnull UserGroupInfo group )
    {
        UserGroupInfo old = groups.putToGlobalMap( group.getID(), group );
        if( old == null )
        {
            searchDataCache.groupCreated( group );
        }
        else
        {
            searchDataCache.groupUpdated( old, group );
        }
    }

    /**
     * @param groupID the id of the group to delete
     */
    public synchronized void deleteGroup( @Nonnull GUID groupID )
    {
        UserGroupInfo old = groups.removeFromGlobalMap( groupID );
        if( old != null )
        {
            searchDataCache.groupDeleted( old );
        }
    }

    /**
     * Takes a user out of every group.
     *
     * @param userID the id of the user
     */
    public synchronized void removeUserFromAllGroups( @Nonnull GUID userID )
    {
        for( GUID groupID : groups.keySetFromGlobalMap() )
        {
            UserGroupInfo group = groups.getFromGlobalMap( groupID );
            if( group.getMemberIDs().contains( userID ) )
            {
                Set<GUID> members = new LinkedHashSet<>( group.getMemberIDs() );
                members.remove( userID );
                saveGroup( new UserGroupInfo( groupID, group.getType(), members, group.getPermissions(), group.getValues() ) );
            }
        }
    }
}
