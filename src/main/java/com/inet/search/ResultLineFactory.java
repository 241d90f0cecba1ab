package com.inet.search;

import com.inet.annotations.InternalApi;
import com.inet.search.index.IndexSearchEngine;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Builds the two lines that show a hit.
 */
@InternalApi
public interface ResultLineFactory
{
    /**
     * @param matchedFields the display values that matched, by tag name
     * @param displayName the display name of the hit
     * @param displayFields the fields that the display name shows
     * @return the first line
     */
    String createFirstResultLine( Map<String, List<String>> matchedFields, @Nullable String displayName,
                                  @Nullable List<String> displayFields );

    /**
     * @param matchedFields the display values that matched, by tag name
     * @param cacheEntry the values of the hit's entry, keyed by tag name
     * @param secondLineKey the field that the second line shows
     * @param engine the engine that found the hit
     * @return the second line
     */
    String createSecondResultLine( Map<String, List<String>> matchedFields, Map<String, Object> cacheEntry,
                                   @Nullable String secondLineKey, IndexSearchEngine<?> engine );
}
