/*
 * Time series collection for called allocations, using the same layout: bytes at 0, objects at 1,
 * and a total of 2 series.
 */
package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.snapshot.util.TimeSeriesCollection;

public interface CalledTimeSeriesCollection extends TimeSeriesCollection {
  public final static int ALLOCATED_BYTES_PER_SECOND = 0;
  public final static int ALLOCATED_OBJECTS_PER_SECOND = 1;
  public final static int NR_OF_SERIES = 2;
}
