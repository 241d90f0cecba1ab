/*
 * Turns a stored logins field value into takeout text by parsing its JSON into login settings and
 * joining one "display name: login display name" entry per login.
 */
package com.inet.usersandgroups.api.takeout;

import com.inet.lib.json.Json;
import com.inet.usersandgroups.api.ui.fields.user.LoginDescription;
import com.inet.usersandgroups.api.ui.fields.user.LoginSettingsDescription;
import com.inet.usersandgroups.api.ui.fields.values.FieldValue;

/**
 * Renderer for the logins fieldtype.
 */
public class LoginTakeoutDataRenderer implements TakeoutDataRenderer
{

    /**
     * {@inheritDoc}
     */
    @Override
    public String getExtensionName()
    {
        return "fieldtype_logins";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String render( FieldValue value )
    {
        LoginSettingsDescription loginSettings = new Json().fromJson( value.getValue(), LoginSettingsDescription.class );
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for( LoginDescription login : loginSettings.getLogins() )
        {
            if( !first )
            {
                // The separator goes before every login except the first, so two logins give "A:
                // a\n, B: b" with no leading or trailing separator.
                sb.append( "\n, " );
            }
            first = false;
            sb.append( login.getDisplayName() + ": " + login.getLoginDisplayName() );
        }
        // With no logins the loop never runs and an empty string is returned.
        return sb.toString();
    }

}
