package com.inet.authentication;

import com.inet.annotations.PublicApi;
import com.inet.usersandgroups.api.user.UserAccount;

/**
 * Is told of every login.
 */
@PublicApi
public interface LoginListener
{
    /**
     * @param account the account of the user who logged in
     * @param loginProcessor the process that signed the user in
     */
    void userLoggedIn( UserAccount account, LoginProcessor loginProcessor );
}
