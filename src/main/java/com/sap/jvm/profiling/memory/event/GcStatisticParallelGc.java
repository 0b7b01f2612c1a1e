package com.sap.jvm.profiling.memory.event;

/**
 * Describes the statistic data collected at the end of a GC using the ParallelGC GC.
 */
public interface GcStatisticParallelGc extends GcStatistic {

  /* **********************************************************************
   * Abstract Methods
   * **********************************************************************
   */

  /**
   * Returns the nr of threads used for scavenging by the Parallel GC.
   *
   * @return the nr of threads
   */
  public int getNrOfScavengeThreads();

}
