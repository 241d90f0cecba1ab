package com.inet.permissions;

import com.inet.annotations.InternalApi;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A permission. A permission may have a parent: it counts only where its parent is granted too.
 */
@InternalApi
public class Permission
{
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
     * @return the key of the permission
     */
    @Nonnull
    public String getKey()
    {
        return key;
    }

    /**
     * @return the parent permission, or null
     */
    @Nullable
    public Permission getParent()
    {
        return parent;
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
