/*
 * Tests IndexSearchEngine with its index in memory over the four TestDataCache sample entries. The
 * engine helper adds the name, size and status tags and then calls setData; find runs a
 * single-condition SearchCommand and collects the hit ids into a sorted set. The tests cover
 * operators, And and Or expressions, filters, priorities, boosts, result limits, and replacing a
 * search with the same SearchID. They also cover live cache changes, suggestions, browsing
 * iterators, rebuilding, and errors from bad arguments or state.
 */
package com.inet.search.index;

import static com.inet.search.command.SearchCondition.SearchTermOperator.*;
import static com.inet.search.index.TestDataCache.NAME;
import static com.inet.search.index.TestDataCache.SIZE;
import static com.inet.search.index.TestDataCache.STATUS;
import static org.junit.jupiter.api.Assertions.*;

import com.inet.search.SearchResult;
import com.inet.search.SearchDataType;
import com.inet.search.SearchResultEntry;
import com.inet.search.SearchTag;
import com.inet.search.SuggestedValue;
import com.inet.search.command.AndSearchExpression;
import com.inet.search.command.OrSearchExpression;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.SearchCondition;
import com.inet.search.command.SearchCondition.SearchTermOperator;
import com.inet.search.command.SearchID;
import com.inet.search.command.TokenMatcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The jobs of the in-memory search engine.
 */
public class IndexSearchEngineTest
{
    static IndexSearchEngine<String> engine( TestDataCache cache ) throws IOException
    {
        IndexSearchEngine<String> engine = new IndexSearchEngine<>();
        engine.addTag( NAME );
        engine.addTag( SIZE );
        engine.addTag( STATUS );
        engine.setData( cache );
        return engine;
    }

    static SearchCondition cond( String field, SearchTermOperator op, Comparable<?> value )
    {
        return new SearchCondition( field, op, value );
    }

    static Set<String> ids( SearchResult<String> result )
    {
        return result.getEntries().stream().map( SearchResultEntry::getId ).collect( Collectors.toCollection( TreeSet::new ) );
    }

    /**
     * Returns a TreeSet, so the comparison ignores hit order; order keeps the engine's order for
     * the ranking tests.
     */
    static Set<String> find( IndexSearchEngine<String> engine, String field, SearchTermOperator op, Comparable<?> value )
    {
        return ids( engine.search( new SearchCommand( field, op, value ) ) );
    }

    static List<String> order( SearchResult<String> result )
    {
        return result.getEntries().stream().map( SearchResultEntry::getId ).collect( Collectors.toList() );
    }

    @Test
    public void searchesInMemory() throws IOException
    {
        IndexSearchEngine<String> engine = engine( TestDataCache.sample() );
        // Matching is not case-sensitive: "Report" finds "Alpha Report" and "Beta report IT".
        assertEquals( Set.of( "1", "2" ), find( engine, "name", Equals, "Report" ) );
        assertEquals( Set.of( "1", "4" ), find( engine, "name", StartsWith, "alpha" ) );
        assertEquals( Set.of( "3" ), find( engine, "name", Contains, "amm" ) );
        assertEquals( Set.of( "3", "4" ), find( engine, "size", GT, 20 ) );
        // The string "20" is compared as the number 20 on the Integer tag, so 20, 30 and 40 match.
        assertEquals( Set.of( "2", "3", "4" ), find( engine, "size", GE, "20" ) );
        assertEquals( Set.of( "1" ), find( engine, "size", LT, 20 ) );
        assertEquals( Set.of( "1", "2" ), find( engine, "size", LE, 20 ) );
        // KeyEquals compares against the map key "o", while Equals below matches a word of the
        // display text "Waiting on Customer".
        assertEquals( Set.of( "1", "4" ), find( engine, "status", KeyEquals, "o" ) );
        assertEquals( Set.of( "3" ), find( engine, "status", Equals, "customer" ) );
        // a term without a field: every text search tag, also the map tag's text and a two letter word
        assertEquals( Set.of( "2" ), find( engine, null, Equals, "closed" ) );
        assertEquals( Set.of( "2" ), find( engine, null, Equals, "IT" ) );

        AndSearchExpression and = new AndSearchExpression();
        and.add( cond( "name", StartsWith, "alpha" ) );
        and.add( cond( "status", KeyEquals, "o" ) );
        assertEquals( Set.of( "1", "4" ), ids( engine.search( new SearchCommand( and ) ) ) );
        // Adding size > 10 drops id 1, whose size is exactly 10.
        and.add( cond( "size", GT, 10 ) );
        assertEquals( Set.of( "4" ), ids( engine.search( new SearchCommand( and ) ) ) );

        OrSearchExpression or = new OrSearchExpression();
        or.add( cond( "name", Equals, "gamma" ) );
        or.add( cond( "size", Equals, 10 ) );
        SearchCommand command = new SearchCommand( or );
        assertEquals( Set.of( "1", "3" ), ids( engine.search( command ) ) );
        // The filter runs after the Or and removes id 1 from the two hits.
        command.addFilter( (Predicate<String>)id -> !id.equals( "1" ) );
        assertEquals( Set.of( "3" ), ids( engine.search( command ) ) );
    }

    @Test
    public void ordersByPrioritiesAndBoostsAndLimits() throws IOException
    {
        IndexSearchEngine<String> engine = engine( TestDataCache.sample() );
        OrSearchExpression or = new OrSearchExpression();
        or.add( cond( "name", Equals, "gamma" ) );
        or.add( cond( "status", KeyEquals, "o" ) );
        // The map weights tags. With status at 5, ids 1 and 4, matched by status, rank before id
        // 3, matched only by name "gamma"; with name at 5, id 3 comes first.
        List<String> order = order( engine.search( new SearchCommand( or, Map.of( "status", 5, "name", 1 ) ) ) );
        assertEquals( "3", order.get( 2 ) );
        order = order( engine.search( new SearchCommand( or, Map.of( "status", 1, "name", 5 ) ) ) );
        assertEquals( "3", order.get( 0 ) );

        // boosting only reorders
        SearchCommand command = new SearchCommand( "size", GE, 0 );
        // The boost condition matches only id 2; it moves id 2 to the front without removing the
        // other three hits.
        command.addBoostingExpression( cond( "name", Equals, "beta" ) );
        SearchResult<String> result = engine.search( command );
        assertEquals( 4, result.getEntries().size() );
        assertEquals( "2", order( result ).get( 0 ) );
        assertFalse( result.isPartialResult() );

        // Four hits with a limit of two return two entries and are marked as partial.
        command.setResultLimit( 2 );
        result = engine.search( command );
        assertEquals( 2, result.getEntries().size() );
        assertTrue( result.isPartialResult() );
        // two hits, each matched twice, fill the limit of two
        or = new OrSearchExpression();
        or.add( cond( "name", StartsWith, "alpha" ) );
        or.add( cond( "status", KeyEquals, "o" ) );
        command = new SearchCommand( or );
        command.setResultLimit( 2 );
        result = engine.search( command );
        assertEquals( 2, result.getEntries().size() );
        assertFalse( result.isPartialResult() );
    }

    @Test
    public void olderSearchWithSameIdEndsEmpty() throws IOException
    {
        IndexSearchEngine<String> engine = engine( TestDataCache.sample() );
        SearchCommand older = new SearchCommand( "name", StartsWith, "a" );
        older.setID( new SearchID( "user1", 1 ) );
        SearchCommand other = new SearchCommand( "name", StartsWith, "a" );
        other.setID( new SearchID( "user2", 1 ) );
        List<SearchResult<String>> results = new ArrayList<>();
        SearchCommand newer = new SearchCommand( "name", StartsWith, "a" );
        newer.setID( new SearchID( "user1", 2 ) );
        // the older and the other search come while the newer one still runs
        newer.addFilter( (Predicate<String>)id -> results.size() > 0 || results.add( engine.search( older ) )
            && results.add( engine.search( other ) ) );

        // "a" is the start of "alpha" and "alphabet", so ids 1 and 4 match.
        assertEquals( 2, engine.search( newer ).getEntries().size() );
        // The older search from "user1" has number 1, below the running search's number 2, so it
        // ends empty and partial; the search from "user2" is not affected.
        assertTrue( results.get( 0 ).getEntries().isEmpty() );
        assertTrue( results.get( 0 ).isPartialResult() );
        assertEquals( 2, results.get( 1 ).getEntries().size() );
    }

    @Test
    public void liveChangesReachTheIndex() throws IOException
    {
        // While the first indexing reads id 1, this cache adds entry 9; the test expects the
        // engine to index it as well.
        TestDataCache cache = new TestDataCache()
        {
            @Override
            public Map<String, Object> getCacheEntry( String id )
            {
                if( id.equals( "1" ) && !entries.containsKey( "9" ) )
                {
                    // a change while the first indexing runs
                    put( "9", "Late entry", 90, "c" );
                }
                return super.getCacheEntry( id );
            }
        };
        cache.put( "1", "Alpha Report", 10, "o" );
        cache.put( "2", "Beta", 20, "c" );
        IndexSearchEngine<String> engine = engine( cache );
        assertEquals( Set.of( "9" ), find( engine, "name", Equals, "late" ) );

        cache.put( "5", "Delta", 50, "w" );
        assertEquals( Set.of( "5" ), find( engine, "name", Equals, "delta" ) );
        cache.put( "1", "Omega Report", 15, "c" );
        // Changing id 1 removes its old word "alpha" from the index and adds "omega" and size 15.
        assertEquals( Set.of(), find( engine, "name", Equals, "alpha" ) );
        assertEquals( Set.of( "1" ), find( engine, "name", Equals, "omega" ) );
        assertEquals( Set.of( "1" ), find( engine, "name", Equals, "report" ) );
        assertEquals( Set.of( "1" ), find( engine, "size", Equals, 15 ) );
        cache.remove( "2" );
        assertEquals( Set.of(), find( engine, "name", Equals, "beta" ) );
        // Id 2 is gone, and id 1 now has status "c", so "c" finds ids 1 and 9.
        assertEquals( Set.of( "1", "9" ), find( engine, "status", KeyEquals, "c" ) );
    }

    @Test
    public void suggestions() throws IOException
    {
        IndexSearchEngine<String> engine = engine( TestDataCache.sample() );
        engine.addTokenMatcher( new TokenMatcher( "mine", true, cond( "name", Equals, "x" ) ) );
        // "Status:op" is a field label with a value prefix, so only values of that tag are
        // offered.
        assertEquals( List.of( "value:Open" ), keys( engine.getSuggestedValues( "Status:op", 10, null ) ) );
        // Only the last word "st" is completed, and it matches the field label "Status".
        assertEquals( List.of( "field:Status:" ), keys( engine.getSuggestedValues( "x st", 10, null ) ) );
        // Token matcher names are offered as fields, as with "mine" added above.
        assertEquals( List.of( "field:mine:" ), keys( engine.getSuggestedValues( "mi", 10, null ) ) );
        // the values of the tag with the higher priority come first
        assertEquals( List.of( "value:alpha", "value:alphabet" ), keys( engine.getSuggestedValues( "al", 10, null ) ) );
        assertEquals( List.of( "value:Closed" ), keys( engine.getSuggestedValues( "clo", 10, null ) ) );
        // An empty prefix with a limit of 4 lists fields first, in the order name, Status, mine,
        // and fills the last place with a value.
        assertEquals( List.of( "field:name:", "field:Status:", "field:mine:", "value:alpha" ),
                      keys( engine.getSuggestedValues( "", 4, null ) ) );
        // With a tag set given, values come from NAME only.
        assertEquals( List.of( "value:gamma" ), keys( engine.getSuggestedValues( "g", 10, Set.of( NAME ) ) ) );
        assertEquals( List.of( "value:alpha", "value:alphabet" ), keys( engine.getSuggestedValues( "Name:Alp", 10, null ) ) );
        // numbers, after a colon and as a plain word
        IndexSearchEngine<String> ages = new IndexSearchEngine<>();
        // Size as an Integer tag labeled "Age"; "age:20" shows that the label is matched without
        // regard to case.
        ages.addTag( new SearchTag( "size", SearchDataType.Integer, 5, "Age", true ) );
        ages.setData( TestDataCache.sample() );
        assertEquals( List.of( "value:20" ), keys( ages.getSuggestedValues( "age:20", 10, null ) ) );
        // "Age:" with no value lists the numbers in order up to the limit of 3.
        assertEquals( List.of( "value:10", "value:20", "value:30" ), keys( ages.getSuggestedValues( "Age:", 3, null ) ) );
        assertEquals( List.of( "value:30" ), keys( ages.getSuggestedValues( "30", 10, null ) ) );

        assertEquals( List.of( "Status" ), engine.getSuggestedTags( "x st", null ) );
        // The "mx" matcher also starts with "m" but was created with false, and it is left out of
        // the suggestions.
        assertEquals( List.of( "mine", "more" ),
                      engine.getSuggestedTags( "m", List.of( new TokenMatcher( "more", true, cond( "name", Equals, "x" ) ), new TokenMatcher( "mx", false, cond( "name", Equals, "x" ) ) ) ) );
        // Text ending in a space starts a new empty word, which suggests no tags.
        assertEquals( List.of(), engine.getSuggestedTags( "x ", null ) );
    }

    static List<String> keys( List<SuggestedValue> values )
    {
        return values.stream().map( SuggestedValue::getKey ).collect( Collectors.toList() );
    }

    /**
     * Drains the iterator into a list so that order and count can be compared.
     */
    static <T> List<T> list( Iterator<T> it )
    {
        List<T> list = new ArrayList<>();
        it.forEachRemaining( list::add );
        return list;
    }

    @Test
    public void browsing() throws IOException
    {
        IndexSearchEngine<String> engine = engine( TestDataCache.sample() );
        assertEquals( Integer.valueOf( 10 ), engine.getMinToken( SIZE ) );
        assertEquals( Integer.valueOf( 40 ), engine.getMaxToken( SIZE ) );
        assertEquals( "alpha", engine.getMinToken( NAME ) );
        // Value iterators run from low to high with true and from high to low with false; the id
        // iterators follow the same order by size.
        assertEquals( List.of( 10, 20, 30, 40 ), list( engine.createValuesIterator( SIZE, true ) ) );
        assertEquals( List.of( 40, 30, 20, 10 ), list( engine.createValuesIterator( SIZE, false ) ) );
        assertEquals( List.of( "1", "2", "3", "4" ), list( engine.createIdsIterator( SIZE, true ) ) );
        assertEquals( List.of( "4", "3", "2", "1" ), list( engine.createIdsIterator( SIZE, false ) ) );
        // alpha, alphabet, beta, gamma, it, report, soup
        assertEquals( 7, engine.getIndexCount( NAME ) );
        assertEquals( List.of( "alpha", "alphabet" ), list( engine.createDisplayValuesIterator( NAME, "alp" ) ) );
        assertEquals( List.of( "Closed" ), list( engine.createDisplayValuesIterator( STATUS, "c" ) ) );
        assertEquals( List.of( 20 ), list( engine.createDisplayValuesIterator( SIZE, "20" ) ) );
        // An empty prefix lists every size, while "x", which is not a number, lists none.
        assertEquals( List.of( 10, 20, 30, 40 ), list( engine.createDisplayValuesIterator( SIZE, "" ) ) );
        assertEquals( List.of(), list( engine.createDisplayValuesIterator( SIZE, "x" ) ) );
    }

    @Test
    public void reIndexRebuildsFromTheCache() throws Exception
    {
        TestDataCache cache = TestDataCache.sample();
        IndexSearchEngine<String> engine = engine( cache );
        // changed without telling the listeners
        cache.entries.get( "3" ).put( "name", "Kappa" );
        // reIndex runs the rebuild in the calling thread, so the changed name can be found at once
        // and no rebuild is left running.
        engine.reIndex();
        assertEquals( Set.of( "3" ), find( engine, "name", Equals, "kappa" ) );
        assertFalse( engine.isReindexRunning() );

        cache.entries.get( "3" ).put( "name", "Lambda" );
        // reIndexAsync answers true here because a rebuild is started; the loop waits for it to
        // end.
        assertTrue( engine.reIndexAsync() );
        while( engine.isReindexRunning() )
        {
            Thread.sleep( 10 );
        }
        // Once no rebuild is running, getRunningIndexCount answers -1.
        assertEquals( -1, engine.getRunningIndexCount() );
        assertEquals( Set.of( "3" ), find( engine, "name", Equals, "lambda" ) );
        // changes after the rebuild still reach the index
        cache.put( "6", "Sigma", 60, "o" );
        assertEquals( Set.of( "6" ), find( engine, "name", Equals, "sigma" ) );
    }

    @Test
    public void argumentAndStateErrors() throws IOException
    {
        IndexSearchEngine<String> engine = new IndexSearchEngine<>();
        engine.addTag( NAME );
        // Before setData, getTags and getSuggestedValues throw IllegalStateException; after it,
        // addTag and a second setData throw.
        assertThrows( IllegalStateException.class, () -> engine.getTags() );
        assertThrows( IllegalStateException.class, () -> engine.getSuggestedValues( "a", 5, null ) );
        engine.setData( TestDataCache.sample() );
        assertThrows( IllegalStateException.class, () -> engine.addTag( SIZE ) );
        assertThrows( IllegalStateException.class, () -> engine.setData( new TestDataCache() ) );
        // A blank value without a field is rejected, while an empty value on a named tag is
        // accepted and finds every entry.
        assertThrows( IllegalArgumentException.class, () -> engine.search( new SearchCommand( null, Equals, " " ) ) );
        // an empty value finds all entries with the tag
        assertEquals( 4, engine.search( new SearchCommand( "name", Equals, "" ) ).getEntries().size() );
        assertEquals( Set.of(), find( engine, "unknown", Equals, "alpha" ) );
        // a map tag with number keys and a word as the key
        IndexSearchEngine<String> levels = new IndexSearchEngine<>();
        // An IntegerMap tag takes numeric keys; "10" finds id 1, and "ten" finds nothing instead
        // of failing.
        levels.addTag( new SearchTag( "size", SearchDataType.IntegerMap, 5, "Level", false ) );
        levels.setData( TestDataCache.sample() );
        assertEquals( Set.of( "1" ), find( levels, "size", KeyEquals, "10" ) );
        assertEquals( Set.of(), find( levels, "size", KeyEquals, "ten" ) );
    }
}
