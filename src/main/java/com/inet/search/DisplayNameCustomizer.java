package com.inet.search;

import com.inet.annotations.InternalApi;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Tells how a hit is shown: its display name, from the data of its entry.
 */
@InternalApi
public interface DisplayNameCustomizer
{
    /**
     * @param entryData the values of the hit's entry, keyed by tag name
     * @return the display name, also used to sort
     */
    @Nullable
    Comparable<?> getDisplayName( @Nonnull Map<String, Object> entryData );

    /**
     * @return the keys of the values that the display name shows
     */
    @Nonnull
    List<String> getFieldsIncludedInDisplayName();
}
