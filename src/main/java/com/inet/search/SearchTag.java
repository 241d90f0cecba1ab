package com.inet.search;

import com.inet.annotations.InternalApi;
import com.inet.search.tokenizers.SearchTokenizer;
import com.inet.search.tokenizers.TextSearchTokenizer;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * Search Tags used to extract terms from the resources
 */
@InternalApi
public class SearchTag
{

    /**
     * Sole basis of equals and hashCode.
     */
    @Nonnull
    private final String tagName;

    private SearchTokenizer tokenizer;

    @Nonnull
    private SearchDataType dataType;

    private int priority;

    @Nonnull
    private final String displayName;

    private final boolean includeInTextSearch;

    /**
     * Creates a new search tag with display name identical to the tag name.
     * 
     * @param tag the search tag
     * @param priority the priority
     */
    public SearchTag( @Nonnull String tag, int priority )
    {
        // Defaults are a TextSearchTokenizer, the tag as display name, and inclusion in text
        // search.
        this( tag, new TextSearchTokenizer(), priority, tag, true );
    }

    /**
     * Creates a new search tag with display name identical to the tag name and tokenize the result.
     * 
     * @param tag the search tag
     * @param tokenizer the tokenizer for the search
     * @param priority the priority
     */
    public SearchTag( @Nonnull String tag, @Nonnull SearchTokenizer tokenizer, int priority )
    {
        this( tag, tokenizer, priority, tag, true );
    }

    /**
     * Creates a new search tag with display name identical to the tag name and tokenize the result.
     * 
     * @param tag the search tag
     * @param tokenizer the tokenizer for the search
     * @param priority the priority
     * @param includeInTextSearch if true, then include the search tag in text search else only in
     *            field search
     */
    public SearchTag( @Nonnull String tag, @Nonnull SearchTokenizer tokenizer, int priority,
                      boolean includeInTextSearch )
    {
        this( tag, tokenizer, priority, tag, includeInTextSearch );
    }

    /**
     * Creates a new search tag.
     * 
     * @param tag the search tag
     * @param tokenizer the tokenizer for the search
     * @param priority the priority
     * @param displayName the display name
     * @param includeInTextSearch if true, then include the search tag in text search else only in
     *            field search
     */
    public SearchTag( @Nonnull String tag, @Nonnull SearchTokenizer tokenizer, int priority,
                      @Nonnull String displayName, boolean includeInTextSearch )
    {
        // These constructors always use SearchDataType.String, so a null tokenizer here fails the
        // check below.
        this( tag, SearchDataType.String, tokenizer, priority, displayName, includeInTextSearch );
    }

    /**
     * Creates a new search tag without text tokenizer.
     * 
     * @param tag the search tag
     * @param dataType the data type for this tag
     * @param priority the priority
     * @param displayName the display name, never null, use {@link #getTag()} If no display name
     *            exists
     * @param includeInTextSearch if true, then include the search tag in text search else only in
     *            field search
     */
    public SearchTag( @Nonnull String tag, @Nonnull SearchDataType dataType, int priority,
                      @Nonnull String displayName, boolean includeInTextSearch )
    {
        // The tokenizer is null, so passing String, ID or StringMap throws NullPointerException.
        this( tag, dataType, null, priority, displayName, includeInTextSearch );
    }

    /**
     * Creates a new search tag.
     * 
     * @param tag the search tag
     * @param dataType the data type for this tag
     * @param tokenizer the tokenizer for the search, can be null if dataType is not string base
     * @param priority the priority
     * @param displayName the display name
     * @param includeInTextSearch if true, then include the search tag in text search else only in
     *            field search
     */
    public SearchTag( @Nonnull String tag, @Nonnull SearchDataType dataType, SearchTokenizer tokenizer, int priority,
                      @Nonnull String displayName, boolean includeInTextSearch )
    {
        this.tagName = tag;
        this.displayName = displayName;
        this.priority = priority;
        this.includeInTextSearch = includeInTextSearch;
        this.tokenizer = tokenizer;
        this.dataType = dataType;
        // String, ID and StringMap need a tokenizer. Other data types accept null, and
        // getTokenizer() then returns null.
        switch( dataType )
        {
            case String:
            case ID:
            case StringMap:
                // string base types need a tokenizer for correct search
                Objects.requireNonNull( tokenizer, "tokenizer can't be null" );
                break;
            default:
                break;
        }
    }

    /**
     * Get the tag
     *
     * @return tag the search tag
     */
    @Nonnull
    public final String getTag()
    {
        return tagName;
    }

    /**
     * Get tokenizer to extract terms from the data in this tag
     * 
     * @return SearchTokenizer
     */
    public final SearchTokenizer getTokenizer()
    {
        return tokenizer;
    }

    /**
     * @return the data type of this tag. If not specified, {@link SearchDataType#String} is used.
     */
    @Nonnull
    public final SearchDataType getDataType()
    {
        return dataType;
    }

    /**
     * In case the {@link #getDataType()} is based on {@link SearchDataType#IntegerMap} or
     * {@link SearchDataType#StringMap} the result must be overwritten to return a map of all
     * possible string and string representation for them. <br>
     * The string representation is the user frindly display value.
     * 
     * @return a map with all possible values as key object types and the string representation of
     *         this value.
     */
    @Nonnull
    public Map<? extends Comparable<?>, String> getMapData()
    {
        // Raw empty map. Subclasses with IntegerMap or StringMap data must override this, or
        // display values come out empty.
        return Collections.EMPTY_MAP;
    }

    /**
     * @return Priority/Weight assigned to this tag
     */
    public int getPriority()
    {
        return priority;
    }

    /**
     * @return the name of this tag to display
     */
    @Nonnull
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Translates the current value stored at {@link SearchDataInfo#get(SearchTag)} to a display value.
     * 
     * @param value a value stored at {@link SearchDataInfo#get(SearchTag)}.
     * @return a human readbale representation.
     */
    @Nonnull
    public String getDisplayValue( Object value )
    {
        // Null always yields "", whatever the data type.
        if( value == null )
        {
            return "";
        }
        switch( dataType )
        {
            case StringMap:
                Map<? extends Comparable<?>, String> mapData = getMapData();
                // The value is split into tokens, and each token is looked up in the map data.
                // Tokens without an entry are dropped. For example, tokens "a" and "b" with only
                // "a" to "Alpha" mapped give "Alpha".
                return tokenizer.tokens( value, 1 )
                                .stream()
                                .map( (k) -> mapData.get( k ) )
                                .filter( Objects::nonNull )
                                .collect( Collectors.joining( ", " ) );
            case IntegerMap:
                // The value itself is the map key, and a missing key gives "".
                return getMapData().getOrDefault( value, "" );
            default:
                return value.toString();
        }
    }

    /**
     * @return true, if the tag is included in text search.
     */
    public boolean isIncludeInTextSearch()
    {
        return includeInTextSearch;
    }

    /**
     * Searchtags are equal if their {@link #getTag} tagName is equal.
     * 
     * @param obj the object to compare with
     * @return true if the obj is an SearchTag instance and the tagname is equal to hers
     */
    @Override
    public boolean equals( Object obj )
    {
        // Only the tag name counts. Display name, priority, data type and subclass are ignored, so
        // tags that differ in these compare equal.
        if( !(obj instanceof SearchTag) )
        {
            return false;
        }
        return this.tagName.equals( ((SearchTag)obj).tagName );
    }

    @Override
    public int hashCode()
    {
        // Hashes the tag name alone, matching equals.
        return tagName.hashCode();
    }
}
