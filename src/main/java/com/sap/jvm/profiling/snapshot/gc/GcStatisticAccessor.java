package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;
import com.sap.jvm.util.pair.LongPair;

/**
 * Access to the GC statistics of a snapshot
 */
public interface GcStatisticAccessor extends SnapshotResource {

  /**
   * @param s snapshot
   * @param gcId GC identifier
   * @return GC statistic referenced by given GC identifier
   */
  GcStatistic getGcStatistic(Snapshot s, long gcId);

  /**
   * Determine range of GC identifiers limited by min/maxGcId
   * 
   * @param minGcId lower bound
   * @param maxGcId upper bound
   * @return GC identifiers range
   */
  LongPair getGcRangeIds(long minGcId, long maxGcId);
}
