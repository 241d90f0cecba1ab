/* Plain stand-in for the server's user account: only its id. */
package com.inet.usersandgroups.api.user;

import com.inet.id.GUID;

import javax.annotation.Nonnull;

/**
 * The account of a user.
 */
public class UserAccount
{
    private final GUID id;

    /**
     * @param id the id of the user
     */
    public UserAccount( @Nonnull GUID id )
    {
        this.id = id;
    }

    /**
     * @return the id of the user
     */
    @Nonnull
    public GUID getID()
    {
        return id;
    }
}
