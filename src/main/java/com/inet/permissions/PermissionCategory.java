package com.inet.permissions;

import com.inet.annotations.InternalApi;

import javax.annotation.Nonnull;

/**
 * A category that groups permissions, with the bundle of its texts.
 */
@InternalApi
public class PermissionCategory
{
    private final String key;

    private final int priority;

    private final String bundleName;

    private final Class<?> resourceClass;

    /**
     * @param key the key of the category
     * @param priority the priority, to order the categories
     * @param bundleName the name of the bundle of the texts
     * @param resourceClass the class whose class loader finds the bundle
     */
    PermissionCategory( @Nonnull String key, int priority, @Nonnull String bundleName, @Nonnull Class<?> resourceClass )
    {
        this.key = key;
        this.priority = priority;
        this.bundleName = bundleName;
        this.resourceClass = resourceClass;
    }
}
