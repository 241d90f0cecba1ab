/*
 * Tests IndexSearchEngine with its index stored in files under a folder. The engine helper adds
 * the three TestDataCache tags and indexes a cache. A second engine on the same folder is then
 * opened with an empty cache, so any hits it returns must come from the files.
 * FileSearchIndex.flushAll is called before each check of the files. The tests cover reopening,
 * the .needReindex marker written when the key changes, delayed writes under the persistence
 * folder, and many node splits.
 */
package com.inet.search.index;

import static com.inet.search.command.SearchCondition.SearchTermOperator.*;
import static com.inet.search.index.IndexSearchEngineTest.find;
import static com.inet.search.index.TestDataCache.NAME;
import static com.inet.search.index.TestDataCache.SIZE;
import static com.inet.search.index.TestDataCache.STATUS;
import static org.junit.jupiter.api.Assertions.*;

import com.inet.persistence.Persistence;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the search engine with its index in files.
 */
public class FileIndexTest
{
    @TempDir
    Path temp;

    /**
     * Adds the tags before setData, which is the order IndexSearchEngineTest shows is enforced;
     * setData then indexes the cache into the folder.
     */
    static IndexSearchEngine<String> engine( Path dir, String key, TestDataCache cache ) throws IOException
    {
        IndexSearchEngine<String> engine = new IndexSearchEngine<>( dir, key, String.class );
        engine.addTag( NAME );
        engine.addTag( SIZE );
        engine.addTag( STATUS );
        engine.setData( cache );
        return engine;
    }

    @Test
    public void reopensWithoutIndexingAgain() throws IOException
    {
        Path dir = temp.resolve( "realm" );
        engine( dir, "k1", TestDataCache.sample() );
        // Forces pending index data to disk so that the file checks and the reopened engine see
        // it.
        FileSearchIndex.flushAll();
        assertTrue( Files.exists( dir.resolve( "name" ).resolve( "0.idx" ) ) );

        // an empty cache: all hits come from the files
        IndexSearchEngine<String> reopened = engine( dir, "k1", new TestDataCache() );
        assertEquals( Set.of( "1", "2" ), find( reopened, "name", Equals, "report" ) );
        assertEquals( Set.of( "3", "4" ), find( reopened, "size", GT, 20 ) );
        assertEquals( Set.of( "2" ), find( reopened, null, Equals, "closed" ) );

        // Opening the same folder with key "k2" instead of "k1" leaves a .needReindex marker in
        // the folder.
        new IndexSearchEngine<>( dir, "k2", String.class );
        assertTrue( Files.exists( dir.resolve( ".needReindex" ) ) );
    }

    @Test
    public void reIndexReplacesTheFolder() throws Exception
    {
        Path dir = temp.resolve( "realm" );
        engine( dir, "k1", TestDataCache.sample() );
        FileSearchIndex.flushAll();
        new IndexSearchEngine<>( dir, "k2", String.class );
        TestDataCache cache = TestDataCache.sample();
        // Changes the entry map directly, so no listener is told; only the rebuild can pick up
        // "Kappa".
        cache.entries.get( "3" ).put( "name", "Kappa" );
        // the marker starts a rebuild on setData
        IndexSearchEngine<String> engine = engine( dir, "k2", cache );
        // The rebuild runs in the background; poll until it ends before checking the folder.
        while( engine.isReindexRunning() )
        {
            Thread.sleep( 10 );
        }
        FileSearchIndex.flushAll();
        assertFalse( Files.exists( dir.resolve( ".needReindex" ) ) );
        // After the rebuild, neither the marker nor the "realm_copy" folder next to "realm"
        // remains.
        assertFalse( Files.exists( temp.resolve( "realm_copy" ) ) );
        assertEquals( Set.of( "3" ), find( engine, "name", Equals, "kappa" ) );
        // A change after the rebuild goes through the cache listener and must reach the rebuilt
        // files too.
        cache.put( "7", "Zeta", 70, "c" );
        FileSearchIndex.flushAll();
        IndexSearchEngine<String> reopened = engine( dir, "k2", new TestDataCache() );
        assertEquals( Set.of( "3" ), find( reopened, "name", Equals, "kappa" ) );
        assertEquals( Set.of( "7" ), find( reopened, "name", Equals, "zeta" ) );
    }

    @Test
    public void writesDelayedUnderThePersistenceFolder() throws Exception
    {
        System.setProperty( Persistence.FOLDER_PROPERTY, temp.toString() );
        // This constructor takes a name instead of a path and places the index under <persistence
        // folder>/index/delayed; with false, the file is written after a delay rather than at
        // once.
        IndexSearchEngine<String> engine = new IndexSearchEngine<>( "delayed", "k", false, String.class );
        engine.addTag( NAME );
        engine.setData( TestDataCache.sample() );
        Path file = temp.resolve( "index" ).resolve( "delayed" ).resolve( "name" ).resolve( "0.idx" );
        // The file must not exist right after setData; it may take up to 150 × 100 ms, 15 seconds,
        // to appear.
        assertFalse( Files.exists( file ) );
        for( int i = 0; i < 150 && !Files.exists( file ); i++ )
        {
            Thread.sleep( 100 );
        }
        assertTrue( Files.exists( file ) );
    }

    @Test
    public void splitNodesKeepEveryValue() throws IOException
    {
        Path dir = temp.resolve( "big" );
        TestDataCache cache = new TestDataCache();
        // 600 keys, each with two ids; the second ids come after the nodes were split
        for( int i = 0; i < 1200; i++ )
        {
            // Entry i has size and name number i % 600, so ids idK and id(K+600) share key K for
            // each K from 0 to 599.
            cache.put( "id" + i, "n" + (i % 600), i % 600, "o" );
        }
        engine( dir, "k", cache );
        FileSearchIndex.flushAll();
        IndexSearchEngine<String> engine = engine( dir, "k", new TestDataCache() );
        for( int k = 0; k < 600; k++ )
        {
            assertEquals( Set.of( "id" + k, "id" + (k + 600) ), find( engine, "size", Equals, k ), "key " + k );
            assertEquals( 2, find( engine, "name", Equals, "n" + k ).size() );
            assertEquals( List.of( k ), IndexSearchEngineTest.list( engine.createDisplayValuesIterator( SIZE, String.valueOf( k ) ) ) );
        }
        for( int k = 0; k < 600; k += 3 )
        {
            // Each size below k holds two ids, so LT k finds 2k. For example, k = 3 gives sizes 0,
            // 1 and 2, which is 6 ids; LE adds 2 for 8, GT finds 1200 − 8 = 1192 and GE finds
            // 1194.
            assertEquals( 2 * k, find( engine, "size", LT, k ).size(), "LT " + k );
            assertEquals( 2 * k + 2, find( engine, "size", LE, k ).size(), "LE " + k );
            assertEquals( 1198 - 2 * k, find( engine, "size", GT, k ).size(), "GT " + k );
            assertEquals( 1200 - 2 * k, find( engine, "size", GE, k ).size(), "GE " + k );
        }
        assertEquals( 600, engine.getIndexCount( SIZE ) );
        assertEquals( 1200, IndexSearchEngineTest.list( engine.createIdsIterator( SIZE, false ) ).size() );
        // Names starting with "n1" are n1, n10 to n19 and n100 to n199, which is 111 keys; with
        // two ids each that makes 222.
        assertEquals( 222, find( engine, "name", StartsWith, "n1" ).size() );
    }
}
