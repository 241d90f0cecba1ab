package com.inet.usersandgroups.api.groups;

import com.inet.annotations.InternalApi;
import com.inet.id.GUID;
import com.inet.permissions.Permission;
import com.inet.usersandgroups.api.UserGroupField;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The data of a user group. It does not change: a changed group is a new info with the same id.
 */
@InternalApi
public class UserGroupInfo
{
    private final GUID id;

    private final GroupTypeDef type;

    private final Set<GUID> memberIDs;

    private final Set<Permission> permissions;

    private final Map<String, Object> values;

    /**
     * @param id the id of the group
     * @param type the type of the group
     * @param memberIDs the ids of the members
     * @param permissions the permissions that the group grants
     * @param values the values of the group fields, by field key
     */
    public UserGroupInfo( @Nonnull GUID id, @Nonnull GroupTypeDef type, @Nonnull Set<GUID> memberIDs,
                          @Nonnull Set<Permission> permissions, @Nonnull Map<String, Object> values )
    {
        this.id = id;
        this.type = type;
        this.memberIDs = Collections.unmodifiableSet( new LinkedHashSet<>( memberIDs ) );
        this.permissions = Collections.unmodifiableSet( new LinkedHashSet<>( permissions ) );
        this.values = Collections.unmodifiableMap( values );
    }

    /**
     * @return the id of the group
     */
    @Nonnull
    public GUID getID()
    {
        return id;
    }

    /**
     * @return the type of the group
     */
    @Nonnull
    public GroupTypeDef getType()
    {
        return type;
    }

    /**
     * @return the ids of the members
     */
    @Nonnull
    public Set<GUID> getMemberIDs()
    {
        return memberIDs;
    }

    /**
     * @return the permissions that the group grants
     */
    @Nonnull
    public Set<Permission> getPermissions()
    {
        return permissions;
    }

    /**
     * @param field a group field
     * @param <T> the type of the value
     * @return the value of the field, or null
     */
    @Nullable
    public <T> T getValue( @Nonnull UserGroupField<T> field )
    {
        return (T)values.get( field.getKey() );
    }

    /**
     * @return the values of the group fields, by field key
     */
    @Nonnull
    public Map<String, Object> getValues()
    {
        return values;
    }
}
