package com.inet.usersandgroups.api.ui.fields.user;

import com.inet.annotations.JsonData;

import java.util.ArrayList;
import java.util.List;

/**
 * The logins of a user, as the logins field stores them.
 */
@JsonData
public class LoginSettingsDescription
{
    private List<LoginDescription> logins = new ArrayList<>();

    /**
     * @return the logins
     */
    public List<LoginDescription> getLogins()
    {
        return logins;
    }
}
