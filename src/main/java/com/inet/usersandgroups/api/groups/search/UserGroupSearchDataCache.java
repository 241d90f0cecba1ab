package com.inet.usersandgroups.api.groups.search;

import com.inet.annotations.InternalApi;
import com.inet.id.GUID;
import com.inet.permissions.Permission;
import com.inet.search.SearchDataCache;
import com.inet.search.SearchDataCacheChangeListener;
import com.inet.search.SearchTag;
import com.inet.usersandgroups.api.Field;
import com.inet.usersandgroups.api.UserGroupField;
import com.inet.usersandgroups.api.groups.SessionSafeCache;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.groups.search.SearchTagGroupName;
import com.inet.usersandgroups.groups.search.SearchTagGroupPermissions;
import com.inet.usersandgroups.groups.search.SearchTagGroupType;
import com.inet.usersandgroups.groups.search.SearchTagMemberId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * The cache that stores the information that is required to be present in the index.
 *
 */
@InternalApi
public class UserGroupSearchDataCache implements SearchDataCache<GUID> {

    private SessionSafeCache<GUID, UserGroupInfo> groupInfoCache;

    /**
     * Copy-on-write array, replaced as a whole under synchronized add/remove. Notifiers read one
     * snapshot and need no lock. While empty, notifications do nothing.
     */
    private SearchDataCacheChangeListener<GUID>[] listeners = new SearchDataCacheChangeListener[0];

    /**
     * List of all fields that have a search tag and should be added to the index
     */
    private List<UserGroupField<Object>> userGroupFields;

    private List<SearchTag> searchTags;

    /**
     * Create a new cache for search
     *
     * @param groupInfoCache the cache of the groups that is queried
     * @param userGroupFields list of fields that should be added to the index
     */
    public UserGroupSearchDataCache( SessionSafeCache<GUID, UserGroupInfo> groupInfoCache, List<UserGroupField<Object>> userGroupFields ) {
        if (groupInfoCache == null) {
            throw new IllegalArgumentException("groupInfoCache must not be null");
        }
        if (userGroupFields == null) {
            throw new IllegalArgumentException("list of fields must not be null");
        }

        this.groupInfoCache = groupInfoCache;
        // Only fields with a search tag are kept, in their given order. The list cannot be
        // modified.
        this.userGroupFields = Collections.unmodifiableList(userGroupFields.stream()
                .filter(
                    f -> f.getSearchTag() != null
                )
                .collect(Collectors.toList()));

        List<SearchTag> searchTags = this.userGroupFields.stream()
                .map(Field::getSearchTag)
                .collect(Collectors.toList());
        // Tag order is the field tags first, then these four fixed group tags.
        searchTags.add(new SearchTagGroupName());
        searchTags.add(new SearchTagGroupType());
        searchTags.add(new SearchTagMemberId());
        searchTags.add(new SearchTagGroupPermissions());
        this.searchTags = Collections.unmodifiableList(searchTags);
    }

    /**
     * Liste aller {@link SearchTag}, welche dieser Cache bedient
     * @return Eine unveränderbare Liste aller registrierten {@link SearchTag}s
     */
    List<SearchTag> getSearchTags() {
        return searchTags;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, Object> getCacheEntry( @Nonnull GUID groupID ) {
        // Groups missing from the global map give null, not an empty entry.
        UserGroupInfo userGroupInfo = groupInfoCache.getFromGlobalMap( groupID );
        if( userGroupInfo == null ) {
            return null;
        }
        return createCacheEntry(userGroupInfo);
    }

    /**
     * Get a map with all cache entries for the ids. The entries are only added if a matching entry is in the cache.
     *
     * @param groupIDs the ID keys
     * @param limit the max number of entries to return
     * @return a map with all ids that where in the cache
     */
    public Map<GUID, Map<String, Object>> getCacheEntries(@Nonnull List<GUID> groupIDs, int limit) {
        Map<GUID, Map<String, Object>> entries = new HashMap<>();

        for (GUID key : groupIDs) {

            // The limit is checked before each lookup and grows only with found groups, so unknown
            // IDs do not use it up. With limit 2 and IDs [a, unknown, b, c], the result holds a
            // and b. A limit of 0 gives an empty map. A negative limit is never reached, so every
            // found ID is returned.
            if( entries.size() == limit ) {
                break;
            }

            UserGroupInfo groupInfo = groupInfoCache.getFromGlobalMap( key );
            if (groupInfo != null) {
                // Entries are keyed by the group's own ID, so a duplicate ID in the list
                // overwrites its entry and does not count twice.
                entries.put(groupInfo.getID(), createCacheEntry(groupInfo));
            }
        }

        return entries;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Iterator<GUID> iterator() {
        return groupInfoCache.keySetFromGlobalMap().iterator();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void addChangeListener( @Nonnull SearchDataCacheChangeListener<GUID> listener ) {
        // The array is rebuilt rather than mutated, so a loop already running over the old array
        // is unaffected. Adding the same listener twice makes it notified twice.
        List<SearchDataCacheChangeListener<GUID>> list = new ArrayList<>( Arrays.asList( listeners ) );
        list.add( listener );
        listeners = list.toArray( new SearchDataCacheChangeListener[list.size()] );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void removeChangeListener( SearchDataCacheChangeListener<GUID> listener ) {
        List<SearchDataCacheChangeListener<GUID>> list = new ArrayList<>( Arrays.asList( listeners ) );
        // Only the first equal occurrence is removed. Removing an unknown listener leaves the
        // array unchanged.
        list.remove( listener );
        listeners = list.toArray( new SearchDataCacheChangeListener[list.size()] );
    }

    /**
     * Call this method to notify other listeners, eg, the search index, that a group was created
     * @param groupInfo The created \ new group
     */
    public void groupCreated(UserGroupInfo groupInfo) {
        GUID key = groupInfo.getID();
        Map<String, Object> data = createCacheEntry(groupInfo);

        // The field is read once, so listeners added or removed during the loop do not change this
        // round.
        SearchDataCacheChangeListener[] listeners = this.listeners;
        for( SearchDataCacheChangeListener<GUID> listener : listeners ) {
            listener.entryAdded( key, data );
        }
    }

    /**
     * Call this method to notify other listeners, eg, the search index, that a group was deleted
     * @param groupInfo The deleted group
     */
    public void groupDeleted(UserGroupInfo groupInfo) {
        GUID key = groupInfo.getID();
        // The removed entry is built from the deleted group's values, so listeners receive what
        // the index held for it.
        Map<String, Object> data = createCacheEntry(groupInfo);

        SearchDataCacheChangeListener[] listeners = this.listeners;
        for( SearchDataCacheChangeListener<GUID> listener : listeners ) {
            listener.entryRemoved( key, data );
        }
    }

    /**
     * Call this method to notify other listeners, eg, the search index, that a group was updated
     * @param oldGroupInfo  The old values of the group
     * @param newGroupInfo  The new values of the group
     */
    public void groupUpdated(UserGroupInfo oldGroupInfo, UserGroupInfo newGroupInfo) {
        // Only the old ID is passed on, so the old and new info are expected to share one ID.
        GUID key = oldGroupInfo.getID();

        Map<String, Object> oldData = createCacheEntry(oldGroupInfo);
        Map<String, Object> newData = createCacheEntry(newGroupInfo);

        SearchDataCacheChangeListener[] listeners = this.listeners;
        for( SearchDataCacheChangeListener<GUID> listener : listeners ) {
            listener.entryChanged( key, oldData, newData );
        }
    }

    private Map<String, Object> createCacheEntry( UserGroupInfo info ) {
        Map<String, Object> data = new HashMap<>();
        // Most basic informations about a group
        data.put("groupname", info.getID().toString());
        data.put("grouptype", info.getType().getName());
        data.put("memberid", info.getMemberIDs());
        // Permissions pass through the ancestor filter before indexing, so this list can be
        // shorter than getPermissions().
        data.put("permissions", Permission.filterOutPermissionsWithoutGrantedAncestorPermissions(info.getPermissions()));
        // User fields
        for (UserGroupField<Object> field : userGroupFields) {
            // Each field value is stored under the field key. A null value is stored as a null
            // entry.
            data.put(field.getKey(), info.getValue(field));
        }
        return data;
    }
}
