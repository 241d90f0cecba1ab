package com.inet.search;

import com.inet.annotations.InternalApi;

/**
 * The type of the values that a {@link SearchTag} indexes.
 */
@InternalApi
public enum SearchDataType
{
    /**
     * Text, indexed by its lower case tokens.
     */
    String,
    /**
     * Ids, indexed by their tokens as they are.
     */
    ID,
    /**
     * Keys of the tag's map data; the text of the map values is searchable.
     */
    StringMap,
    /**
     * Integer keys of the tag's map data; the text of the map values is searchable.
     */
    IntegerMap,
    /**
     * Integer numbers.
     */
    Integer,
    /**
     * Long numbers.
     */
    Long
}
