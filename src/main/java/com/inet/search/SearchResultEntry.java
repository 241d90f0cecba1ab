package com.inet.search;

import com.inet.annotations.InternalApi;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * A hit of a search. Hits sort with the best first.
 *
 * @param <ID> the id type
 */
@InternalApi
public interface SearchResultEntry<ID> extends Comparable<SearchResultEntry<ID>>
{
    /**
     * @param resultLineFactory builds the result lines
     */
    void setResultLinesFactory( ResultLineFactory resultLineFactory );

    /**
     * @param cacheEntry the values of the hit's entry, keyed by tag name
     */
    void setCacheEntry( Map<String, Object> cacheEntry );

    /**
     * @param fieldsIncludeInDisplayName the fields that the display name shows
     */
    void setFieldsInculdeInDisplayName( List<String> fieldsIncludeInDisplayName );

    /**
     * @param displayName the name to show, also used to sort
     */
    void setDisplayName( @Nullable Comparable<?> displayName );

    /**
     * @param fieldKeyForSecondResultLine the field that the second result line shows
     */
    void setFieldKeyForSecondResultLine( String fieldKeyForSecondResultLine );

    /**
     * @return the id of the hit
     */
    ID getId();

    /**
     * @return the first line to show
     */
    String getFirstResultLine();

    /**
     * @return the second line to show
     */
    String getSecondResultLine();

    /**
     * @return the names of the tags that matched
     */
    Set<String> getMatchedFields();
}
