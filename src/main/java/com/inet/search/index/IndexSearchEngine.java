package com.inet.search.index;

import com.inet.annotations.InternalApi;
import com.inet.lib.io.FastBufferedOutputStream;
import com.inet.lib.json.Json;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.LogManager;
import com.inet.persistence.Persistence;
import com.inet.persistence.RecoveryEnabledPersistence;
import com.inet.search.SearchDataCache;
import com.inet.search.SearchResult;
import com.inet.search.SearchTag;
import com.inet.search.SuggestedValue;
import com.inet.search.command.AndSearchExpression;
import com.inet.search.command.OrSearchExpression;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.SearchCondition;
import com.inet.search.command.SearchCondition.SearchTermOperator;
import com.inet.search.command.SearchExpression;
import com.inet.search.command.SearchExpression.Type;
import com.inet.search.command.SearchID;
import com.inet.search.command.TokenMatcher;
import com.inet.shared.utils.WeakValueMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Allows searches in a {@link SearchDataCache}, see {@link #search(SearchCommand)}
 * <p>
 * A IndexSearchEngine is created without a {@link SearchDataCache}, call
 * {@link #setData(SearchDataCache)} if the data are available.<br>
 * Not all method of this class are available until {@link #setData(SearchDataCache)} is called, but this methods will
 * throw a clear IllegalStateException.
 *
 * @param <ID> the id type of the {@link SearchDataCache} inside this data search.
 * @internal this is no public API
 */
@InternalApi
public class IndexSearchEngine<ID> implements SearchTagProvider
{
    static final int MAX_TOKEN_SIZE = 100;

    private static final String FILENAME = "index.data";

    private static final String NEED_REINDEX = ".needReindex";

    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    private final Lock readLock = lock.readLock();

    private final Lock writeLock = lock.writeLock();

    private Map<SearchTag, AbstractSearchIndex<ID>> tagIndexes = new LinkedHashMap<>();

    private Map<String, SearchTag> tagsByName = new LinkedHashMap<>();

    private Set<SearchTag> tags;

    private List<TokenMatcher> tokenMatchers;

    private IndexChangeListener<ID> indexListener = new IndexChangeListener<>(tagIndexes, writeLock);

    private SearchDataCache<ID> dataCache;

    private Path baseDir;

    private String reindexKey;

    private Class<ID> idType;

    private int runningIndexCount = -1;

    private IndexSearchEngine<ID> reindexEngine;

    private WeakValueMap<SearchID, IndexTransaction<ID>> resultCache;

    private Thread reindexThread;

    /**
     * Creates an on empty in-memory index, call {@link #setData(SearchDataCache)} to load the data into the index.
     *
     * @see #setData(SearchDataCache)
     */
    public IndexSearchEngine()
    {
        this( null, null, (Class<ID>)Object.class );
    }

    /**
     * Create the search engine that will store indices in a sub directory of the default directory. The default
     * directory depends on useOriginalInRecoveryMode and {@link Persistence#getPersistenceFolder()}.
     *
     * @param baseDirName the directory name of the data realm for the {@link IndexSearchEngine}. The directory must be
     *            scoped for the access rights for search clients. Example: <code>~user/data</code>. A
     *            <code>null</code> directory will create an in-memory search engine.
     * @param reindexKey the current reindex key. If this is different from the old one, the index will automatically
     *            marked as need to reindex. Note that the "old one" is an concept based on information inside this index
     *            only. The old key need not to be the last reindex key of the application.
     * @param useOriginalInRecoveryMode if true the recoveryfolder will be used if a recovery is detected otherwise the
     *            normal folder is always used.
     * @param idType the type of the id. This is used in cases if no data was added yet to the index and this is used to
     *            get the ID not from a {@link SearchDataCache} but from this parameter.
     */
    public IndexSearchEngine( @Nullable String baseDirName, @Nullable String reindexKey,
                              boolean useOriginalInRecoveryMode, @Nonnull Class<ID> idType )
    {
        this( baseDirName == null ? null
                        : (useOriginalInRecoveryMode ? RecoveryEnabledPersistence.getInstance() : Persistence
                                        .getInstance()).getPersistenceFolder().resolve( "index" )
                                        .resolve( baseDirName ),
              reindexKey, idType );
    }

    /**
     * Create the search engine that will store indices in a given directory. You must use the
     * {@link #setData(SearchDataCache)} method to load the data into the search engine.
     *
     * @see #setData(SearchDataCache)
     * @param baseDir the directory for the data realm of the {@link IndexSearchEngine}. The directory must be scoped for
     *            the access rights for search clients. Example: <code>~user/data</code>. A <code>null</code> directory
     *            will create an in-memory search engine.
     * @param reindexKey the current reindex key. If this is different from the old one, the index will automatically be
     *            marked as in need for reindexing. Note that the "old one" is an concept based on information inside
     *            this index only. The old key need not be the last reindex key of the application.
     * @param idType the type of the id. This is used in cases if no data was added yet to the index and if this is used
     *            to get the ID not from a {@link SearchDataCache} but from this parameter.
     */
    public IndexSearchEngine( @Nullable Path baseDir, @Nullable String reindexKey, @Nonnull Class<ID> idType )
    {
        this.baseDir = baseDir;
        this.reindexKey = reindexKey;
        this.idType = idType;
        if( baseDir != null )
        {
            File dir = baseDir.toFile();
            File file = new File( dir, FILENAME );
            Map<String, Object> map;
            try (FileInputStream in = new FileInputStream( file ))
            {
                map = new Json().fromJson( in, HashMap.class );
            }
            catch( Throwable th )
            {
                map = null;
            }
            try
            {
                boolean store = false;
                boolean reindex = false;
                if( map == null )
                {
                    map = new HashMap<String, Object>();
                    store = true;
                    // The map is freshly created here and still empty, so this check is true
                    // exactly when reindexKey is not null.
                    if( !Objects.equals( reindexKey, map.get( "key" ) ) )
                    {
                        // list() returns null for a missing directory. A missing or empty
                        // directory counts as a fresh index and gets no reindex marker, while
                        // existing files under an unknown key do.
                        String[] files = dir.list();
                        reindex = files != null && files.length > 0;
                    }
                }
                else if( !Objects.equals( reindexKey, map.get( "key" ) ) )
                {
                    store = true;
                    reindex = true;
                }
                if( reindex )
                {
                    File reindexFile = new File( dir, NEED_REINDEX );
                    reindexFile.createNewFile();
                }
                if( store )
                {
                    dir.mkdirs();
                    map.put( "key", reindexKey );
                    try (OutputStream out = new FastBufferedOutputStream( new FileOutputStream( file ) ))
                    {
                        new Json().toJson( map, out );
                    }
                }
            }
            catch( IOException ex )
            {
                LogManager.getApplicationLogger().error( ex );
            }
        }
    }

    /**
     * Call this method to add one {@link SearchTag}. You must add the tags <b>before</b> {@link #setData} is called.
     *
     * @param searchTag the tag to add
     * @throws IOException if the index storage could not be opened
     * @throws IllegalStateException if this method is invoked after {@link #setData} was called
     * @see #setData(SearchDataCache)
     */
    public void addTag( SearchTag searchTag )
        throws IOException, IllegalStateException
    {
        // Tags are fixed once setData has run, because the tag set and the initial indexing are
        // built from tagIndexes at that point.
        if( dataCache != null )
        {
            throw new IllegalStateException( "SearchDataCache already set." );
        }
        final AbstractSearchIndex<ID> index =
            new FileSearchIndex<>( this, baseDir == null ? null : baseDir.toFile(), searchTag );
        // A tag equal to an existing one replaces its index. A different tag with the same name
        // replaces only the name lookup.
        tagIndexes.put( searchTag, index );
        tagsByName.put( searchTag.getTag(), searchTag );
    }

    /**
     * Add a {@link TokenMatcher}. After the matcher is added you can invoked {@link IndexSearchEngine#search} for the
     * token of the matcher.
     */
    public void addTokenMatcher( @Nonnull TokenMatcher matcher )
    {
        if( tokenMatchers == null )
        {
            tokenMatchers = new ArrayList<>();
        }
        tokenMatchers.add( matcher );
    }

    /**
     * Get the current installed token matchers. The result collection cannot be modified, you must use the method
     * {@link #addTokenMatcher(TokenMatcher)}.
     *
     * @return the current token matchers or null if no matcher was registered.
     */
    @Nullable
    public List<TokenMatcher> getTokenMatcher()
    {
        return tokenMatchers == null ? null : Collections.unmodifiableList( tokenMatchers );
    }

    @Override
    @Nullable
    public SearchTag getTag( String tag )
    {
        return tagsByName.get( tag );
    }

    @Override
    @Nonnull
    public Set<SearchTag> getTags()
    {
        if( tags == null )
        {
            throw new IllegalStateException( "SearchDataCache was not set." );
        }
        return tags;
    }

    /**
     * Get suggested values for the given phrase after the last occurrence of a whitespace. Suggestion for
     * {@link TokenMatcher} and for {@link TokenMatcher#isSuggestedTag() isSuggestedTags==true} will lead the output.
     * The {@link SearchTag} are sorted by {@link SearchTag#getPriority() priority}. So higher priorities will lead the
     * output.
     * 
     * @param phrase the input
     * @param maxValues the maximum count of result values.
     * @param tagsToSuggest the {@link SearchTag SearchTags} for suggestions. Note that {@link SearchTag} that have
     *            {@link SearchTag#isIncludeInTextSearch()} == false are never suggested. If <code>null</code> all
     *            {@link SearchTag SearchTags} are used.
     * @return a list of suggestions. Never <code>null</code>, but may be an empty list
     */
    @Nonnull
    public List<SuggestedValue> getSuggestedValues( String phrase, int maxValues,
                                                    @Nullable Set<SearchTag> tagsToSuggest )
    {
        List<SuggestedValue> suggestions = new ArrayList<>();

        // suggest values?
        if( tagsToSuggest == null )
        {
            // Without an explicit tag set this calls getTags, which throws IllegalStateException
            // before setData.
            tagsToSuggest = getTags();
        }
        if( StringFunctions.isEmpty( phrase ) )
        {
            phrase = "";
        }
        // For input like "status:op" (when the text before the colon equals a tag display name, or
        // ends with a space plus that name) the values of that tag are suggested for the prefix
        // "op". Only the first matching tag is used. If it yields nothing, the code falls through
        // to tag suggestions.
        int colonIndex = phrase.lastIndexOf( ':' );
        if( colonIndex >= 0 && !phrase.endsWith( " " ) )
        {
            String tagDisplayName = phrase.substring( 0, colonIndex ).toLowerCase();
            for( SearchTag tag : tagsToSuggest )
            {
                String lowerCaseName = tag.getDisplayName().toLowerCase();
                if( tagDisplayName.equals( lowerCaseName ) || tagDisplayName.endsWith( ' ' + lowerCaseName ) )
                {
                    // is search tag
                    Iterator<?> it = createDisplayValuesIterator( tag, phrase.substring( colonIndex + 1 ).toLowerCase() );
                    while( it.hasNext() )
                    {
                        String val = it.next().toString();
                        suggestions.add( new SuggestedValue( val, false ) );
                        if( suggestions.size() >= maxValues )
                        {
                            return suggestions;
                        }
                    }
                    if( suggestions.size() > 0 )
                    {
                        return suggestions;
                    }
                    break;
                }
            }
        }

        // suggest tag?
        int spaceIndex = phrase.lastIndexOf( ' ' );
        if( spaceIndex >= 0 )
        {
            phrase = phrase.substring( spaceIndex + 1 );
        }

        phrase = phrase.trim().toLowerCase();
        for( SearchTag tag : tagsToSuggest )
        {
            if( tag.isIncludeInTextSearch() )
            {
                String name = tag.getDisplayName();
                if( name.toLowerCase().startsWith( phrase ) )
                {
                    suggestions.add( new SuggestedValue( name, true ) );
                }
            }
        }
        if( tokenMatchers != null )
        {
            for( TokenMatcher tokenMatcher : tokenMatchers )
            {
                if( tokenMatcher.isSuggestedTag() )
                {
                    String name = tokenMatcher.getToken();
                    if( name.toLowerCase().startsWith( phrase ) )
                    {
                        suggestions.add( new SuggestedValue( name, true ) );
                    }
                }
            }
        }
        // Tag and token names are added without a limit check, so the returned list can be longer
        // than maxValues.
        if( suggestions.size() >= maxValues )
        {
            return suggestions;
        }

        // suggest values?
        ArrayList<SearchTag> allTags = new ArrayList<>( tagsToSuggest );
        // higher priorities first
        allTags.sort( ( x, y ) -> -Integer.compare( x.getPriority(), y.getPriority() ) );
        for( SearchTag tag : allTags )
        {
            if( tag.isIncludeInTextSearch() )
            {
                Iterator<?> it = createDisplayValuesIterator( tag, phrase );
                while( it.hasNext() )
                {
                    String val = it.next().toString();
                    suggestions.add( new SuggestedValue( val, false ) );
                    if( suggestions.size() >= maxValues )
                    {
                        return suggestions;
                    }
                }
            }
        }
        return suggestions;
    }

    /**
     * Get the sorted names of the tags and token matchers that start with the last word of the passed search phrase.
     *
     * @param phrase the search phrase
     * @param auxiliaryTokenMatcher tokens that will additionally matched with field names
     * @return a non null suggestion list.
     * @deprecated use {@link #getSuggestedValues}
     */
    @Deprecated
    @Nonnull
    public List<String> getSuggestedTags( @Nonnull String phrase, @Nullable List<TokenMatcher> auxiliaryTokenMatcher )
    {
        List<String> suggestions = new ArrayList<>();
        int spaceIndex = phrase.lastIndexOf( ' ' );
        if( spaceIndex >= 0 )
        {
            phrase = phrase.substring( spaceIndex + 1 );
        }

        phrase = phrase.trim().toLowerCase();
        // An empty last word yields no suggestions here, unlike getSuggestedValues, which lists
        // everything for an empty phrase.
        if( phrase.isEmpty() )
        {
            return suggestions;
        }
        // Reads tagIndexes directly, so this works before setData as well.
        for( SearchTag tag : tagIndexes.keySet() )
        {
            if( tag.isIncludeInTextSearch() )
            {
                String name = tag.getDisplayName();
                if( name.toLowerCase().startsWith( phrase ) )
                {
                    suggestions.add( name );
                }
            }
        }
        addSuggestedTokens( phrase, tokenMatchers, suggestions );
        addSuggestedTokens( phrase, auxiliaryTokenMatcher, suggestions );
        Collections.sort( suggestions );
        return suggestions;
    }

    /**
     * Add suggestions tags (field names) that match with the searchTag
     *
     * @param phrase the search phrase
     * @param tagMatchers the {@link TokenMatcher}s to use
     * @param result the result list to fill
     * @deprecated use {@link #getSuggestedValues}
     */
    @Deprecated
    private void addSuggestedTokens( String phrase, List<TokenMatcher> tagMatchers, List<String> result )
    {
        if( tagMatchers != null )
        {
            for( TokenMatcher matcher : tagMatchers )
            {
                if( matcher.isSuggestedTag() )
                {
                    String name = matcher.getToken();
                    if( name.toLowerCase().startsWith( phrase ) )
                    {
                        result.add( name );
                    }
                }
            }
        }
    }

    /**
     * Used only for log messages: the last directory name, or the data cache class, or an empty
     * string.
     */
    private String describeSource()
    {
        if( baseDir != null )
        {
            return baseDir.getFileName().toString();
        }
        if( dataCache != null )
        {
            return dataCache.getClass().getName();
        }
        return "";
    }

    /**
     * If no data where set by {@link #setData} this method is the only way to get the information which type the ID is.
     */
    @Nonnull
    Class<ID> getIdType()
    {
        return idType;
    }

    /**
     * Sets the {@link SearchDataCache} that should be indexed and searched by this engine.
     * <p>
     * All {@link SearchTag} used for searching must be added <b>before</b> this method is called. Changes to the
     * {@link SearchDataCache} from this point on are handled by this search engine.
     * </p>
     * <p>
     * Note: This method will only rebuild index that needs rebuilding.
     * </p>
     *
     * @param indexProvider the data storage that provides the data.
     * @throws IOException if storing to the disk fails
     * @throws IllegalStateException if this method is invoked after a {@link SearchDataCache} has been set.
     */
    public void setData( SearchDataCache<ID> indexProvider )
        throws IOException, IllegalStateException
    {
        // Only indexes that report needsRebuild are fed during the scan below. This list is taken
        // before the lock; tags cannot change afterwards because addTag refuses once dataCache is
        // set.
        List<AbstractSearchIndex<ID>> list = new ArrayList<>( tagIndexes.values() );
        Iterator<AbstractSearchIndex<ID>> iterator = list.iterator();
        while( iterator.hasNext() )
        {
            if( !iterator.next().needsRebuild() )
            {
                iterator.remove();
            }
        }
        @SuppressWarnings("unchecked")
        final AbstractSearchIndex<ID>[] index = list.toArray( new AbstractSearchIndex[list.size()] );

        writeLock.lock();
        try
        {
            if( dataCache != null )
            {
                throw new IllegalStateException( "SearchDataCache already set." );
            }
            dataCache = indexProvider;
            tags = Collections.unmodifiableSet( new LinkedHashSet<>( tagIndexes.keySet() ) );

            boolean needsIndexing = true;
            if( baseDir != null && new File( baseDir.toFile(), NEED_REINDEX ).exists() )
            {
                // a complete reindex is pending, it rebuilds all indices
                reIndexAsync();
                needsIndexing = false;
            }
            if( index.length == 0 )
            {
                // nothing to index
                needsIndexing = false;
            }
            if( needsIndexing )
            {
                LogManager.getApplicationLogger().info( "Start Indexing: " + describeSource() );
                QueuedSearchDataCacheChangeListener<ID> listener = new QueuedSearchDataCacheChangeListener<>();
                // listen first
                indexProvider.addChangeListener( listener );
                runningIndexCount = 0;
                Iterator<ID> idIterator = indexProvider.iterator();

                while( idIterator.hasNext() )
                {
                    ID id = idIterator.next();
                    // Counts every id visited, including ids whose cache entry is null. Callers
                    // see it as progress; -1 means no scan is running.
                    runningIndexCount++;
                    Map<String, Object> data = indexProvider.getCacheEntry( id );
                    if( data != null )
                    {
                        for( int a = 0; a < index.length; a++ )
                        {
                            AbstractSearchIndex<ID> tagIndex = index[a];
                            tagIndex.addObject( id, data.get( tagIndex.getTag() ) );
                        }
                    }
                }
                for( int a = 0; a < index.length; a++ )
                {
                    index[a].flush();
                }
                runningIndexCount = -1;
                LogManager.getApplicationLogger().info( "Indexing of " + describeSource() + " finish" );
                indexProvider.addChangeListener( indexListener );
                indexProvider.removeChangeListener( listener );
                listener.forwardTo( indexListener );
            }
            else
            {
                indexProvider.addChangeListener( indexListener );
            }
        }
        finally
        {
            writeLock.unlock();
        }
    }

    /**
     * Rebuild the index and create it from scratch asynchronously. The method returns immediately, but the index may
     * not be ready after this method return.
     * <p>
     * See {@link #isReindexRunning()} to check if the reindex is running.<br>
     * See {@link #getRunningIndexCount()} for the current progress of the index.
     * </p>
     * <p>
     * Note: If there was a call to {@link #setData} before, the replaced index will use the old {@link SearchDataCache}
     * </p>
     *
     * @return false if the reindex was already running.
     */
    public boolean reIndexAsync()
    {
        // The ReadWriteLock object itself serves as the monitor, shared with reIndex, to guard
        // reindexThread.
        synchronized( lock )
        {
            if( !isReindexRunning() )
            {
                reindexThread = new Thread( "Reindex " + baseDir )
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            reIndex();
                        }
                        catch( Throwable ex )
                        {
                            LogManager.getApplicationLogger().error( ex );
                        }
                        // Cleared here and also in reIndex's finally block, so isReindexRunning
                        // turns false as soon as the rebuild ends.
                        reindexThread = null;
                    }
                };
                // A daemon thread does not keep the JVM alive if the rebuild is still running at
                // shutdown.
                reindexThread.setDaemon( true );
                reindexThread.start();
                return true;
            }
            return false;
        }
    }

    /**
     * Get the count of Indexed IDs of a running index process. Use {@link #isReindexRunning()} to get whether a
     * reindex is currently running.
     *
     * @return -1 if no indexing over the SearchDataCache is running, otherwise the index counter of a running
     *         SearchDataCache iteration.
     */
    public int getRunningIndexCount()
    {
        IndexSearchEngine<ID> reindex = reindexEngine;
        // While a rebuild runs, progress comes from the new engine, not from this one.
        return reindex != null ? reindex.runningIndexCount : runningIndexCount;
    }

    /**
     * Check if a call to {@link #reIndexAsync()} was made and the reindexing is currently running.
     */
    public boolean isReindexRunning()
    {
        return reindexThread != null;
    }

    /**
     * Rebuild the index and create it from scratch by using the current {@link SearchDataCache}.
     * <p>
     * Note: If there was a call to {@link #setData} before, the replaced index will use the old {@link SearchDataCache}
     * </p>
     *
     * @throws IOException if the connection to the disk fails.
     */
    public void reIndex()
        throws IOException
    {
        Thread otherThread;
        // Shares the monitor with reIndexAsync so that only one rebuild runs at a time. A caller
        // that finds another thread already rebuilding waits for it and returns without rebuilding
        // again. The thread started by reIndexAsync is already registered, so it finds itself and
        // proceeds.
        synchronized( lock )
        {
            otherThread = reindexThread;
            if( otherThread == null )
            {
                reindexThread = Thread.currentThread();
            }
            else if( otherThread == Thread.currentThread() )
            {
                otherThread = null;
            }
        }
        if( otherThread != null )
        {
            try
            {
                LogManager.getApplicationLogger().debug( "Waiting on Reindex: " + describeSource() );
                otherThread.join();
            }
            catch( InterruptedException iex )
            {
                // On interrupt the method returns while the other rebuild may still be running.
                LogManager.getApplicationLogger().debug( iex );
            }
            return;
        }
        LogManager.getApplicationLogger().debug( "Reindex: " + describeSource() );

        try
        {
            Path reindexPath;
            if( baseDir != null )
            {
                // For example, a base directory ending in ".../index/user" is rebuilt in
                // ".../index/user_copy". Leftovers from an earlier attempt are deleted first.
                reindexPath = Paths.get( baseDir.toString() + "_copy" );
                // mark the index as in need for reindexing until the new index has replaced it
                new File( baseDir.toFile(), NEED_REINDEX ).createNewFile();
                IOFunctions.deleteDir( reindexPath );
            }
            else
            {
                reindexPath = null;
            }
            // The new engine is built on the deleted copy directory, so its constructor finds no
            // index.data and an empty directory, writes the key and sets no reindex marker. With a
            // null base directory the rebuild runs fully in memory.
            IndexSearchEngine<ID> reindex = this.reindexEngine = new IndexSearchEngine<>( reindexPath, reindexKey, idType );
            for( SearchTag tag : tagIndexes.keySet() )
            {
                reindex.addTag( tag );
            }
            // setData on the new engine registers its own listener on the same data cache. Changes
            // made during the rebuild therefore reach the new indexes while this engine keeps
            // serving searches from the old ones.
            reindex.setData( dataCache );
            if( baseDir != null )
            {
                // Flushed once before the locks and again inside them. The second flush covers
                // only what was written in between, which keeps the blocked window short.
                FileSearchIndex.flushAll();
            }
            reindex.writeLock.lock();
            try
            {
                // block all access while the indexes are swapped
                writeLock.lock();
                try
                {
                    // Lock order is the new engine's write lock first, then this engine's. Once
                    // the new engine's listener is removed, this engine's still-registered
                    // listener takes over updating the swapped-in indexes.
                    reindex.dataCache.removeChangeListener( reindex.indexListener );
                    if( baseDir != null )
                    {
                        FileSearchIndex.flushAll();
                        reindex.baseDir = baseDir;
                        File reindexDir = baseDir.toFile();
                        for( AbstractSearchIndex<ID> index : reindex.tagIndexes.values() )
                        {
                            FileSearchIndex<ID> fileIndex = (FileSearchIndex<ID>)index;
                            // change folder
                            fileIndex.setDirectory( reindexDir );
                        }
                        // Deleting the live directory also removes the NEED_REINDEX marker. That
                        // marker disappears only together with the old index, so a crash before
                        // the move leaves it in place and forces a full reindex on the next
                        // setData.
                        IOFunctions.deleteDir( baseDir );
                        Files.move( reindexPath, baseDir, StandardCopyOption.REPLACE_EXISTING,
                                    StandardCopyOption.ATOMIC_MOVE );
                    }
                    // The swap clears and refills the same map instance instead of assigning a new
                    // one, because the IndexChangeListener was built around this map and keeps
                    // feeding changes into whatever indexes it holds now.
                    tagIndexes.clear();
                    tagIndexes.putAll( reindex.tagIndexes );
                }
                finally
                {
                    writeLock.unlock();
                }
            }
            finally
            {
                reindex.writeLock.unlock();
                // Cleared so that getRunningIndexCount reports this engine's counter again.
                reindexEngine = null;
            }
        }
        finally
        {
            reindexThread = null;
        }
        LogManager.getApplicationLogger().debug( "Reindex finish: " + describeSource() );
    }

    /**
     * Search the data.
     *
     * @param query the query to search for
     * @return the result, never null
     */
    public SearchResult<ID> search( SearchCommand query )
    {
        AndSearchExpression rootSearchExpression = query.getSearchExpression();
        Map<String, Integer> priorities = query.getPriorities();
        List<? extends Predicate> filters = query.getFilters();
        IndexTransaction<ID> bag = new IndexTransaction<>( this );
        bag.setMaxSize( query.getResultLimit() );
        SearchID id = query.getID();
        if( id != null )
        {
            synchronized( this )
            {
                if( resultCache == null )
                {
                    resultCache = new WeakValueMap<>( new ConcurrentHashMap<>() );
                }
            }
            // Requests that carry the same SearchID compete. If a newer request with that id is
            // already registered, this older one returns an empty result flagged as overflowed.
            // Otherwise the older running transaction has its max size set to 0 and this one
            // replaces it in the cache. The map holds its values weakly, so an entry lasts only
            // while its transaction is referenced.
            Entry<SearchID, IndexTransaction<ID>> cacheEntry = resultCache.getEntry( id );
            if( cacheEntry != null )
            {
                if( cacheEntry.getKey().getTimestamp() > id.getTimestamp() )
                {
                    // is a older same id than the current id in progress
                    return new SearchResult<>( new ArrayList<>(), true );
                }
                // outdated same ID
                cacheEntry.getValue().setMaxSize( 0 );
            }
            resultCache.put( id, bag );
        }
        List<IndexResultEntry<ID>> result = new ArrayList<>();
        readLock.lock();
        try
        {
            applyExpression( bag, rootSearchExpression );
            // Boosting runs only when the main expression found something. Visible boosting
            // expressions are applied before freeze and the other boosting expressions after it.
            bag.beginSnapshot();
            if( !bag.isEmpty() )
            {
                applyBoostingExpressions( bag, query.getVisibleBoostingExpressions() );
                bag.freeze();
                applyBoostingExpressions( bag, query.getBoostingExpressions() );
            }
            main: for( IndexResultEntry<ID> entry : bag.getSnapshotValues() )
            {
                if( filters != null )
                {
                    for( Predicate filter : filters )
                    {
                        if( !filter.test( entry.getId() ) )
                        {
                            continue main;
                        }
                    }
                }
                result.add( entry );

                // The rank is the highest priority among the matched field names, or
                // Integer.MIN_VALUE when none of them has a priority.
                entry.setRank( maxPriority( entry.getMatchedFields(), priorities ) );
            }
        }
        finally
        {
            readLock.unlock();
        }
        // Sorting happens after the read lock is released, because it touches only the local list.
        Collections.sort( result );
        return new SearchResult<>( result, bag.isOverflowed() );
    }

    /**
     * Apply changes of rules that had no direct influence on the position of the result in the result list.
     */
    private void applyBoostingExpressions( IndexTransaction<ID> bag,
                                           @Nullable List<SearchExpression> expressions )
    {
        if( expressions != null )
        {
            for( SearchExpression searchExpression : expressions )
            {
                bag.ensurePending();
                applyExpression( bag, searchExpression );
                bag.commit();
                bag.incrementAllHits();
            }
        }
    }

    /**
     * Apply a {@link SearchExpression} on a data bag.
     *
     * @param bag the bag where the expression is applied
     * @param expression the expression to apply
     */
    private void applyExpression( IndexTransaction<ID> bag, SearchExpression expression )
    {
        bag.step( true );
        switch( expression.getType() )
        {
            case Condition :
                applyCondition( bag, (SearchCondition)expression );
                break;
            case And :
                applyAndExpression( bag, (AndSearchExpression)expression );
                break;
            case Or :
                applyOrExpression( bag, (OrSearchExpression)expression );
                break;
            default :
        }
        bag.step( false );
    }

    /**
     * Apply an {@link AndSearchExpression} on a data bag.
     *
     * @param bag the bag where the expression is applied
     * @param expression the expression to apply
     */
    private void applyAndExpression( IndexTransaction<ID> bag, AndSearchExpression expression )
    {
        int max = expression.size();
        for( int a = 0; a < max; a++ )
        {
            SearchExpression child = expression.get( a );
            // Only the last child runs with the limited flag set. The flag is reset afterwards so
            // it does not carry over into an enclosing expression.
            bag.setLimited( a == max - 1 );
            bag.ensurePending();
            applyExpression( bag, child );
            bag.commit();
        }
        bag.setLimited( false );
    }

    /**
     * Apply an {@link OrSearchExpression} on a data bag.
     *
     * @param bag the bag where the expression is applied
     * @param expression the expression to apply
     */
    private void applyOrExpression( IndexTransaction<ID> bag, OrSearchExpression expression )
    {
        for( SearchExpression child : expression )
        {
            // very common case optimization
            if( child.getType() == Type.Condition )
            {
                applyCondition( bag, (SearchCondition)child );
                continue;
            }
            IndexTransaction<ID> part = bag.copy();
            applyExpression( part, child );
            bag.merge( part );
        }
    }

    /**
     * Apply a {@link SearchCondition} on a data bag.
     *
     * @param bag the bag where the expression is applied
     * @param condition the condition to apply
     */
    private void applyCondition( IndexTransaction<ID> bag, SearchCondition condition )
    {
        String fieldName = condition.getLeftOperand();
        Comparable<?> termValue = condition.getRightOperand();

        String cacheValue = null;
        if( String.class == termValue.getClass() )
        {
            cacheValue = ((String)termValue).trim().toLowerCase();
            // An empty string value with a field name matches every id that has any value for that
            // tag. An unknown field name adds nothing. Empty values on both sides are rejected.
            if( cacheValue.isEmpty() )
            {
                // allow to search for a field without value
                if( fieldName != null )
                {
                    // allow search for a tag more efficient instead of x:* through the cache
                    SearchTag tag = tagsByName.get( fieldName );
                    if( tag != null )
                    {
                        AbstractSearchIndex<ID> index = tagIndexes.get( tag );
                        index.collectAll( bag );
                    }
                    return;
                }
                throw new IllegalArgumentException( "Empty left and right operant in search condition" );
            }
            // Longer terms are cut to MAX_TOKEN_SIZE; a 150-character term is searched by its
            // first 100 characters.
            if( cacheValue.length() > MAX_TOKEN_SIZE )
            {
                cacheValue = cacheValue.substring( 0, MAX_TOKEN_SIZE );
            }
        }
        SearchTermOperator operator = condition.getOperator();

        // Without a field name the term is searched in every tag that has includeInTextSearch set,
        // each with its own normalized operand.
        if( fieldName == null )
        {
            for( Entry<SearchTag, AbstractSearchIndex<ID>> entry : tagIndexes.entrySet() )
            {
                SearchTag tag = entry.getKey();
                if( tag.isIncludeInTextSearch() )
                {
                    // the normalizedSearchValue must be newly created for each SearchTag because the DataType might be
                    // different
                    final Comparable<?> normalizedSearchValue =
                        normalizeOperand( tag, operator, termValue, cacheValue );
                    AbstractSearchIndex<ID> index = entry.getValue();
                    index.search( normalizedSearchValue, operator, bag );
                }
            }
        }
        else
        {
            SearchTag tag = tagsByName.get( fieldName );
            if( tag != null )
            {
                AbstractSearchIndex<ID> index = tagIndexes.get( tag );
                // normalize operend type
                final Comparable<?> normalizedSearchValue = normalizeOperand( tag, operator, termValue, cacheValue );
                index.search( normalizedSearchValue, operator, bag );
            }
        }
    }

    /**
     * Normalize the operand for every search term. This is used to convert the operand given by the query into a
     * readable form for the accessed index.
     *
     * @param tag the tag. From this the data type will be used to determine the new operand.
     * @param operator the operator that is applied to the tag
     * @param termValue the requested value
     * @param cacheValue the string that will be requested if the Comparable is a String.
     * @return the new value. Is instance of termValue or cacheValue. Never null
     */
    @Nonnull
    private static Comparable<?> normalizeOperand( @Nonnull SearchTag tag, SearchTermOperator operator,
                                                   @Nonnull Comparable<?> termValue, @Nullable String cacheValue )
    {
        // Non-string terms pass through unchanged. For string terms, ID tags and KeyEquals on a
        // StringMap receive the original untrimmed, case-preserving value, and every other type
        // receives the trimmed, lowercased and truncated one. For example, " ABC " reaches an ID
        // tag as " ABC " and a text tag as "abc".
        if( cacheValue == null )
        {
            // term was not a string so it must fit with field type:
            return termValue;
        }
        switch( tag.getDataType() )
        {
            case ID :
                return termValue;
            case StringMap :
                switch( operator )
                {
                    case KeyEquals :
                        return termValue;
                }
                return cacheValue;
        }
        return cacheValue;
    }

    /**
     * Get the maximum priority of the given field names from the priority map.
     *
     * @param fieldNames the names of the matched fields
     * @param priorities the prioritiy map from the {@link SearchCommand}.
     * @return the highes priority or {@link Integer#MIN_VALUE}
     */
    private int maxPriority( Set<String> fieldNames, Map<String, Integer> priorities )
    {
        int max = Integer.MIN_VALUE;
        for( String fieldName : fieldNames )
        {
            Integer priority = priorities.get( fieldName );
            if( priority != null )
            {
                max = Math.max( max, priority.intValue() );
            }
        }
        return max;
    }

    /**
     * Get the smallest token value of the tag. If no data are added it returns null.
     *
     * @param tag the tag from which the smallest token is returned
     * @param <T> the type of the token
     * @return the smallest token or null
     */
    @Nullable
    public <T> T getMinToken( @Nonnull SearchTag tag )
    {
        // The tag must have been added; otherwise there is no index for it.
        return (T)tagIndexes.get( tag ).first();
    }

    /**
     * Get the greatest token value of the tag. If no data are added it returns null.
     *
     * @param tag the tag from which the greatest token is returned
     * @param <T> the type of the token
     * @return the greatest token or null
     */
    @Nullable
    public <T> T getMaxToken( @Nonnull SearchTag tag )
    {
        return (T)tagIndexes.get( tag ).last();
    }

    /**
     * Create an iterator to iterate over the values of a specific {@link SearchTag}.
     *
     * @param tag the tag for which values should be iterated
     * @param forward the iteration direction, true for ascending order, false for descending order
     * @return the iterator or enumeration over the values. The value is never null, but may have no contents.
     */
    @Nonnull
    public <T> Iterator<T> createValuesIterator( @Nonnull SearchTag tag, boolean forward )
    {
        return (Iterator<T>)tagIndexes.get( tag ).iterate( forward, true, null );
    }

    /**
     * Create an iterator to iterate over the IDs of a specific {@link SearchTag}.
     *
     * @param tag the tag requested for iteration of values
     * @param forward the iteration direction, true for ascending order, false for descending order
     * @return the iterator or enumeration over the values. The value is never null, but may have no contents.
     */
    @Nonnull
    public Iterator<ID> createIdsIterator( @Nonnull SearchTag tag, boolean forward )
    {
        return (Iterator<ID>)tagIndexes.get( tag ).iterate( forward, false, null );
    }

    /**
     * Get the count of indexed objects for the requested tag. This iterates over all tagged value.
     *
     * @param tag the tag
     * @return a count of &ge; 0
     */
    public int getIndexCount( @Nonnull SearchTag tag )
    {
        // Walks every value of the tag, so the cost grows with the index size.
        AbstractSearchIndex<ID> index = tagIndexes.get( tag );
        int count = 0;
        Iterator<Object> iterator = index.iterate( true, true, null );
        while( iterator.hasNext() )
        {
            iterator.next();
            count++;
        }
        return count;
    }

    /**
     * Create an iterator for all keys that should be displayed to the user. This may differ to the keys stored in the
     * index. For map-values the map-values are returned instead of the map-keys.
     *
     * @param tag the tag for which values should be iterated
     * @param startsWith a prefix of the searched value. Can be <code>null</code>
     * @return the iterator or enumeration over the values. The value is never null, but may have no contents.
     * @param <T> the type of the values
     */
    public <T> Iterator<T> createDisplayValuesIterator( @Nonnull SearchTag tag, Comparable<T> startsWith )
    {
        AbstractSearchIndex<ID> index = tagIndexes.get( tag );
        switch( index.getDataType() )
        {
            // For map tags the display names from the tag's map data are filtered, not the stored
            // keys. startsWith must be a String here.
            case IntegerMap :
            case StringMap :
                String lowerCase = ((String)startsWith).toLowerCase();
                return (Iterator<T>)tag.getMapData().values().stream()
                                .filter( t -> t.toLowerCase().startsWith( lowerCase ) ).iterator();
            case Integer :
                // For numeric tags a String prefix is parsed. An empty string means no prefix, so
                // all values are returned, and text that does not parse yields an empty iterator;
                // for example, "42" becomes Integer 42.
                try
                {
                    if( startsWith != null && startsWith.getClass() == String.class )
                    {
                        if( StringFunctions.isEmpty( (String)startsWith ) )
                        {
                            startsWith = null;
                        }
                        else
                        {
                            startsWith = (Comparable<T>)Integer.valueOf( (String)startsWith );
                        }
                    }
                }
                catch( NumberFormatException ex )
                {
                    return Collections.emptyIterator();
                }
                break;
            case Long :
                try
                {
                    if( startsWith != null && startsWith.getClass() == String.class )
                    {
                        if( StringFunctions.isEmpty( (String)startsWith ) )
                        {
                            startsWith = null;
                        }
                        else
                        {
                            startsWith = (Comparable<T>)Long.valueOf( (String)startsWith );
                        }
                    }
                }
                catch( NumberFormatException ex )
                {
                    return Collections.emptyIterator();
                }
                break;
            default :
                break;
        }
        return (Iterator<T>)index.iterate( true, true, startsWith );
    }

}
