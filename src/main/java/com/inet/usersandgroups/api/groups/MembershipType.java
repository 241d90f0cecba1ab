package com.inet.usersandgroups.api.groups;

import com.inet.annotations.InternalApi;

import java.net.URL;
import java.util.function.Supplier;

/**
 * Class defining different types of group membership between a user and a group.
 */
@InternalApi
public final class MembershipType {

    private final String key;
    private final URL iconUrl;
    private final Supplier<String> displayNameProvider;

    /**
     * Instantiates a new membership type with the given values.
     * @param key The key representing this membership type. The value is converted to lower case.
     * @param iconUrl The url to the icon of this membership type
     * @param displayNameProvider The provider to get the (translated) display name of this membership type
     */
    public MembershipType( String key, URL iconUrl, Supplier<String> displayNameProvider ) {
        if( key == null ) {
            throw new IllegalArgumentException( "key must not be null" );
        }
        // Only the blank check trims. A key such as " Owner " passes and is stored with its
        // spaces, lower-cased as " owner ".
        if( key.trim().isEmpty() ) {
            throw new IllegalArgumentException( "key must not be empty after trim" );
        }
        if( displayNameProvider == null ) {
            throw new IllegalArgumentException( "display name provider must not be null" );
        }
        // Keys differing only in case become equal. "Owner" and "OWNER" both become "owner".
        this.key = key.toLowerCase();
        // No null check here, so getIconUrl may return null.
        this.iconUrl = iconUrl;
        this.displayNameProvider = displayNameProvider;
    }

    /**
     * Gets the key representing this membership type.
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * Gets the (translated) display name of this membership type
     * @return the display name of this membership type
     */
    public String getDisplayName() {
        // The provider is asked on every call and nothing is cached, so the name follows whatever
        // it returns at that moment.
        return displayNameProvider.get();
    }

    /**
     * Gets the url to the icon of this membership type.
     * @return the icon url of this membership type
     */
    public URL getIconUrl() {
        return iconUrl;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return MembershipType.class.getSimpleName()+"("+key+")";
    }
}
