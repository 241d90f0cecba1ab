/*
 * Forms the shared base of a B+ tree whose nodes keep a sorted key array: inner nodes route by
 * separator keys to child nodes, and leaf nodes pair each key with stored values. A search first
 * uses binary search to turn an operator and a key into a half-open [start, end) range of child or
 * entry positions, then hands that range to the subclass. The subclass recurses into children or
 * reports leaf values to the transaction, returning false to stop early. The iterator walks the
 * same tree depth-first with a stack of cursors. Keys are serialized before any subclass data, so
 * reading must follow the same order.
 */
package com.inet.search.index;

import com.inet.lib.json.Bon;
import com.inet.search.command.SearchCondition.SearchTermOperator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

abstract class IndexNode
{
  /**
   * A node is split once its size passes this count, so 512 entries trigger a split.
   */
  static final int MAX_ENTRIES = 511;

  /**
   * Sorted ascending so binary search works. An inner node holds one key fewer than it has
   * children, and a leaf holds one key per value slot.
   */
  @Nonnull
  private Object[] keys;

  IndexNode( @Nonnull Object[] keys )
  {
    this.keys = keys;
  }

  IndexNode( Bon bon, InputStream is, Class<?> valueType ) throws IOException
  {
    // The array class is built from the element type so the keys come back typed, e.g. String[]
    // for String keys; a null result fails here at once.
    this.keys = Objects.requireNonNull( (Object[])bon.fromBinary( is, Array.newInstance( valueType, 0 ).getClass(), null,
                                                                  null ) );
  }

  abstract boolean isInner();

  void writeTo( Bon bon, OutputStream os ) throws IOException
  {
    bon.toBinary( keys, os );
  }

  /**
   * @return new array with inserted node
   */
  @Nonnull
  static <T> T[] insertInto( @Nonnull T[] array, int pos, T node )
  {
    // Uses the runtime component type of the source so an Integer[] stays Integer[]. Inserting x
    // at 1 into [a,b,c] yields [a,x,b,c]; valid positions run from 0 to length.
    @SuppressWarnings("unchecked")
    T[] newArray = (T[])Array.newInstance( array.getClass().getComponentType(), array.length + 1 );
    System.arraycopy( array, 0, newArray, 0, pos );
    System.arraycopy( array, pos, newArray, pos + 1, array.length - pos );
    newArray[pos] = node;

    return newArray;
  }

  /**
   * @return new array without the node at the given position
   */
  @Nonnull
  static <T> T[] removeFrom( @Nonnull T[] array, int pos )
  {
    // Removing position 1 from [a,b,c] yields [a,c]; pos must lie within 0..length-1.
    @SuppressWarnings("unchecked")
    T[] newArray = (T[])Array.newInstance( array.getClass().getComponentType(), array.length - 1 );
    System.arraycopy( array, 0, newArray, 0, pos );
    System.arraycopy( array, pos + 1, newArray, pos, newArray.length - pos );

    return newArray;
  }

  abstract boolean insert( Object value, @Nonnull Comparable<?> key );

  /**
   * @param value
   * @param key
   * @return <code>true</code> if the node has to be saved
   */
  abstract boolean remove( Object value, @Nonnull Comparable<?> key );

  abstract boolean search( int from, int to, Comparable<?> key, SearchTermOperator op, IndexTransaction<?> transaction,
                           String searchTerm, String displayValue );

  /**
   * Match all elements of the tree.
   *
   * @param transaction the result
   * @param searchTerm the term to be displayed on the result
   * @return if all have been processed
   */
  abstract boolean matchAll( IndexTransaction<?> transaction, String searchTerm );

  abstract int size();

  @Nonnull
  Iterator<Object> iterate( boolean ascending, boolean valuesOnly, Comparable<?> startKey )
  {
    return new IndexIterator( this, ascending, valuesOnly, startKey );
  }

  abstract IndexUpdate split();

  int indexOf( Comparable<?> key )
  {
    // A hit gives the position. A miss gives -(insertion point) - 1, which callers turn back into
    // the insertion point with -pos - 1.
    return Arrays.binarySearch( this.keys, key );
  }

  void insertAt( int pos, @Nonnull Object newKey )
  {
    this.keys = insertInto( this.keys, pos, newKey );
  }

  void removeAt( int pos )
  {
    this.keys = removeFrom( this.keys, pos );
  }

  boolean search( Comparable<?> key, SearchTermOperator op, IndexTransaction<?> transaction, String searchTerm,
                  String displayValue )
  {
    // In an inner node, child i holds keys from separator i-1 up to separator i, so a key equal to
    // separator pos lives in child pos+1. In a leaf, position pos is the entry itself.
    int pos = indexOf( key );
    int start;
    int end;
    if( pos >= 0 )
    {
      switch( op )
      {
        case Equals:
        case KeyEquals:
        {
          start = isInner() ? pos + 1 : pos;
          end = start + 1;
          break;
        }
        case StartsWith:
        {
          // switch to LT for Strings
          if( key.getClass() == String.class )
          {
            start = pos;
            // Every string with the key as prefix sorts before the key with its last character
            // raised by one, so the range ends where that raised key would sit.
            end = prefixIndex( (String)key );
          }
          else
          {
            start = isInner() ? pos + 1 : pos;
            end = start + 1;
          }
          break;
        }
        case GE:
        {
          start = pos;
          end = size();
          break;
        }
        case GT:
        {
          start = pos + 1;
          end = size();
          break;
        }
        case LE:
        {
          start = 0;
          // An inner node must include child pos+1, which holds the equal key; a leaf includes
          // entry pos.
          end = isInner() ? pos + 2 : pos + 1;
          break;
        }
        case LT:
        {
          start = 0;
          // Child pos holds only keys below separator pos; a leaf stops just before the equal
          // entry.
          end = isInner() ? pos + 1 : pos;
          break;
        }
        case Contains:
        {
          // A non-String key falls through to the default case and searches nothing.
          if( key.getClass() == String.class )
          {
            return searchContains( (String)key, transaction, searchTerm, displayValue );
          }
        }
        default:
        {
          start = 0;
          end = 0;
          break;
        }
      }
    }
    else
    {
      switch( op )
      {
        case Equals:
        case KeyEquals:
        {
          if( isInner() )
          {
            // Separators [10,20] and key 25 give pos -3, so child 2, holding keys from 20 upward,
            // is the one searched.
            start = -pos - 1;
            end = start + 1;
          }
          else
          {
            start = 0;
            end = 0;
          }
          break;
        }
        case LE:
        case LT:
        {
          // an inner node also searches the child at the insertion point
          start = 0;
          end = isInner() ? -pos : -pos - 1;
          break;
        }
        case GE:
        case GT:
        {
          // Leaf keys [10,20,30] and key 25 give pos -3, so entries 2 up to 3 are searched,
          // matching only 30.
          start = -pos - 1;
          end = size();
          break;
        }
        case StartsWith:
        {
          // switch to LT for Strings
          if( key.getClass() == String.class )
          {
            start = -pos - 1;
            end = prefixIndex( (String)key );
          }
          else if( isInner() )
          {
            start = -pos - 1;
            end = start + 1;
          }
          else
          {
            start = 0;
            end = 0;
          }
          break;
        }
        case Contains:
        {
          if( key.getClass() == String.class )
          {
            return searchContains( (String)key, transaction, searchTerm, displayValue );
          }
        }
        default:
        {
          start = 0;
          end = 0;
        }
      }
    }
    return search( start, end, key, op, transaction, searchTerm, displayValue );
  }

  /**
   * Iterate over all keys and match the keys that are Strings and contain the needle.
   *
   * @param needle string to search for in all String keys
   * @param transaction in which to add the search results
   * @param searchTerm search term for result entries
   * @param displayValue display value for new result entries
   * @return false if the search has to be stopped
   */
  private boolean searchContains( String needle, IndexTransaction<?> transaction, String searchTerm, String displayValue )
  {
    // Only inner nodes have fewer keys than positions. Their separators cannot tell which child
    // holds a matching string, so every child is searched in full. A leaf instead tests each key
    // and reports only matching entries.
    if( this.keys.length != size() )
    {
      return search( 0, size(), needle, SearchTermOperator.Contains, transaction, searchTerm, displayValue );
    }
    for( int i = 0; i < this.keys.length; i++ )
    {
      Object key = this.keys[i];
      if( key.getClass() == String.class )
      {
        if( ((String)key).contains( needle ) )
        {
          if( !search( i, i + 1, needle, SearchTermOperator.Contains, transaction, searchTerm, displayValue ) )
          {
            return false;
          }
        }
      }
    }
    return true;
  }

  private int prefixIndex( String key )
  {
    // Raises the last character by one, e.g. "ab" becomes "ac". The returned end excludes keys at
    // or after that bound, following the same inner and leaf rules as LT.
    String next = key.substring( 0, key.length() - 1 ) + (char)(key.charAt( key.length() - 1 ) + 1);

    int pos = indexOf( next );
    if( pos >= 0 )
    {
      return isInner() ? pos + 1 : pos;
    }
    else
    {
      return isInner() ? -pos : -pos - 1;
    }
  }

  @Nonnull
  Object[] copyRange( int from, int to )
  {
    return Arrays.copyOfRange( keys, from, to );
  }

  @Nonnull
  Object get( int pos )
  {
    return keys[pos];
  }

  /**
   * Walks depth-first with one cursor per node on the current path. nextValue buffers one result
   * between hasNext and next, and pendingValues holds the rest of a multi-value bucket.
   */
  private static class IndexIterator implements Iterator<Object>
  {

    private final ArrayDeque<IndexCursor> stack = new ArrayDeque<>();

    private final boolean ascending;

    private final boolean valuesOnly;

    private Object nextValue;

    private Object[] pendingValues;

    private int pendingIndex;

    private Comparable<?> startKey;

    IndexIterator( IndexNode root, boolean ascending, boolean valuesOnly, Comparable<?> startKey )
    {
      this.ascending = ascending;
      this.valuesOnly = valuesOnly;
      // An empty String start key counts as none, so the whole tree is walked.
      if( startKey != null && !(startKey.getClass() == String.class && ((String)startKey).isEmpty()) )
      {
        this.startKey = startKey;
      }
      stack.push( newCursor( root ) );
    }

    @Override
    public boolean hasNext()
    {
      // A buffered value is handed out first, then any remaining bucket values, before the stack
      // steps further.
      if( nextValue != null )
      {
        return true;
      }
      else if( pendingValues != null )
      {
        advance();
        if( nextValue != null )
        {
          return true;
        }
      }
      while( true )
      {
        try
        {
          IndexCursor cursor = stack.peek();
          if( cursor == null )
          {
            return false;
          }

          IndexNode node = cursor.node;
          // ascending steps positions upward from the first, otherwise downward from the last.
          int pos = cursor.nextPosition( ascending );
          // A negative position means this node's range is used up, so it is popped and the parent
          // resumes.
          if( pos < 0 )
          {
            stack.pop();
          }
          else
          {
            if( node.isInner() )
            {
              cursor = newCursor( ((InnerNode)node).getChild( pos ) );
              stack.push( cursor );
            }
            else
            {
              // With valuesOnly, the key at the position is returned, not the stored value.
              if( valuesOnly )
              {
                nextValue = node.get( pos );
                return true;
              }
              nextValue = ((LeafNode)node).getValue( pos );
              // A bucket holds several values for one key. They are returned one by one with null
              // slots skipped; a bucket of only nulls yields nothing, and the loop goes on.
              if( nextValue.getClass() == ValueBucket.class )
              {
                pendingValues = ((ValueBucket)nextValue).getValues();
                pendingIndex = 0;
                advance();
                if( nextValue != null )
                {
                  return true;
                }
              }
              else
              {
                return true;
              }
            }
          }
        }
        catch( ArrayIndexOutOfBoundsException e )
        {
          // continue with the current state of the stack
        }
      }
    }

    /**
     * @param node
     * @return the new cursor
     */
    @Nullable
    private IndexCursor newCursor( @Nonnull IndexNode node )
    {
      if( startKey == null )
      {
        return new IndexCursor( node, ascending );
      }
      // With a start key, each node is limited to the positions that can hold it: the insertion
      // point or, in an inner node, the child right of an equal separator.
      int pos = node.indexOf( startKey );
      if( pos < 0 )
      {
        pos = -pos - 1;
      }
      else if( node.isInner() )
      {
        // a key equal to a separator lives in the child right of it
        pos++;
      }
      int end;
      // String keys cover every key with the start key as prefix; other keys cover just one
      // position.
      if( startKey.getClass() == String.class )
      {
        end = node.prefixIndex( (String)startKey );
      }
      else
      {
        end = pos + 1;
      }
      return new IndexCursor( node, pos, end );
    }

    private void advance()
    {
      nextValue = null;
      while( pendingIndex < pendingValues.length )
      {
        nextValue = pendingValues[pendingIndex++];
        if( nextValue != null )
        {
          return;
        }
      }
      pendingValues = null;
    }

    @Override
    public Object next()
    {
      if( nextValue == null )
      {
        if( !hasNext() )
        {
          throw new NoSuchElementException();
        }
      }
      Object res = nextValue;
      nextValue = null;
      return res;
    }
  }

  private static class IndexCursor
  {
    private IndexNode node;

    private int pos;

    private int end;

    IndexCursor( IndexNode node, boolean ascending )
    {
      this.node = node;
      if( ascending )
      {
        // Starting one before the first position, or one past the last when descending, makes the
        // first step land on 0 or size-1.
        this.pos = -1;
        this.end = node.size();
      }
      else
      {
        this.pos = node.size();
        this.end = -1;
      }
    }

    IndexCursor( IndexNode node, int start, int end )
    {
      this.node = node;
      this.pos = start - 1;
      this.end = end;
    }

    int nextPosition( boolean ascending )
    {
      if( ascending )
      {
        pos++;
        if( pos >= end )
        {
          return -1;
        }
      }
      else
      {
        pos--;
        if( pos <= end )
        {
          return -1;
        }
      }
      return pos;
    }

  }
}
