package com.sap.jvm.profiling.memory.event;

/**
 * Describes the statistic data collected at the end of a GC using the CMS GC.
 */
public interface GcStatisticConcMarkSweepGc extends GcStatistic {

  /* **********************************************************************
   * Abstract Methods
   * **********************************************************************
   */

  /**
   * Returns {@code true} if the GC ran concurrently with the application.
   *
   * @return {@code true} in case of a concurrent GC with the app
   */
  public boolean isConcurrent();

  /**
   * Returns {@code true} if the old generation was compacted during the
   * evaluated GC cycle.
   *
   * @return true in case of a compacted old generation
   */
  public boolean isCompactingOld();

  /**
   * Returns the nr of threads used by the CMS GC.
   *
   * @return the nr of threads
   */
  public int getNrOfThreads();

  /**
   * Returns the number of bytes freed in the old generation by the concurrent
   * GC.
   *
   * @return the number of bytes
   */
  public long getBytesFreedConcurrentlyInOld();

  /**
   * Returns the number of bytes freed in the perm generation by the concurrent
   * GC.
   *
   * @return the number of bytes
   * @see #getCumulativeBytesFreedInPerm()
   */
  public long getBytesFreedConcurrentlyInPerm();

  /**
   * Returns the number of non-array classes unloaded by the concurrent GC
   *
   * @return the number of classes unloaded
   */
  public long getNrOfNonArrayClassesUnloadedConcurrently();

  /**
   * Returns the number of array classes unloaded by the concurrent GC
   *
   * @return the number of array classes unloaded
   */
  public long getNrOfArrayClassesUnloadedConcurrently();

}
