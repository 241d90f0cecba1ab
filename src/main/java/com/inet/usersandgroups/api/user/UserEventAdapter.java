package com.inet.usersandgroups.api.user;

import com.inet.annotations.PublicApi;

/**
 * A {@link UserEventListener} that does nothing; subclasses override the events they need.
 */
@PublicApi
public class UserEventAdapter implements UserEventListener
{
    @Override
    public void userAccountBeforeDeleted( UserAccount userAccount )
    {
        // nothing to do
    }
}
