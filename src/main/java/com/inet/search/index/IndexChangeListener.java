/*
 * Keeps a set of per-tag search indexes in step with a data cache. Each cache event goes to every
 * index, and each index receives only the value stored under its own tag in the entry's content
 * map. All three handlers hold the shared lock for the whole loop, so code holding the same lock
 * never sees some indexes updated and others not.
 */
package com.inet.search.index;

import com.inet.search.SearchDataCacheChangeListener;
import com.inet.search.SearchTag;

import java.util.Map;
import java.util.concurrent.locks.Lock;

class IndexChangeListener<ID> implements SearchDataCacheChangeListener<ID>
{

  private final Map<SearchTag, AbstractSearchIndex<ID>> tagIndexes;

  private final Lock lock;

  IndexChangeListener( Map<SearchTag, AbstractSearchIndex<ID>> tagIndexes, Lock lock )
  {
    this.tagIndexes = tagIndexes;
    this.lock = lock;
  }

  @Override
  public void entryAdded( ID id, Map<String, Object> newContent )
  {
    lock.lock();
    try
    {
      for( Map.Entry<SearchTag, AbstractSearchIndex<ID>> entry : tagIndexes.entrySet() )
      {
        AbstractSearchIndex<ID> index = entry.getValue();
        // When the content has no field for this tag, get yields null, and that null is what the
        // index receives.
        index.addObject( id, newContent.get( entry.getKey().getTag() ) );
      }
    }
    finally
    {
      lock.unlock();
    }
  }

  @Override
  public void entryRemoved( ID id, Map<String, Object> oldContent )
  {
    lock.lock();
    try
    {
      for( Map.Entry<SearchTag, AbstractSearchIndex<ID>> entry : tagIndexes.entrySet() )
      {
        AbstractSearchIndex<ID> index = entry.getValue();
        index.removeObject( id, oldContent.get( entry.getKey().getTag() ) );
      }
    }
    finally
    {
      lock.unlock();
    }
  }

  @Override
  public void entryChanged( ID id, Map<String, Object> oldContent, Map<String, Object> newContent )
  {
    lock.lock();
    try
    {
      for( Map.Entry<SearchTag, AbstractSearchIndex<ID>> entry : tagIndexes.entrySet() )
      {
        String tag = entry.getKey().getTag();
        AbstractSearchIndex<ID> index = entry.getValue();
        index.update( id, oldContent.get( tag ), newContent.get( tag ) );
      }
    }
    finally
    {
      lock.unlock();
    }
  }

}
