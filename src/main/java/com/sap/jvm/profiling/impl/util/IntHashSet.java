/*
 * Bit set of ints: value v lives in word v>>5 at bit v&31, so 70 sits in word 2, bit 6. add grows
 * the array when needed and reports whether the bit was newly set. contains returns false past the
 * end instead of growing, and clear zeroes words but keeps the length.
 */
package com.sap.jvm.profiling.impl.util;

/**
 * Integer (dense) set implementation. Only supports insertion, lookup and clearing.
 * Using array of bits.
 */
public final class IntHashSet
{

    private final static int DEFAULT_SIZE = 8; // size of underlying array

    private int [] data;

    public IntHashSet()
    {
        this.data = new int [DEFAULT_SIZE];
    }

    public void clear()
    {
        for( int i = 0; i < data.length; i++ )
        {
            data [i] = 0;
        }
    }

    public boolean add( final int val )
    {
        final int arrayPos = val >> 5;
        final int bitPos = val & 31;

        if( arrayPos >= data.length )
        {
            // Grows to exactly the needed word count. Values must be non-negative, or the word
            // index is negative.
            final int [] newdata = new int [arrayPos + 1];
            System.arraycopy( data, 0, newdata, 0, data.length );
            data = newdata;
        }

        // The bit is already present, so the set is left unchanged.
        if( ( data [arrayPos] & ( 1 << bitPos ) ) != 0 )
        {
            return false;
        }
        data [arrayPos] |= ( 1 << bitPos );
        return true;
    }

    public boolean contains( final int val )
    {
        final int arrayPos = val >> 5;

        if( arrayPos >= data.length )
            return false;

        final int bitPos = val & 31;

        return ( data [arrayPos] & ( 1 << bitPos ) ) != 0;
    }
}
