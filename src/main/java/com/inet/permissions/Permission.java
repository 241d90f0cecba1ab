package com.inet.permissions;

import com.inet.annotations.InternalApi;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A permission. A permission may have a parent: it counts only where its parent is granted too.
 */
@InternalApi
public class Permission
{
    private static final Map<String, PermissionCategory> CATEGORIES = new ConcurrentHashMap<>();

    private final String key;

    private final Permission parent;

    /**
     * @param key the key of the permission
     * @param parent the parent permission, or null
     */
    public Permission( @Nonnull String key, @Nullable Permission parent )
    {
        this.key = Objects.requireNonNull( key );
        this.parent = parent;
    }

    /**
     * Keeps the permissions whose ancestors are all in the given permissions too.
     *
     * @param permissions the granted permissions
     * @return the permissions that count
     */
    @Nonnull
    public static Set<Permission> filterOutPermissionsWithoutGrantedAncestorPermissions( @Nonnull Collection<Permission> permissions )
    {
        Set<Permission> result = new LinkedHashSet<>();
        next: for( Permission permission : permissions )
        {
            for( Permission ancestor = permission.parent; ancestor != null; ancestor = ancestor.parent )
            {
                if( !permissions.contains( ancestor ) )
                {
                    continue next;
                }
            }
            result.add( permission );
        }
        return result;
    }

    /**
     * Creates a permission category, or gives the one that has the key already.
     *
     * @param key the key of the category
     * @param priority the priority, to order the categories
     * @param bundleName the name of the bundle of the texts
     * @param resourceClass the class whose class loader finds the bundle
     * @return the category
     */
    @Nonnull
    public static PermissionCategory createCategory( @Nonnull String key, int priority, @Nonnull String bundleName,
                                                     @Nonnull Class<?> resourceClass )
    {
        return CATEGORIES.computeIfAbsent( key, k -> new PermissionCategory( k, priority, bundleName, resourceClass ) );
    }

    @Override
    public String toString()
    {
        return key;
    }

    @Override
    public boolean equals( Object obj )
    {
        return obj instanceof Permission && key.equals( ((Permission)obj).key );
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }
}
