package com.inet.search.index;

import java.util.Arrays;

/**
 * The ids stored under one key of a leaf. Removed ids leave null slots, which readers skip.
 *
 * @param <T> the id type
 */
class ValueBucket<T>
{
    private T[] values = (T[])new Object[2];

    private int size;

    /**
     * @param value an id
     * @return true if the id was not in the bucket yet
     */
    boolean add( T value )
    {
        int free = -1;
        for( int i = values.length - 1; i >= 0; i-- )
        {
            if( values[i] == null )
            {
                free = i;
            }
            else if( values[i].equals( value ) )
            {
                return false;
            }
        }
        if( free < 0 )
        {
            free = values.length;
            values = Arrays.copyOf( values, free * 2 );
        }
        values[free] = value;
        size++;
        return true;
    }

    /**
     * @param value an id to remove
     */
    void remove( T value )
    {
        for( int i = 0; i < values.length; i++ )
        {
            if( value.equals( values[i] ) )
            {
                values[i] = null;
                size--;
                return;
            }
        }
    }

    /**
     * @return the count of ids
     */
    int size()
    {
        return size;
    }

    /**
     * @return the first id, or null if empty
     */
    T getSingleValue()
    {
        for( T value : values )
        {
            if( value != null )
            {
                return value;
            }
        }
        return null;
    }

    /**
     * @return the slots, null for a free one
     */
    T[] getValues()
    {
        return values;
    }
}
