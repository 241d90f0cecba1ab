/*
 * Tests the group search end to end through the search engine of the UserGroupManager singleton. A
 * one-time setup points persistence at a fresh temporary folder and indexes a leftover group with
 * a separate engine. It then gets the manager and saves three groups, which every test reads
 * through shared static fields. Helpers build groups and conditions and reduce each result to the
 * first result line of its hits. The tests cover phrase, tag, filter and boost searches, limits
 * and partial results, index updates, veto states, tag suggestions, permission ancestry and the
 * search data cache.
 */
package com.inet.usersandgroups.api.groups.search;

import static org.junit.jupiter.api.Assertions.*;

import com.inet.id.GUID;
import com.inet.permissions.Permission;
import com.inet.persistence.MaintenanceMode;
import com.inet.persistence.Persistence;
import com.inet.search.SearchResult;
import com.inet.search.SearchResultEntry;
import com.inet.search.command.SearchCondition;
import com.inet.search.command.SearchCondition.SearchTermOperator;
import com.inet.search.command.SearchExpression;
import com.inet.search.command.TokenMatcher;
import com.inet.search.index.IndexSearchEngine;
import com.inet.search.veto.SearchIndexVeto;
import com.inet.usersandgroups.api.UserGroupField;
import com.inet.usersandgroups.api.groups.GroupTypeDef;
import com.inet.usersandgroups.api.groups.SessionSafeCache;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The group search as UserGroupManager starts it.
 */
public class UserGroupSearchTest
{
    static final GroupTypeDef DEPARTMENT = new GroupTypeDef( "department" );

    static final GroupTypeDef TEAM = new GroupTypeDef( "team" );

    static final Permission ADMIN = new Permission( "administration", null );

    static final Permission USERS = new Permission( "usermanager", ADMIN );

    static final Permission REPORTS = new Permission( "reports", null );

    /**
     * Alice is only in Sales Team, Bob is in Sales Team and IT Support, and Carol is in Sales
     * Leads.
     */
    static final GUID ALICE = new GUID(), BOB = new GUID(), CAROL = new GUID();

    static UserGroupManager manager;

    static UserGroupSearchEngine engine;

    @BeforeAll
    static void addGroups() throws Exception
    {
        // Set before any engine or the manager exists, so that everything indexed below lands in
        // this empty folder.
        System.setProperty( Persistence.FOLDER_PROPERTY, Files.createTempDirectory( "groups" ).toString() );
        // a group that an earlier start indexed under the persistence folder
        SessionSafeCache<GUID, UserGroupInfo> earlier = new SessionSafeCache<>();
        GUID old = new GUID();
        earlier.putToGlobalMap( old, group( old, "Sales North", TEAM, Set.of(), Set.of() ) );
        // "Sales North" never shows up in the "sales" results below, so the index of the manager
        // does not carry this earlier entry over.
        new UserGroupSearchEngine( false ).init( new UserGroupSearchDataCache( earlier, List.of( UserGroupField.NAME ) ) );
        MaintenanceMode.shutdown();
        manager = UserGroupManager.getInstance();
        engine = manager.getSearchEngine();
        // Sales Leads holds usermanager without its parent administration; the permission searches
        // depend on this.
        manager.saveGroup( group( new GUID(), "Sales Team", TEAM, Set.of( ALICE, BOB ), Set.of( REPORTS ) ) );
        manager.saveGroup( group( new GUID(), "IT Support", DEPARTMENT, Set.of( BOB ), Set.of( ADMIN, USERS ) ) );
        manager.saveGroup( group( new GUID(), "Sales Leads", DEPARTMENT, Set.of( CAROL ), Set.of( USERS ) ) );
    }

    static UserGroupInfo group( GUID id, String name, GroupTypeDef type, Set<GUID> members, Set<Permission> permissions )
    {
        // Only the name goes into the field map; the type, members and permissions are passed as
        // separate arguments.
        return new UserGroupInfo( id, type, members, permissions, Map.of( UserGroupField.NAME.getKey(), name ) );
    }

    static SearchCondition cond( String field, SearchTermOperator op, String value )
    {
        return new SearchCondition( field, op, value );
    }

    static List<String> search( String phrase, List<SearchExpression> filters, List<SearchExpression> boosts )
    {
        // Asks for at most 10 hits and keeps just the first result line of each hit, in the
        // returned order.
        return lines( engine.search( phrase, filters, boosts, 10, null ) );
    }

    static List<String> search( String phrase )
    {
        return search( phrase, List.of(), List.of() );
    }

    static List<String> lines( SearchResult<GUID> result )
    {
        return result.getEntries().stream().map( SearchResultEntry::getFirstResultLine ).collect( Collectors.toList() );
    }

    @Test
    public void phraseFindsGroups()
    {
        assertEquals( List.of( "Sales Leads", "Sales Team" ), search( "sales" ) );
        assertEquals( List.of( "IT Support" ), search( "it" ) );
        // Tag names are matched regardless of case, and the value "supp" is matched as a prefix of
        // "Support".
        assertEquals( List.of( "IT Support" ), search( "NAME:supp" ) );
        assertEquals( List.of( "Sales Team" ), search( "type:team" ) );
        // The tag value and the free word must both match: "te" selects the team type, and "sales"
        // selects Sales Team.
        assertEquals( List.of( "Sales Team" ), search( "grouptype:te sales" ) );
        // An empty permission value finds groups with any permission that counts. Sales Leads
        // drops out because usermanager has no granted parent there.
        assertEquals( List.of( "IT Support", "Sales Team" ), search( "permission:" ) );
        // Registers the word alicegroups as a shorthand for a condition on Alice's member id; the
        // next line shows the word matches regardless of case.
        engine.getSearchEngine().addTokenMatcher( new TokenMatcher( "alicegroups", true,
                                                                    cond( "memberid", SearchTermOperator.Equals, ALICE.toString() ) ) );
        assertEquals( List.of( "Sales Team" ), search( "AliceGroups" ) );

        // A filter removes hits rather than reordering them: Sales Team is a team, so only Sales
        // Leads is left.
        assertEquals( List.of( "Sales Leads" ), search( "sales", List.of( cond( "grouptype", SearchTermOperator.Equals, "department" ) ), List.of() ) );
        // A boost on name "team" moves Sales Team ahead of Sales Leads, which reverses the plain
        // "sales" order. Sales Leads is still returned.
        assertEquals( List.of( "Sales Team", "Sales Leads" ), search( "sales", List.of(), List.of( cond( "name", SearchTermOperator.Equals, "team" ) ) ) );
        assertEquals( List.of( "Sales Team", "Sales Leads" ), search( "sal", List.of(), List.of( cond( "grouptype", SearchTermOperator.Equals, "team" ) ) ) );

        // Two groups match but the limit is 1, so one entry comes back and the result is marked
        // partial. With a limit of 2 or more it is not.
        SearchResult<GUID> result = engine.search( "sales", List.of(), List.of(), 1, null );
        assertEquals( 1, result.getEntries().size() );
        assertTrue( result.isPartialResult() );
        assertFalse( engine.search( "sales", List.of(), List.of(), 2, null ).isPartialResult() );
        assertFalse( engine.search( "sales", List.of(), List.of(), 10, null ).isPartialResult() );
    }

    @Test
    public void hitsHaveDisplayNameAndResultLines()
    {
        List<SearchResultEntry<GUID>> hits = engine.search( "type:dep sal", List.of(), List.of(), 10, null ).getEntries();
        assertEquals( 1, hits.size() );
        assertEquals( "Sales Leads", hits.get( 0 ).getFirstResultLine() );
        // After a tag search, the second line names the tag and the full stored value rather than
        // the typed prefix "dep".
        assertEquals( "type: department", hits.get( 0 ).getSecondResultLine() );
        assertEquals( Set.of( "grouptype", "name" ), hits.get( 0 ).getMatchedFields() );

        hits = engine.search( "sales", List.of(), List.of(), 10, null ).getEntries();
        // For a plain word, the second line shows the name field with the searched word, not the
        // full group name.
        assertEquals( "name: sales", hits.get( 0 ).getSecondResultLine() );
        // more hits first
        assertEquals( List.of( "Sales Team", "IT Support" ),
                      lines( engine.search( "member:" + BOB, List.of(), List.of( cond( "name", SearchTermOperator.Equals, "team" ) ), 10, null ) ) );
    }

    @Test
    public void searchesByMemberTypeAndPermission()
    {
        assertEquals( List.of( "IT Support", "Sales Team" ), search( "member:" + BOB ) );
        assertEquals( List.of( "IT Support", "Sales Leads" ), search( "type:department" ) );
        // the parent of usermanager is not granted to Sales Leads
        assertEquals( List.of( "IT Support" ), search( "permission:usermanager" ) );
        // Only IT Support holds administration directly.
        assertEquals( List.of( "IT Support" ), search( "permission:administration" ) );
    }

    @Test
    public void groupChangesReachTheSearch()
    {
        GUID id = new GUID();
        GUID dave = new GUID();
        manager.saveGroup( group( id, "Zebra Crew", TEAM, Set.of( dave ), Set.of() ) );
        assertEquals( List.of( "Zebra Crew" ), search( "zebra" ) );
        // Saving the same id again replaces the indexed name, so "zebra" no longer matches while
        // "yak" does.
        manager.saveGroup( group( id, "Yak Crew", TEAM, Set.of( dave, CAROL ), Set.of() ) );
        assertEquals( List.of(), search( "zebra" ) );
        assertEquals( List.of( "Yak Crew" ), search( "yak" ) );

        // Removing Carol takes her out of every group's member index, while Dave still finds Yak
        // Crew.
        manager.removeUserFromAllGroups( CAROL );
        assertEquals( List.of(), search( "member:" + CAROL ) );
        assertEquals( List.of( "Yak Crew" ), search( "member:" + dave ) );
        manager.saveGroup( group( id, "Yak Crew", TEAM, Set.of( dave, CAROL ), Set.of() ) );

        // Deleting the group removes it from both name and member searches.
        manager.deleteGroup( id );
        assertEquals( List.of(), search( "yak" ) );
        assertEquals( List.of(), search( "member:" + dave ) );
    }

    @Test
    public void vetoWhileTheIndexIsNotReady()
    {
        // The manager's veto has no reason, because its index finished building during setup.
        assertNull( UserGroupManager.getVetoPower().getVetoReason() );
        SearchIndexVeto veto = new SearchIndexVeto();
        // Each status sets its own reason, and finishing clears it back to null.
        veto.setStatusToStartingInitOfIndex( new IndexSearchEngine<>() );
        assertEquals( "The search index is being built.", veto.getVetoReason() );
        veto.setStatusToFailedInitOfIndex();
        assertEquals( "The search index could not be built.", veto.getVetoReason() );
        veto.setStatusToFinishedInitOfIndex();
        assertNull( veto.getVetoReason() );
    }

    @Test
    public void tagSuggestions()
    {
        // Only the last word "ty" of the phrase is completed to a tag name.
        assertEquals( List.of( "type" ), engine.getSuggestedTags( "sales ty" ) );
        assertEquals( List.of( "name" ), engine.getSuggestedTags( "n" ) );
        // hasTag knows memberid but not member, although "member:" works in the search phrases
        // above.
        assertTrue( engine.hasTag( "memberid" ) );
        assertFalse( engine.hasTag( "member" ) );
    }

    @Test
    public void permissionFilterKeepsOnlyGrantedAncestors()
    {
        Permission child = new Permission( "child", USERS );
        // A permission stays only if all its ancestors are in the list too: child, usermanager and
        // administration form a complete chain.
        assertEquals( Set.of( ADMIN, USERS, child ),
                      Permission.filterOutPermissionsWithoutGrantedAncestorPermissions( List.of( ADMIN, USERS, child ) ) );
        // Without administration, usermanager is dropped.
        assertEquals( Set.of( REPORTS ), Permission.filterOutPermissionsWithoutGrantedAncestorPermissions( List.of( USERS, REPORTS ) ) );
        // Here child is dropped because its parent usermanager is missing, even though
        // administration is present.
        assertEquals( Set.of( ADMIN, REPORTS ), Permission.filterOutPermissionsWithoutGrantedAncestorPermissions( List.of( ADMIN, child, REPORTS ) ) );
    }

    @Test
    public void cacheEntriesLimitAndArgumentChecks() throws Exception
    {
        SessionSafeCache<GUID, UserGroupInfo> groups = new SessionSafeCache<>();
        GUID a = new GUID(), b = new GUID(), c = new GUID();
        for( GUID id : List.of( a, b, c ) )
        {
            groups.putToGlobalMap( id, group( id, "G", TEAM, Set.of(), Set.of() ) );
        }
        UserGroupSearchDataCache cache = new UserGroupSearchDataCache( groups, List.of( UserGroupField.NAME ) );
        // The unknown id is skipped and the limit of 2 stops the walk before c, so a and b remain.
        assertEquals( Set.of( a, b ), cache.getCacheEntries( Arrays.asList( a, new GUID(), b, c ), 2 ).keySet() );
        // A negative limit returns every known entry.
        assertEquals( 3, cache.getCacheEntries( List.of( a, b, c ), -1 ).size() );
        // The groupname entry holds the group id as text, not the stored name "G".
        assertEquals( a.toString(), cache.getCacheEntry( a ).get( "groupname" ) );
        assertNull( cache.getCacheEntry( new GUID() ) );

        assertThrows( IllegalArgumentException.class, () -> new UserGroupSearchDataCache( null, List.of() ) );
        assertThrows( IllegalArgumentException.class, () -> new UserGroupSearchDataCache( groups, null ) );
        // A limit of 0 is rejected instead of returning an empty result.
        assertThrows( IllegalArgumentException.class, () -> engine.search( "sales", List.of(), List.of(), 0, null ) );
        assertThrows( IllegalArgumentException.class, () -> engine.init( null ) );
        // The shared engine was already initialised by the manager, so a second init fails with a
        // state error.
        assertThrows( IllegalStateException.class, () -> engine.init( cache ) );
    }
}
