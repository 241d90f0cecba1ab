package com.inet.search.index;

import com.inet.search.SearchDataType;
import com.inet.search.SearchTag;
import com.inet.search.command.SearchCondition;
import com.inet.search.tokenizers.SearchTokenizer;
import com.inet.search.tokenizers.TextSearchTokenizer;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;

/**
 * Base class for index implementations.<br>
 */
abstract class AbstractSearchIndex<ID>
{
    private final SearchTag tag;

    /**
     * We keep already calculated tokens index of map tags with a weak reference to automatically free them.
     */
    private final static Map<Map<? extends Object, String>, LeafNode> tokenIndexCache = new WeakHashMap<>();

    AbstractSearchIndex( SearchTag tag )
    {
        this.tag = tag;
    }

    /**
     * returns true if the index needs rebuilt
     *
     * @return true if index needs to be rebuilt or does not exist yet
     */
    abstract boolean needsRebuild();

    String getTag()
    {
        return tag.getTag();
    }

    @Nonnull
    SearchDataType getDataType()
    {
        return tag.getDataType();
    }

    /**
     * Returns an index of all tokens of the map tag values. The index is calculated once and cached.
     *
     * @return all tokens
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    IndexNode getTokenIndex()
    {
        // The cache is static and shared by all indexes, so lookups and fills are serialized on
        // it.
        synchronized( tokenIndexCache )
        {
            Map<? extends Object, String> mapEntries = tag.getMapData();
            // WeakHashMap finds entries by the map's equals, so maps with equal content share one
            // token index. The entry goes away once the map instance used as its key is no longer
            // referenced.
            LeafNode tokenIndex = tokenIndexCache.get(mapEntries);
            if( tokenIndex == null )
            {
                SearchTokenizer tokenizer = new TextSearchTokenizer();
                tokenIndex = new LeafNode();
                for( Map.Entry<?, ?> entry : mapEntries.entrySet() )
                {
                    // Map keys become the ids of the token index, so a token search returns the
                    // keys whose value contains that token.
                    Comparable mapKey = (Comparable)entry.getKey();

                    for( String token : tokenizer.tokens(entry.getValue(), 3) )
                    {
                        // Empty tokens are never inserted.
                        if( token.length() > 0 )
                        {
                            tokenIndex.insert(mapKey, normalize(token));
                        }
                    }
                }
                tokenIndexCache.put(mapEntries, tokenIndex);
            }
            return tokenIndex;
        }
    }

    @SuppressWarnings("rawtypes")
    @Nonnull
    private Comparable toIndexValue( String value )
    {
        // ID and StringMap tokens keep their case and length. All other tokens are normalized.
        switch( tag.getDataType() )
        {
            case ID:
            case StringMap:
                return value;
            default:
                return normalize(value);
        }
    }

    @Nonnull
    private Comparable normalize( String value )
    {
        // keys are limited to 100 chars
        if( value.length() > IndexSearchEngine.MAX_TOKEN_SIZE )
        {
            value = value.substring(0, IndexSearchEngine.MAX_TOKEN_SIZE);
        }
        return value.toLowerCase();
    }

    /**
     * Adds the value for the given id to the index.
     *
     * @param id    the key
     * @param value the value to add
     */
    @SuppressWarnings("unchecked")
    void addObject( ID id, Object value )
    {
        // Null values are never indexed, so update treats a null side as nothing stored.
        if( value == null )
        {
            return;
        }
        switch( tag.getDataType() )
        {
            case ID:
            case StringMap:
            case String:
                // Text types index each token separately. Other types are indexed as one value,
                // which must be Comparable and fit the index data type.
                for( String token : tag.getTokenizer().tokens(value, 3) )
                {
                    if( token.length() > 0 )
                    {
                        insert(id, toIndexValue(token));
                    }
                }
                break;
            default:
                insert(id, (Comparable<?>)value);
                break;

        }
    }

    /**
     * Update the given id from old value to new value in the index.
     * 
     * @param id id to update
     * @param oldValue the old value that is exchanged
     * @param newValue the new value
     */
    @SuppressWarnings("unchecked")
    void update( ID id, Object oldValue, Object newValue )
    {
        // Equal values, including both being null, change nothing.
        if( Objects.equals(oldValue, newValue) )
        {
            return; // no changes
        }
        if( oldValue == null )
        {
            addObject(id, newValue);
            return;
        }
        if( newValue == null )
        {
            removeObject(id, oldValue);
            return;
        }
        switch( tag.getDataType() )
        {
            case ID:
            case StringMap:
            case String:
                // Only the difference is applied. With old tokens {a, b} and new tokens {b, c}, a
                // is removed, c is inserted, and b stays untouched.
                Set<String> oldTokens = tag.getTokenizer().tokens(oldValue, 3);
                Set<String> newTokens = newValue == null ? Collections.emptySet() : tag.getTokenizer().tokens(newValue, 3);
                // remove old
                for( String token : oldTokens )
                {
                    if( !newTokens.contains(token) )
                    {
                        remove(id, toIndexValue(token));
                    }
                }
                // add new
                for( String token : newTokens )
                {
                    if( !oldTokens.contains(token) && token.length() > 0 )
                    {
                        insert(id, toIndexValue(token));
                    }
                }
                break;
            default:
                // Non-text values are replaced by removing the old key before inserting the new
                // one.
                remove(id, (Comparable<?>)oldValue);
                insert(id, (Comparable<?>)newValue);
                break;

        }
    }

    /**
     * Insert the id with the given key value.
     * <p>
     * Note that the value needs to fit the SearchDataType of the index. So primitive map values needs to be converted
     * into the correct one.
     * 
     * @param id of the value
     * @param value for the key
     */
    abstract void insert( ID id, @Nonnull Comparable<?> value );

    /**
     * Remove the given id for the given key value
     * <p>
     * Note that the value needs to fit the SearchDataType of the index. So primitive map values needs to be converted
     * into the correct one.
     * 
     * @param id of the value
     * @param value for the key
     */
    abstract void remove( ID id, @Nonnull Comparable<?> value );

    /**
     * Search in the tags index with the given operator.
     * 
     * @param value the value to search for
     * @param operator the operator to use
     * @param transaction the transaction to use
     */
    abstract void search( @Nonnull Comparable<?> value, SearchCondition.SearchTermOperator operator,
                          IndexTransaction<ID> transaction );

    /**
     * Collects all elements in the index.
     * 
     * @param trans the transaction to collect the elements inside
     */
    abstract void collectAll( IndexTransaction<ID> trans );

    /**
     * Remove the value from the index.
     *
     * @param id    the key
     * @param value the value to remove
     */
    @SuppressWarnings("unchecked")
    void removeObject( ID id, Object value )
    {
        if( value == null )
        {
            return;
        }
        // This tokenizes the same way as addObject, so the same keys that were inserted are
        // removed.
        switch( tag.getDataType() )
        {
            case ID:
            case StringMap:
            case String:
                for( String token : tag.getTokenizer().tokens(value, 3) )
                {
                    if( token.length() > 0 )
                    {
                        remove(id, toIndexValue(token));
                    }
                }
                break;
            default:
                remove(id, (Comparable<?>)value);
                break;

        }
    }

    /**
     * Marks the index as valid and stores its state.
     */
    abstract void flush();

    /**
     * Gets the key of the first index entry.
     * 
     * @return the first key
     */
    abstract Object first();

    /**
     * Gets the key of the last index entry.
     * 
     * @return the last key
     */
    abstract Object last();

    /**
     * Iterate the index with the given parameters.
     * 
     * @param ascending if true then iterate the index ascending, otherwise descending
     * @param valuesOnly true to iterate the indexed values, false to iterate the ids stored under them
     * @param start the start value
     * @return the ordered iterator.
     */
    @Nonnull
    abstract Iterator<Object> iterate( boolean ascending, boolean valuesOnly, Comparable<?> start );
}
