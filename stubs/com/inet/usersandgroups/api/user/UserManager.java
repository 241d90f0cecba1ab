/* Plain stand-in for the server's user manager: it keeps no accounts and never refuses a request. */
package com.inet.usersandgroups.api.user;

import com.inet.plugin.veto.VetoPower;

/**
 * The manager of the user accounts.
 */
public class UserManager
{
    private static final UserManager INSTANCE = new UserManager();

    private static final VetoPower VETO_POWER = () -> null;

    /**
     * @return the user manager
     */
    public static UserManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return the veto power of the user manager; it refuses nothing
     */
    public static VetoPower getVetoPower()
    {
        return VETO_POWER;
    }
}
