/*
 * Builds the two display lines of a search hit from its matched values, keyed by tag name, its
 * cache entry and its display name. Both methods copy the matched fields into a TreeMap so that
 * the lines list tags in the sorted order of their names, whatever the order of the given map. Tag
 * display names and display values come from the engine, and the raw key or value is used when the
 * engine has no tag of that name.
 */
package com.inet.search.resultlinefactory;

import com.inet.annotations.InternalApi;
import com.inet.search.ResultLineFactory;
import com.inet.search.SearchTag;
import com.inet.search.index.IndexSearchEngine;

import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

import javax.annotation.Nullable;

/**
 * The first line shows the display name of a hit, the second line the field that the user searched, or else what
 * matched: "Tag: value, value; Tag: value".
 */
@InternalApi
public class DefaultResultLineFactory implements ResultLineFactory
{
    @Override
    public String createFirstResultLine( Map<String, List<String>> matchedFields, @Nullable String displayName,
                                         @Nullable List<String> displayFields )
    {
        if( displayName != null )
        {
            return displayName;
        }
        StringJoiner line = new StringJoiner( ", " );
        // Only the values are joined, without tag names: {"name": ["Ann"], "city": ["Rome",
        // "Oslo"]} sorts "city" first and gives "Rome, Oslo, Ann".
        new TreeMap<>( matchedFields ).values().forEach( values -> values.forEach( line::add ) );
        return line.toString();
    }

    @Override
    public String createSecondResultLine( Map<String, List<String>> matchedFields, Map<String, Object> cacheEntry,
                                          @Nullable String secondLineKey, IndexSearchEngine<?> engine )
    {
        // A null key, a null cache entry or a missing value all lead to the line of matched fields
        // below.
        Object value = secondLineKey == null || cacheEntry == null ? null : cacheEntry.get( secondLineKey );
        if( value != null )
        {
            SearchTag tag = engine.getTag( secondLineKey );
            // Without a tag, the key and the value's own text are shown as they are.
            return tag == null ? secondLineKey + ": " + value : tag.getDisplayName() + ": " + tag.getDisplayValue( value );
        }
        StringJoiner line = new StringJoiner( "; " );
        for( Map.Entry<String, List<String>> matched : new TreeMap<>( matchedFields ).entrySet() )
        {
            SearchTag tag = engine.getTag( matched.getKey() );
            String name = tag == null ? matched.getKey() : tag.getDisplayName();
            // For a tag "city" whose display name is "City" and values ["Rome", "Oslo"], this adds
            // "City: Rome, Oslo".
            line.add( name + ": " + String.join( ", ", matched.getValue() ) );
        }
        return line.toString();
    }
}
