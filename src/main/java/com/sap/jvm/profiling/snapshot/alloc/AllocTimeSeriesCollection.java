/*
 * Declares a time series collection for allocation rates, with constants that index its series:
 * heap bytes, heap objects, stack bytes and stack objects per second.
 */
package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.snapshot.util.TimeSeriesCollection;

public interface AllocTimeSeriesCollection extends TimeSeriesCollection {

    public static final int HEAP_ALLOCATED_BYTES_PER_SECOND = 0;
    public static final int HEAP_ALLOCATED_OBJECTS_PER_SECOND = 1;
    public static final int STACK_ALLOCATED_BYTES_PER_SECOND = 2;
    public static final int STACK_ALLOCATED_OBJECTS_PER_SECOND = 3;
    /**
     * Number of series, one more than the highest index, 3.
     */
    public static final int NR_OF_SERIES = 4;

}
