/* Replacement of the base library's preferences helpers: the JDK's preferences roots. */
package com.inet.lib.util;

import java.util.prefs.Preferences;

/**
 * Access to the preferences roots.
 */
public class PreferencesUtils
{
    /**
     * @return the system preferences root
     */
    public static Preferences systemRoot()
    {
        return Preferences.systemRoot();
    }

    /**
     * @return the preferences root of the current user
     */
    public static Preferences userRoot()
    {
        return Preferences.userRoot();
    }
}
