package com.inet.usersandgroups;

import com.inet.annotations.InternalApi;
import com.inet.usersandgroups.api.UserField;
import com.inet.usersandgroups.api.groups.GroupTypeDef;
import com.inet.usersandgroups.api.groups.PredefinedUserGroup;

import java.util.Collections;
import java.util.List;

/**
 * The definitions of users and groups that the core registers.
 */
@InternalApi
public class UsersAndGroups
{
    /**
     * The type of the plain user groups.
     */
    public static final GroupTypeDef GROUP_TYPE_STANDARD = new GroupTypeDef( "standard" );

    /**
     * @return the user fields of the core: none, the fields come with the plug-ins
     */
    public static List<UserField<?>> getFieldsForRegistration()
    {
        return Collections.emptyList();
    }

    /**
     * @return the group types of the core
     */
    public static List<GroupTypeDef> getGroupTypeDefinitionsForRegistration()
    {
        return Collections.singletonList( GROUP_TYPE_STANDARD );
    }

    /**
     * @return the predefined groups of the core: none
     */
    public static List<PredefinedUserGroup> getPredefinedUserGroupsForRegistration()
    {
        return Collections.emptyList();
    }
}
