package com.inet.search.index;

import com.inet.annotations.InternalApi;
import com.inet.search.SearchTag;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Knows the {@link SearchTag SearchTags} of a search.
 */
@InternalApi
public interface SearchTagProvider
{
    /**
     * @param tag the name of a tag
     * @return the tag with that name or null
     */
    @Nullable
    SearchTag getTag( String tag );

    /**
     * @return all tags
     */
    @Nonnull
    Set<SearchTag> getTags();
}
