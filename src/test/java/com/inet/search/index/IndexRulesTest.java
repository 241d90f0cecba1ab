/*
 * Tests the building blocks under the search engine. IndexTransaction collects ids across
 * committed steps and keeps only ids found in every step; it also has a size limit that refuses
 * entries and marks overflow. LeafNode keeps several ids under one key and writes itself to, and
 * reads itself from, a Bon stream. TextSearchTokenizer splits text in different modes, and a map
 * tag turns stored keys back into display text.
 */
package com.inet.search.index;

import static org.junit.jupiter.api.Assertions.*;

import com.inet.lib.json.Bon;
import com.inet.search.tokenizers.TextSearchTokenizer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The rules that the searches rest on.
 */
public class IndexRulesTest
{
    /**
     * beginSnapshot must come before getSnapshotValues; the ids are gathered into a set, so their
     * order plays no part.
     */
    static Set<String> snapshot( IndexTransaction<String> trans )
    {
        trans.beginSnapshot();
        return trans.getSnapshotValues().stream().map( IndexResultEntry::getId ).collect( Collectors.toSet() );
    }

    @Test
    public void transactionIntersectsAndLimits()
    {
        IndexTransaction<String> trans = new IndexTransaction<>( null );
        trans.addEntry( "A", true, "tag", "a" );
        trans.addEntry( "B", true, "tag", "b" );
        trans.commit();
        // Opens a second step; after it commits, the snapshot holds only "A", the id that both
        // steps contain.
        trans.ensurePending();
        trans.addEntry( "A", false, "tag", "a" );
        trans.addEntry( "C", false, "tag", "c" );
        trans.commit();
        assertEquals( Set.of( "A" ), snapshot( trans ) );

        IndexTransaction<String> limited = new IndexTransaction<>( null );
        // A max size of 1 alone still accepts two entries with no overflow. Only after limited
        // mode is turned on and two steps are taken does the third entry get refused and overflow
        // set.
        limited.setMaxSize( 1 );
        assertTrue( limited.addEntry( "A", true, "tag", "a" ) );
        assertTrue( limited.addEntry( "B", true, "tag", "b" ) );
        assertFalse( limited.isOverflowed() );
        limited.setLimited( true );
        limited.step( true );
        limited.step( true );
        assertFalse( limited.addEntry( "C", true, "tag", "c" ) );
        assertTrue( limited.isOverflowed() );

        IndexTransaction<String> stopped = new IndexTransaction<>( null );
        assertTrue( stopped.addEntry( "A", true, "tag", "a" ) );
        // A max size of 0 set after one entry refuses later entries, and the snapshot comes back
        // empty, without even "A".
        stopped.setMaxSize( 0 );
        assertFalse( stopped.addEntry( "B", true, "tag", "b" ) );
        assertEquals( Set.of(), snapshot( stopped ) );
    }

    @Test
    public void leafKeepsSeveralIdsUnderOneKeyThroughBon() throws IOException
    {
        LeafNode leaf = new LeafNode();
        assertTrue( leaf.insert( 1, "k" ) );
        assertTrue( leaf.insert( 2, "k" ) );
        assertTrue( leaf.insert( 3, "k" ) );
        // Inserting an id that is already under the same key answers false and changes nothing.
        assertFalse( leaf.insert( 3, "k" ) );
        assertTrue( leaf.insert( 4, "m" ) );
        leaf.remove( 2, "k" );

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        leaf.writeTo( new Bon(), out );
        // Reads the bytes back with Integer as the value type and String as the key type.
        LeafNode read = new LeafNode( new Bon(), new ByteArrayInputStream( out.toByteArray() ), Integer.class, String.class );
        // With the second argument false the iterator yields the ids in order 1, 3, 4; with true
        // it yields the keys "k" and "m". getValue(1) answers 4, the value at position 1.
        assertEquals( List.of( 1, 3, 4 ), IndexSearchEngineTest.list( read.iterate( true, false, null ) ) );
        assertEquals( List.of( "k", "m" ), IndexSearchEngineTest.list( read.iterate( true, true, null ) ) );
        assertEquals( Integer.valueOf( 4 ), read.getValue( 1 ) );

        // the last id of a key takes the key with it; an unknown key changes nothing
        assertTrue( read.remove( 1, "k" ) );
        assertTrue( read.remove( 3, "k" ) );
        assertFalse( read.remove( 4, "x" ) );
        assertEquals( 1, read.size() );
        assertEquals( List.of( "m" ), IndexSearchEngineTest.list( read.iterate( true, true, null ) ) );
    }

    @Test
    public void tokenizerModes()
    {
        TextSearchTokenizer tokenizer = new TextSearchTokenizer();
        // Mode 3 yields the hyphenated word and its parts, and mode 1 only whole words; the
        // doubled and leading spaces produce no empty token.
        assertEquals( Set.of( "Foo-bar", "Foo", "bar", "IT" ), tokenizer.tokens( "Foo-bar  IT", 3 ) );
        assertEquals( Set.of( "Foo-bar", "IT" ), tokenizer.tokens( " Foo-bar IT", 1 ) );
        assertEquals( Set.of( "a", "b", "c_1" ), tokenizer.tokens( List.of( "a b", "c_1" ), 1 ) );
        assertEquals( Set.of(), tokenizer.tokens( null, 3 ) );
        // a map tag's value turns back into its keys
        assertEquals( "Open, Waiting on Customer", TestDataCache.STATUS.getDisplayValue( "o x w" ) );
    }
}
