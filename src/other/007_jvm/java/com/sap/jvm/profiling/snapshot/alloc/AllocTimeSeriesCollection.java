/*
 * Time series collection for allocations; its constants index the bytes-per-second and
 * objects-per-second series and give their count.
 */
package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.snapshot.util.TimeSeriesCollection;

public interface AllocTimeSeriesCollection extends TimeSeriesCollection {
  public final static int ALLOCATED_BYTES_PER_SECOND = 0;
  public final static int ALLOCATED_OBJECTS_PER_SECOND = 1;
  /**
   * Equals the number of index constants above, so valid series indices run from 0 to 1.
   */
  public final static int NR_OF_SERIES = 2;
}
