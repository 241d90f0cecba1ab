/*
 * Turns a group's search entry into the text shown for it by reading the NAME field, and tells the
 * search that this one field is all the shown name depends on.
 */
package com.inet.usersandgroups.api.groups.search;

import com.inet.annotations.InternalApi;
import com.inet.search.DisplayNameCustomizer;
import com.inet.usersandgroups.api.UserGroupField;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Shows a group's hit by the group's name.
 */
@InternalApi
public class UserGroupDisplayNameCustomizer implements DisplayNameCustomizer
{
    @Override
    public Comparable<?> getDisplayName( @Nonnull Map<String, Object> entryData )
    {
        Object name = entryData.get( UserGroupField.NAME.getKey() );
        // A missing name gives null, not the text "null".
        return name == null ? null : name.toString();
    }

    @Override
    @Nonnull
    public List<String> getFieldsIncludedInDisplayName()
    {
        return Collections.singletonList( UserGroupField.NAME.getKey() );
    }
}
