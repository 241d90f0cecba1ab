package com.inet.usersandgroups.api.groups;

import com.inet.annotations.InternalApi;

/**
 * A user group that a plug-in defines and that always exists.
 */
@InternalApi
public class PredefinedUserGroup
{
}
