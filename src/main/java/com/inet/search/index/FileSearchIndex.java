package com.inet.search.index;

import com.inet.cache.CacheTimeoutListener;
import com.inet.cache.MemoryStoreMap;
import com.inet.cache.shutdown.ShutdownFinalizer;
import com.inet.cache.shutdown.ShutdownManager;
import com.inet.lib.io.FastBufferedInputStream;
import com.inet.lib.io.FastBufferedOutputStream;
import com.inet.lib.io.FastByteArrayOutputStream;
import com.inet.lib.json.Bon;
import com.inet.lib.json.Json;
import com.inet.logging.LogManager;
import com.inet.persistence.MaintenanceMode;
import com.inet.persistence.MaintenanceModeListener;
import com.inet.search.SearchTag;
import com.inet.search.command.SearchCondition;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An index that stores its tree nodes as files in a directory. Writing of the files is delayed and collected in a
 * shared map of pending writes.<br>
 * <b>THIS IS NOT THREAD SAFE.</b>
 *
 * @param <ID> type of the unique identification
 */
class FileSearchIndex<ID> extends AbstractSearchIndex<ID>
{
    private static final String FILENAME = "index.data";

    private static final String FORMAT_VERSION = "2";

    private static final String VERSION = "version";

    private static final String DATATYPE = "datatype";

    private static final String ID_DATATYPE = "iddatatype";

    private static final String FILECOUNTER = "filecounter";

    private static final char BRANCH = 'B', LEAF = 'L';

    private static final Bon bon = new Bon();

    /**
     * Pending disk work shared by all file indexes, keyed by the full file path. A later put for
     * the same path replaces the earlier task, so only the newest write or delete of a file runs.
     */
    private static final MemoryStoreMap<String, IndexTask> pendingWrites = new MemoryStoreMap<>();

    static
    {
        // When an entry expires, the listener runs its task. flushAll runs everything still
        // pending at shutdown or when maintenance mode shuts down.
        pendingWrites.setTimeout(10, true);
        pendingWrites.addTimeoutListener(new CacheTimeoutListener<String, IndexTask>()
        {
            @Override
            public void timeout(String key, IndexTask value)
            {
                try
                {
                    value.run();
                }
                catch( IOException ex )
                {
                    LogManager.getConfigLogger().error(ex);
                }
            }
        });
        ShutdownManager.add(new ShutdownFinalizer()
        {
            public void onShutdown()
            {
                flushAll();
            }
        });
        MaintenanceMode.addListener(new MaintenanceModeListener()
        {
            public void shutdown()
            {
                flushAll();
            }
        });
    }

    private final Class<?> valueClass;

    private final IndexSearchEngine<ID> engine;

    /**
     * Node cache keyed by file number. File 0 always holds the root.
     */
    private final Map<Integer, IndexNode> nodes;

    private AtomicInteger fileCounter = new AtomicInteger();

    private File directory;

    /**
     * The actual index of the data
     */
    private IndexNode root;

    /**
     * true if the stored index state is valid, false means a reindex is needed
     */
    private boolean valid;

    FileSearchIndex(IndexSearchEngine<ID> engine, File directory, SearchTag tag) throws IOException
    {
        super(tag);
        this.valueClass = resolveValueClass();
        this.engine = engine;
        if( directory != null )
        {
            setDirectory(directory);
            Files.createDirectories(this.directory.toPath());
            MemoryStoreMap<Integer, IndexNode> memoryStore = new MemoryStoreMap<>();
            // Nodes dropped from this cache are read back from their file by getNode.
            memoryStore.setTimeout(900, true);
            nodes = memoryStore;
            // now we need to get our state
            try
            {
                // try to load the index...
                try (FileInputStream fis = new FileInputStream(new File(this.directory, FILENAME)))
                {
                    @SuppressWarnings("unchecked")
                    Properties props = new Json().fromJson(fis, Properties.class);
                    // The stored state is reused only if the format version, data type and id type
                    // all match. Otherwise the index stays invalid and needs a rebuild.
                    valid = FORMAT_VERSION.equals(props.getProperty(VERSION))
                            && Objects.equals(props.getProperty(DATATYPE), getDataType().toString())
                            && Objects.equals(props.getProperty(ID_DATATYPE), engine.getIdType().getSimpleName());
                    if( valid )
                    {
                        // Restoring the counter keeps new split files from reusing the numbers of
                        // existing files.
                        fileCounter.set(Integer.parseInt(props.getProperty(FILECOUNTER)));
                        // get root
                        root = loadNode(0);
                    }
                }
            }
            catch( Throwable e )
            {
                // we need the reindex, errors are not reported
                valid = false;
            }
            // There is no usable root here: a missing file, a mismatch or any load error. Start
            // from an empty leaf in file 0 and number new files from 1 again.
            if( root == null )
            {
                valid = false;
                fileCounter.set(0);
                root = new LeafNode();
                saveNode(0, root);
            }
        }
        else
        {
            // Without a directory everything lives only in memory, and the index starts invalid.
            nodes = new HashMap<>();
            root = new LeafNode();
            valid = false;
        }
    }

    void setDirectory( File baseDirectory )
    {
        // Each tag gets its own subdirectory, so indexes in one base directory share neither file
        // names nor pending-write keys.
        this.directory = new File(baseDirectory, getTag().toString());
    }

    boolean needsRebuild()
    {
        return !valid;
    }

    @Nullable
    private IndexNode loadNode( Integer pos )
    {
        File file = new File(directory, pos + ".idx");
        if( !file.exists() )
        {
            return null;
        }
        try (InputStream is = new FastBufferedInputStream(new FileInputStream(file), 16384))
        {
            // The first byte is the node type marker written by saveNode. Anything other than LEAF
            // is read as an inner node.
            int c = is.read();
            if( c == LEAF )
            {
                return new LeafNode(bon, is, engine.getIdType(), valueClass);
            }
            else
            {
                return new InnerNode(FileSearchIndex.this, bon, is, valueClass);
            }
        }
        catch( Throwable e )
        {
            // Load errors are logged and returned as null, which getNode turns into a reindex.
            LogManager.getConfigLogger().error(e);
            return null;
        }
    }

    void saveNode( Integer pos, IndexNode node )
    {
        // The cache is updated at once, so reads see the new node before the delayed file write
        // runs.
        nodes.put(pos, node);
        if( directory == null )
        {
            return;
        }
        String path = toIndexPath(pos + ".idx");
        IndexTask task = new IndexTask()
        {
            void run() throws IOException
            {
                try (OutputStream os = new FastBufferedOutputStream(new FileOutputStream(path), 16384))
                {
                    // Only the exact class LeafNode gets the LEAF marker. Every other node class
                    // is stored as BRANCH.
                    os.write(node.getClass() == LeafNode.class ? LEAF : BRANCH);
                    node.writeTo(bon, os);
                }
            }
        };
        pendingWrites.put(path, task);
    }

    void removeNode( Integer pos )
    {
        nodes.remove(pos);
        if( directory == null )
        {
            return;
        }
        String path = toIndexPath(pos + ".idx");
        IndexTask task = new IndexTask()
        {
            void run() throws IOException
            {
                new File(path).delete();
            }
        };
        // This uses the same key as a pending write of the file, so the delete replaces that
        // write.
        pendingWrites.put(path, task);
    }

    @Nonnull
    IndexNode getNode( Integer ptr )
    {
        IndexNode node = nodes.get(ptr);
        if( node == null )
        {
            if( directory != null )
            {
                node = loadNode(ptr);
            }
            // A missing or unreadable node means the index is broken, so a reindex starts and an
            // empty leaf stands in. Caching the leaf keeps further lookups of this number from
            // starting another reindex while it stays cached.
            if( node == null )
            {
                // the index is broken, start reIndex
                engine.reIndexAsync();
                node = new LeafNode();
            }
            nodes.put(ptr, node);
        }
        return node;
    }

    /**
     * Stores the nodes of a split under new file numbers.
     *
     * @param update the new nodes update
     */
    void applyUpdate( IndexUpdate update )
    {
        if( update.firstNode != null )
        {
            // Numbers come from incrementing the counter, so 0 stays with the root. For example,
            // with the counter at 4 the two halves go to files 5 and 6.
            update.firstId = fileCounter.incrementAndGet();
            saveNode(update.firstId, update.firstNode);
            // The new nodes now live in the node cache. After this only the ids and splitKey stay
            // set.
            update.firstNode = null;
        }
        if( update.secondNode != null )
        {
            update.secondId = fileCounter.incrementAndGet();
            saveNode(update.secondId, update.secondNode);
            update.secondNode = null;
        }
        // Rewriting index.data records the raised counter. It is skipped while invalid, because
        // flush would mark the index valid.
        if( valid )
        {
            flush();
        }
    }

    void search( @Nonnull Comparable<?> searchValue, SearchCondition.SearchTermOperator operator, IndexTransaction<ID> trans )
    {
        // to ensure same search results change the input type if they differ
        Comparable<?> value = null;
        String strValue = String.valueOf(searchValue);
        // since we use the tag and not the type of the search task this value do not need to fit the type, for example it can contains text
        switch( getDataType() )
        {
            case String:
            case ID:
                value = strValue;
                break;
            case Integer:
                try
                {
                    if( searchValue.getClass() == Integer.class )
                    {
                        value = searchValue;
                    }
                    else
                    {
                        value = Integer.valueOf(strValue);
                    }
                }
                catch( NumberFormatException e )
                {
                    // A value that is not a number can't match a numeric index, so the search adds
                    // nothing.
                    return;
                }
                break;
            case Long:
                try
                {
                    if( searchValue.getClass() == Long.class )
                    {
                        value = searchValue;
                    }
                    else
                    {
                        value = Long.valueOf(strValue);
                    }
                }
                catch( NumberFormatException e )
                {
                    return;
                }
                break;
            case IntegerMap:
                // For IntegerMap, any other operator falls through to the StringMap handling below
                // and searches the map's text values.
                if( operator == SearchCondition.SearchTermOperator.KeyEquals )
                {
                    try
                    {
                        if( searchValue.getClass() == Integer.class )
                        {
                            value = searchValue;
                        }
                        else
                        {
                            value = Integer.valueOf(strValue);
                        }
                    }
                    catch( NumberFormatException e )
                    {
                        return;
                    }
                    break;
                }
            case StringMap:
                // Text search on a map tag finds the map keys whose values contain matching
                // tokens. Each key is then looked up with Equals in this index.
                if( operator != SearchCondition.SearchTermOperator.KeyEquals )
                {
                    value = searchValue;
                    IndexTransaction<Object> valueTransaction = new IndexTransaction<>(null); // local transaction without a task
                    IndexNode tokenIndex = getTokenIndex();
                    tokenIndex.search(value, operator, valueTransaction, getTag(), strValue);
                    valueTransaction.beginSnapshot();
                    for( IndexResultEntry<Object> resultEntry : valueTransaction.getSnapshotValues() )
                    {
                        root.search((Comparable)resultEntry.getId(), SearchCondition.SearchTermOperator.Equals, trans, getTag(), strValue); // search for each result object the given value
                    }
                    return;
                }
                else
                {
                    value = searchValue;
                    break;
                }
            default:
                throw new IllegalStateException("Unknown data type: " + getDataType());
        }
        root.search(value, operator, trans, getTag(), strValue);
    }

    private Class<?> resolveValueClass()
    {
        Class<?> valueClass;
        // to ensure same search results change the input type if they differ
        switch( getDataType() )
        {
            case String:
            case ID:
            case StringMap:
                valueClass = String.class;
                break;
            case Integer:
            case IntegerMap:
                valueClass = Integer.class;
                break;
            case Long:
                valueClass = Long.class;
                break;
            default:
                throw new IllegalStateException("Unknown data type: " + getDataType());
        }
        return valueClass;
    }

    @Override
    void collectAll( IndexTransaction<ID> trans )
    {
        root.matchAll(trans, getTag());
    }

    /**
     * Inserts a new object into the index and splits the root node if it grows too large.
     *
     * @param id    the new object
     * @param value the key to add
     */
    void insert( ID id, @Nonnull Comparable<?> value )
    {
        if( root.insert(id, value) )
        {
            // A root with more than MAX_ENTRIES entries is split into two new files and replaced by
            // an inner node pointing at both. The root itself always stays in file 0.
            if( root.size() > IndexNode.MAX_ENTRIES )
            {
                IndexUpdate update = root.split();
                applyUpdate(update);
                root = new InnerNode(this, update.firstId, update.splitKey, update.secondId); // change root
            }
            // The root is saved whenever insert reports a change, with or without a split.
            saveNode(0, root);
        }
    }

    /**
     * Removes an id from the index, e.g. because the value was removed from the object.<br>
     *
     * @param id    the old object
     * @param value the key to remove
     */
    void remove( ID id, @Nonnull Comparable<?> value )
    {
        if( root.remove(id, value) )
        {
            saveNode(0, root);
        }
    }

    void flush()
    {
        // The index is marked valid at once, while the state file is written later by the pending
        // task.
        valid = true;
        if( directory == null )
        {
            return;
        }
        String path = toIndexPath(FILENAME);
        IndexTask task = new IndexTask()
        {
            @Override
            void run() throws IOException
            {
                FastByteArrayOutputStream fbaos = new FastByteArrayOutputStream();
                Properties props = new Properties();
                props.setProperty(VERSION, FORMAT_VERSION);
                props.setProperty(DATATYPE, getDataType().toString());
                props.setProperty(ID_DATATYPE, engine.getIdType().getSimpleName());
                // The counter is read when the task runs, so it includes file numbers handed out
                // after flush was called.
                props.setProperty(FILECOUNTER, String.valueOf(fileCounter.get()));
                new Json().toJson(props, fbaos);
                byte[] data = fbaos.toByteArray();
                File file = new File(path);
                // mkdirs lets the write succeed even if the directory no longer exists.
                file.getParentFile().mkdirs();
                try (OutputStream fos = new FileOutputStream(file))
                {
                    fos.write(data);
                }
            }
        };
        pendingWrites.put(path, task);
    }

    /**
     * index of tags supports iteration over the first element on a non matching element or an empty index
     *
     * @return first element or null
     */
    Object first()
    {
        // A null start value iterates from the first entry, or with false from the last one.
        Iterator<Object> it = root.iterate(true, true, null);
        return it.hasNext() ? it.next() : null;
    }

    /**
     * index of tags supports iteration over the last element on a non matching element or an empty index
     *
     * @return last element or null
     */
    Object last()
    {
        Iterator<Object> it = root.iterate(false, true, null);
        return it.hasNext() ? it.next() : null;
    }

    /**
     * index of tags supports iteration over this element and the elements after or before it
     *
     * @param ascending  search for higher or lower values
     * @param valuesOnly iterate the indexed values, or with false the ids stored under them
     * @param value      the starting value to iterate
     * @return iterator ever the values
     */
    Iterator<Object> iterate( boolean ascending, boolean valuesOnly, Comparable<?> value )
    {
        return root.iterate(ascending, valuesOnly, value);
    }

    static void flushAll()
    {
        // Each entry is removed before its task runs, so the timeout listener can't run it a
        // second time. An IOException is logged and the remaining tasks still run.
        Iterator<Map.Entry<String, IndexTask>> it = pendingWrites.entrySet().iterator();
        while( it.hasNext() )
        {
            IndexTask task = it.next().getValue();
            it.remove();
            try
            {
                if( task != null )
                {
                    task.run();
                }
            }
            catch( IOException ex )
            {
                LogManager.getConfigLogger().error(ex);
            }
        }
    }

    private abstract static class IndexTask
    {
        abstract void run() throws IOException;
    }

    private String toIndexPath( String fileName )
    {
        // This full path is the key in the shared pending-writes map.
        return directory.getPath() + File.separatorChar + fileName;
    }
}
