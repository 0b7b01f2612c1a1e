/*
 * Growable int stack backed by an array that starts at 32 slots. len marks how many leading slots
 * are live, so pop, setSize and clear only move that mark and never shrink or zero the array.
 * Bounds and emptiness checks are asserts, active only when assertions are enabled.
 */
package com.sap.jvm.profiling.impl.util;

import java.util.Arrays;

/**
 * Helper class for efficient manipulation/usage of integer arrays.
 * Supports fast pushing/poping of values.
 */
public final class IntArrayList
{
    private int [] data;
    private int len;

    public IntArrayList()
    {
        this.data = new int [32];
    }

    public int get( final int pos )
    {
        assert ( pos < len );
        return this.data [pos];
    }

    public void set( final int pos, final int val )
    {
        assert ( pos < len );
        this.data [pos] = val;
    }

    public void setSize( final int newsize )
    {
        // Can only shrink or keep the size; growing happens through push.
        assert ( newsize <= len );
        assert ( newsize >= 0 );

        this.len = newsize;
    }

    // adds an element and grows the data array by half when full
    public void push( final int val )
    {
        if( this.len >= this.data.length )
        {
            // Capacity grows by half with integer division, for example 32, 48, 72. Because the
            // start is 32, each growth adds room.
            final int [] newData = new int [this.data.length * 3 / 2];
            System.arraycopy( this.data, 0, newData, 0, this.len );
            this.data = newData;
        }
        this.data [this.len] = val;
        this.len++;
        return;
    }

    // removes topmost element
    public void pop()
    {
        assert ( this.len > 0 );
        this.len--;
    }

    public int getLast()
    {
        assert ( this.len > 0 );
        return this.data [this.len - 1];
    }

    public int size()
    {
        return this.len;
    }

    public void clear()
    {
        this.len = 0;
    }

    public int getMaxValue()
    {
        assert ( this.len > 0 );
        int res = this.data [0];
        // Linear scan over the live range only; slots past len are ignored.
        for( int i = 1; i < this.len; ++i )
            res = Math.max( res, this.data [i] );
        return res;
    }

    public int getMinValue()
    {
        assert ( this.len > 0 );
        int res = this.data [0];
        for( int i = 1; i < this.len; ++i )
            res = Math.min( res, this.data [i] );
        return res;
    }

    /**
     * Sorts ascending and removes all but one of each values (duplicates).
     */
    public void sortAscendingAndUnique()
    {

        if( len <= 1 )
            return; // trivial case

        // check if already sorted
        int lastNr = data [0];

        boolean sortedUnique = true;
        // Only ascending order is checked here. Equal neighbours still count as sorted because the
        // next pass removes them.
        for( int i = 1; i < len; ++i )
        {
            if( lastNr > data [i] )
            {
                sortedUnique = false;
                break;
            }
            lastNr = data [i];
        }

        if( !sortedUnique )
            Arrays.sort( data, 0, len );

        lastNr = data [0];
        // Compacts in place, keeping the first of each run of equal values. For example, [3,1,3,2]
        // sorts to [1,2,3,3], then 1, 2, 3 are written and len becomes 3. Slots past len keep
        // their old values.
        int newIndex = 1;
        for( int i = 1; i < len; ++i )
        {
            if( lastNr != data [i] )
            {
                lastNr = data [i];
                data [newIndex] = lastNr;
                newIndex++;
            }
        }
        len = newIndex;
    }
}
