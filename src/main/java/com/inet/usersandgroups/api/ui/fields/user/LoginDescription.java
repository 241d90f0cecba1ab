package com.inet.usersandgroups.api.ui.fields.user;

import com.inet.annotations.JsonData;

/**
 * A login of a user: the way of signing in and the name the user signs in with.
 */
@JsonData
public class LoginDescription
{
    private String displayName;

    private String loginDisplayName;

    /**
     * @return the name of the way of signing in
     */
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * @return the name the user signs in with
     */
    public String getLoginDisplayName()
    {
        return loginDisplayName;
    }
}
