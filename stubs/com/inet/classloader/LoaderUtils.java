/* Replacement of the base library's class loader helpers: only the member this project calls. */
package com.inet.classloader;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Class loader helpers.
 */
public class LoaderUtils
{
    /**
     * Loads a resource bundle with the class loader of the caller. Without a bundle for the locale, the base bundle
     * is used, whatever the default locale is.
     *
     * @param name the name of the bundle
     * @param locale the locale
     * @param caller the object whose class loader loads the bundle
     * @return the bundle
     */
    public static ResourceBundle getBundle( String name, Locale locale, Object caller )
    {
        return ResourceBundle.getBundle( name, locale, caller.getClass().getClassLoader(),
                                         ResourceBundle.Control.getNoFallbackControl( ResourceBundle.Control.FORMAT_DEFAULT ) );
    }
}
