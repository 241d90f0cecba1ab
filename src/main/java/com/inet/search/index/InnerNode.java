/*
 * Routes keys through one level of a B+ tree, holding separator keys and the ids of its children
 * and loading each child by id through the owning file index. Inserts and removes descend to the
 * single child the key routes to. When an insert overfills that child, the child is split, the
 * halves are registered with the owner, and this node gains the promoted key and the new child id.
 */
package com.inet.search.index;

import com.inet.lib.json.Bon;
import com.inet.search.command.SearchCondition.SearchTermOperator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import javax.annotation.Nonnull;

class InnerNode extends IndexNode
{
  /**
   * Holds one more id than there are keys; child i holds keys from separator i-1 up to, but not
   * including, separator i.
   */
  private Integer[] childIds;

  // this is here to e.g. resolve LeafNodes that are children of this InnerNode
  private final WeakReference<FileSearchIndex<?>> owner;

  InnerNode( FileSearchIndex<?> owner, @Nonnull Integer child1, @Nonnull Object key, @Nonnull Integer child2 )
  {
    this( owner, new Object[]{ key }, new Integer[]{ child1, child2 } );
  }

  InnerNode( FileSearchIndex<?> owner, @Nonnull Object[] keys, @Nonnull Integer[] childIds )
  {
    super( keys );
    this.childIds = childIds;
    this.owner = new WeakReference<>( owner );
  }

  InnerNode( FileSearchIndex<?> owner, Bon bon, InputStream is, Class<?> valueType ) throws IOException
  {
    super( bon, is, valueType );
    this.childIds = bon.fromBinary( is, Integer[].class );
    this.owner = new WeakReference<>( owner );
  }

  @Override
  boolean isInner()
  {
    return true;
  }

  @Override
  void writeTo( Bon bon, OutputStream os ) throws IOException
  {
    super.writeTo( bon, os );
    bon.toBinary( childIds, os );
  }

  @Nonnull
  private FileSearchIndex<?> getOwner()
  {
    return owner.get();
  }

  @Nonnull
  IndexNode getChild( int i )
  {
    return getOwner().getNode( childIds[i] );
  }

  @Override
  boolean insert( Object value, @Nonnull Comparable<?> key )
  {
    int idx = indexOf( key );
    // a key equal to a separator lives in the child right of it
    idx = idx < 0 ? -idx - 1 : idx + 1;
    IndexNode child = getChild( idx );
    // A true result from the child means it changed and must be saved or split. This method
    // returns true only after a split, which tells its own parent to store it.
    if( child.insert( value, key ) )
    {
      if( child.size() > MAX_ENTRIES )
      {
        IndexUpdate update = child.split();
        // applyUpdate runs before the new ids are read from the update. The old child's id is
        // removed before its slot is overwritten with the first half's id, and the second half's
        // id goes right after it.
        getOwner().applyUpdate( update );
        insertAt( idx, update.splitKey );
        childIds = insertInto( childIds, idx + 1, update.secondId );
        getOwner().removeNode( childIds[idx] );
        childIds[idx] = update.firstId;
        return true;
      }
      else
      {
        getOwner().saveNode( childIds[idx], child );
      }
    }
    return false;
  }

  @Override
  boolean remove( Object value, @Nonnull Comparable<?> key )
  {
    int idx = indexOf( key );
    if( idx >= 0 )
    {
      // if we find the key in Inner Nodes the matching child is at pos + 1
      idx = idx + 1;
    }
    else
    {
      idx = -idx - 1;
    }
    IndexNode child = getChild( idx );
    if( child.remove( value, key ) )
    {
      getOwner().saveNode( childIds[idx], child );
    }
    // Removal never changes this node's own keys or child ids, so the parent has nothing to save.
    return false;
  }

  @Override
  boolean search( int min, int max, Comparable<?> key, SearchTermOperator op, IndexTransaction<?> transaction,
                  String searchTerm, String displayValue )
  {
    for( int i = min; i < max; i++ )
    {
      if( !getChild( i ).search( key, op, transaction, searchTerm, displayValue ) )
      {
        return false;
      }
    }
    return true;
  }

  @Override
  boolean matchAll( IndexTransaction transaction, String searchTerm )
  {
    for( int i = 0; i < childIds.length; i++ )
    {
      if( !getChild( i ).matchAll( transaction, searchTerm ) )
      {
        return false;
      }
    }
    return true;
  }

  @Override
  int size()
  {
    return childIds.length;
  }

  /**
   * Split into two new InnerNodes. The current InnerNode will be deleted.
   *
   * @return an object holding the new InnerNodes
   */
  @Override
  IndexUpdate split()
  {
    IndexUpdate res = new IndexUpdate();
    // With 512 children the divider is 256. The first half keeps children 0-255 and keys 0-254,
    // the second keeps children 256-511 and keys 256-510, and key 255 moves up as the split key,
    // kept in neither half.
    int divider = childIds.length / 2;

    res.firstNode = new InnerNode( getOwner(), copyRange( 0, divider - 1 ), Arrays.copyOfRange( childIds, 0, divider ) );
    res.secondNode = new InnerNode( getOwner(), copyRange( divider, this.childIds.length - 1 ), Arrays.copyOfRange( childIds, divider, this.childIds.length ) );
    res.splitKey = get( divider - 1 );
    return res;
  }

}
