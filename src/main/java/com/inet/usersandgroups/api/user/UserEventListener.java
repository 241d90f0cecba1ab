package com.inet.usersandgroups.api.user;

import com.inet.annotations.PublicApi;

/**
 * Is told of events of user accounts.
 */
@PublicApi
public interface UserEventListener
{
    /**
     * A user account is about to be deleted; it and its id still exist.
     *
     * @param userAccount the account
     */
    void userAccountBeforeDeleted( UserAccount userAccount );
}
