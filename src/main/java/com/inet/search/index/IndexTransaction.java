package com.inet.search.index;

import com.inet.error.ErrorCode;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Transaction for {@link IndexSearchEngine} specific operations.<br>
 * Changes are stored to a pending map and applied on commit.
 *
 * @param <ID> key type for the id
 */
class IndexTransaction<ID> implements Cloneable
{

  private final IndexSearchEngine engine;

  private HashMap<ID, IndexResultEntry<ID>> entries;

  private HashMap<ID, IndexResultEntry<ID>> writeMap; // pending changes, null after commit

  private HashMap<ID, IndexResultEntry<ID>> snapshot;

  private int maxSize = 500000;

  private boolean limited; // limit the result size in an intersection operation

  private int depth; // intersection depth

  private boolean overflowed;

  private boolean frozen;

  private boolean writable;

  /**
   * Create a new transaction.
   *
   * @param engine the access to secondary results
   */
  IndexTransaction( @Nullable IndexSearchEngine engine )
  {
    this.engine = engine;
    entries = new HashMap<>();
    // A new transaction writes straight into its visible entries until the first commit.
    writeMap = entries;
    writable = true;
  }

  /**
   * Create a copy of this transaction without pending changes.
   *
   * @return a copy of this transaction
   */
  @Nonnull
  IndexTransaction<ID> copy()
  {
    try
    {
      @SuppressWarnings("unchecked")
      IndexTransaction<ID> clone = (IndexTransaction<ID>)clone();
      // The clone shares entries and snapshot with this transaction. ensurePending must run before
      // entries are added or merged into it.
      clone.writeMap = null;
      return clone;
    }
    catch( CloneNotSupportedException e )
    {
      ErrorCode.throwAny( e );
      return null;
    }
  }

  /**
   * Merge changes from other transaction into this transaction.<br>
   * NOTE: the applied changes will not be committed.
   *
   * @param other the changes to apply
   */
  void merge( @Nonnull IndexTransaction other )
  {
    // Entries from other replace entries with the same id.
    writeMap.putAll( other.entries );
  }

  /**
   * Add an entry to the transaction.
   *
   * @param id the unique id represented by the entry
   * @param exactMatch true if this match represents an exact match
   * @param key the search tag
   * @param value the value for display
   * @return false if there not enough space
   */
  @SuppressWarnings("javadoc")
  boolean addEntry( ID id, boolean exactMatch, String key, String value )
  {
    // New ids are accepted only while writable, i.e. before the first commit. Afterwards only
    // known ids are carried into the pending map, which intersects results. Example: entries {A,
    // B}, then adding A and C leaves {A} after the next commit.
    IndexResultEntry<ID> entry = entries.get( id );
    if( entry == null )
    {
      // not yet known
      if( writable )
      {
        entry = new IndexResultEntry<>( id, exactMatch, key, value, engine );
      }
    }
    else if( !frozen )
    {
      entry.addMatch( exactMatch, key, value );
    }
    if( entry != null )
    {
      // The size limit applies only to limited transactions from intersection depth 2 on.
      if( limited && depth >= 2 && writeMap.size() >= maxSize && !writeMap.containsKey( id ) )
      {
        overflowed = true;
        return false;
      }
      writeMap.put( id, entry );
    }
    // A maxSize of 0 or below makes every call report no space.
    return maxSize > 0;
  }

  /**
   * @return true if there are no entries
   */
  boolean isEmpty()
  {
    return entries.isEmpty();
  }

  /**
   * Increment hit count of all entries.
   */
  void incrementAllHits()
  {
    for( IndexResultEntry<ID> result : entries.values() )
    {
      result.incrementHits();
    }
  }

  /**
   * @return all values of a snapshot of entries at the time beginSnapshot() was called.
   */
  @Nonnull
  Collection<IndexResultEntry<ID>> getSnapshotValues()
  {
    // beginSnapshot must have run first. With maxSize 0 the snapshot reads as empty.
    if( maxSize == 0 )
    {
      return Collections.emptyList();
    }
    return snapshot.values();
  }

  /**
   * Create a pending map.<br>
   * This will ensure that the transaction is writable, i.e. changes have to be committed.
   */
  void ensurePending()
  {
    if( writeMap == null )
    {
      writeMap = new HashMap<>();
    }
  }

  /**
   * Apply pending changes.
   */
  void commit()
  {
    // Does nothing without pending changes. After the first real commit no new ids are accepted.
    if( writeMap != null )
    {
      entries = writeMap;
      writeMap = null;
      writable = false;
    }
  }

  /**
   * Set maximum size
   *
   * @param maxSize The new value of the maximum number of entries
   */
  void setMaxSize( int maxSize )
  {
    this.maxSize = maxSize;
  }

  /**
   * Set the limited status of this transaction.
   *
   * @param limited true if the transaction may be limited due to its intersection depth
   */
  void setLimited( boolean limited )
  {
    this.limited = limited;
  }

  /**
   * Increase or decrease the intersection depth.
   *
   * @param increment the value to change
   * @return the new depth
   */
  int step( boolean increment )
  {
    if( increment )
    {
      return ++depth;
    }
    else
    {
      return --depth;
    }
  }

  /**
   * @return true if the transaction was limited to {@link #maxSize} entries.
   */
  boolean isOverflowed()
  {
    return overflowed;
  }

  /**
   * Freeze current entries.<br>
   * This will ensure that no further matches are added to already known entries.
   */
  void freeze()
  {
    frozen = true;
  }

  /**
   * Mark the current state for later iteration to be in snapshot while adding new entries
   * to this transaction.
   *
   * @throws IllegalStateException if a snapshot has already started
   */
  void beginSnapshot() throws IllegalStateException
  {
    if( snapshot != null )
    {
      throw new IllegalStateException();
    }

    // Committing first makes the snapshot the committed map itself. Later commits swap in a new
    // map and leave the snapshot as it was.
    commit();

    snapshot = entries;
  }

}
