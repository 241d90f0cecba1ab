/*
 * Stores the bottom level of the B+ tree as sorted keys with a parallel value array. A slot holds
 * a single value or, when several values share a key, a ValueBucket. Insert and remove return
 * whether the node changed and must be saved. search and matchAll hand the values in a position
 * range to the transaction, stopping once it refuses more.
 */
package com.inet.search.index;

import com.inet.lib.json.Bon;
import com.inet.lib.json.JsonParameterizedType;
import com.inet.search.command.SearchCondition.SearchTermOperator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class LeafNode extends IndexNode
{
  /**
   * Same length and order as the keys; slot i belongs to key i.
   */
  @Nonnull
  private Object[] values;

  LeafNode()
  {
    this( new Object[0], new Object[0] );
  }

  LeafNode( @Nonnull Object[] keys, @Nonnull Object[] values )
  {
    super( keys );
    this.values = values;
  }

  @SuppressWarnings("unchecked")
  LeafNode( Bon bon, InputStream is, Class<?> valueClass, Class<?> keyClass ) throws IOException
  {
    super( bon, is, keyClass );
    List<ValueBucket> bucketValues = bon.fromBinary( is, new JsonParameterizedType( List.class,
                                                                                    new JsonParameterizedType(
                                                                                        ValueBucket.class,
                                                                                        valueClass ) ),
                                                     null, null );
    values = new Object[bucketValues.size()];
    for( int i = 0; i < values.length; i++ )
    {
      ValueBucket bucket = bucketValues.get( i );
      // One-element buckets are unwrapped to the bare value, the in-memory form that writeTo
      // reverses.
      values[i] = bucket.size() == 1 ? bucket.getSingleValue() : bucket;
    }
  }

  @Override
  boolean isInner()
  {
    return false;
  }

  @Override
  void writeTo( Bon bon, OutputStream os ) throws IOException
  {
    super.writeTo( bon, os );
    // On disk every slot is a bucket, so single values are wrapped for writing.
    Object[] bucketList = new Object[values.length];
    for( int i = 0; i < bucketList.length; i++ )
    {
      Object value = values[i];
      if( value.getClass() == ValueBucket.class )
      {
        bucketList[i] = value;
      }
      else
      {
        ValueBucket bucket = new ValueBucket();
        bucket.add( value );
        bucketList[i] = bucket;
      }
    }
    bon.toBinary( bucketList, os );
  }

  @Override
  boolean insert( Object value, @Nonnull Comparable<?> key )
  {
    int idx = indexOf( key );
    // A new key gets its own slot at the insertion point, keeping keys and values in step.
    if( idx < 0 )
    {
      idx = -idx - 1;
      insertAt( idx, key );
      values = insertInto( values, idx, value );
      return true;
    }
    Object oldValue = values[idx];
    if( oldValue.getClass() == ValueBucket.class )
    {
      return ((ValueBucket)oldValue).add( value );
    }
    // A second value for a key turns the slot into a bucket holding both.
    ValueBucket bucket = new ValueBucket();
    bucket.add( oldValue );
    bucket.add( value );
    values[idx] = bucket;
    return true;
  }

  @Override
  boolean remove( Object value, @Nullable Comparable<?> key )
  {
    int idx = indexOf( key );
    // A missing key leaves the node unchanged, so there is nothing to save.
    if( idx < 0 )
    {
      // key not found
      return false;
    }
    Object oldValue = values[idx];
    if( oldValue.getClass() == ValueBucket.class )
    {
      ValueBucket bucket = (ValueBucket)oldValue;
      bucket.remove( value );
      if( bucket.size() > 0 )
      {
        return true;
      }
      // An emptied bucket is treated like a matched single value, so the key and its slot are
      // dropped below.
      oldValue = null;
    }
    if( oldValue != null && !oldValue.equals( value ) )
    {
      // the stored single value is a different one
      return true;
    }
    removeAt( idx );
    values = removeFrom( values, idx );

    return true;
  }

  @Override
  boolean search( int min, int max, Comparable<?> key, SearchTermOperator op, IndexTransaction<?> transaction,
                  String searchTerm, String displayValue )
  {
    for( int i = min; i < max; i++ )
    {
      // A hit is marked exact when the stored key equals the search key; e.g. in a prefix search,
      // only the key equal to the term counts.
      boolean exactMatch = Objects.equals( get( i ), key );
      Object value = values[i];
      if( !matchValue( transaction, value, exactMatch, searchTerm, displayValue ) )
      {
        return false;
      }
    }
    return true;
  }

  private static boolean matchValue( IndexTransaction transaction, Object val, boolean exactMatch,
                                     String searchTerm, String displayValue )
  {
    if( val == null )
    {
      return true;
    }
    if( val.getClass() == ValueBucket.class )
    {
      boolean retVal = true;
      for( Object bucketValue : ((ValueBucket)val).getValues() )
      {
        if( bucketValue != null )
        {
          // The non-short-circuit & offers every value in the bucket to the transaction even after
          // one is refused, while still reporting the refusal.
          retVal = retVal & transaction.addEntry( bucketValue, exactMatch, searchTerm, displayValue );
        }
      }
      return retVal;
    }
    else
    {
      return transaction.addEntry( val, exactMatch, searchTerm, displayValue );
    }
  }

  @Override
  boolean matchAll( IndexTransaction<?> transaction, String searchTerm )
  {
    for( int i = 0; i < values.length; i++ )
    {
      // Every value counts as exact and gets an empty display value, which addMatch in the result
      // entry ignores.
      if( !matchValue( transaction, values[i], true, searchTerm, "" ) )
      {
        return false;
      }
    }
    return true;
  }

  @Override
  int size()
  {
    return values.length;
  }

  /**
   * Split into two new LeafNodes. The current LeafNode will be deleted.
   *
   * @return an object holding the new LeafNodes
   */
  @Override
  IndexUpdate split()
  {
    IndexUpdate res = new IndexUpdate();
    // With 512 values, the halves hold 0-255 and 256-511. The split key is the second half's first
    // key and stays in that leaf, matching the rule that a key equal to a separator routes right.
    int divider = values.length / 2;

    res.firstNode = new LeafNode( copyRange( 0, divider ), Arrays.copyOfRange( values, 0, divider ) );
    Object[] secondKeys = copyRange( divider, values.length );
    res.secondNode = new LeafNode( secondKeys, Arrays.copyOfRange( values, divider, values.length ) );
    res.splitKey = secondKeys[0];
    return res;
  }

  Object getValue( int idx )
  {
    return values[idx];
  }

}
