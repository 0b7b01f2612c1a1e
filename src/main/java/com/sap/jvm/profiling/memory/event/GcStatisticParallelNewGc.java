package com.sap.jvm.profiling.memory.event;

/**
 * Describes the statistic data collected at the end of a GC using the ParallelNewGC GC.
 */
public interface GcStatisticParallelNewGc extends GcStatistic {

  /* **********************************************************************
   * Abstract Methods
   * **********************************************************************
   */

  /**
   * Returns the nr of threads used for scavenging by the Parallel New GC.
   *
   * @return the nr of threads
   */
  public int getNrOfScavengeThreads();

}
