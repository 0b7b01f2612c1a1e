package com.sap.jvm.profiling.memory.event;

/**
 * Describes the statistic data collected at the end of a GC using the ParallelOldGC GC.
 */
public interface GcStatisticParallelOldGc extends GcStatistic {

  /* **********************************************************************
   * Abstract Methods
   * **********************************************************************
   */

  /**
   * Returns the nr of threads used for scavenging by the Parallel (Old) GC.
   *
   * @return the nr of threads
   */
  public int getNrOfScavengeThreads();

  /**
   * Returns the nr of threads used for compaction by the Parallel (Old) GC.
   *
   * @return the nr of threads
   */
  public int getNrOfCompactThreads();

}
