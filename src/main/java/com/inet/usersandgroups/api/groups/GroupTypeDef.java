package com.inet.usersandgroups.api.groups;

import com.inet.annotations.InternalApi;

import javax.annotation.Nonnull;

/**
 * The definition of a type of user groups.
 */
@InternalApi
public class GroupTypeDef
{
    private final String name;

    /**
     * @param name the name of the type
     */
    public GroupTypeDef( @Nonnull String name )
    {
        this.name = name;
    }

    /**
     * @return the name of the type
     */
    @Nonnull
    public String getName()
    {
        return name;
    }
}
