/* Replacement of the base library's string helpers: only the members this project calls. */
package com.inet.lib.util;

import javax.annotation.Nullable;

/**
 * String helpers.
 */
public class StringFunctions
{
    /**
     * @param str a string
     * @return true if it is null or ""
     */
    public static boolean isEmpty( @Nullable String str )
    {
        return str == null || str.isEmpty();
    }
}
