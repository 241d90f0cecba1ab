/* Replacement of the base library's displayable key interface. */
package com.inet.lib.i18n;

/**
 * A key with a name to show to a user.
 * @param <K> the key type
 */
public interface DisplayableKey<K>
{
    /**
     * @return the key
     */
    K getKey();

    /**
     * @return the name to show
     */
    String getDisplayName();
}
