package com.sap.jvm.profiling.memory.event;

/**
 * Describes the statistic data collected at the end of a GC using the G1 GC.
 */
public interface GcStatisticG1Gc extends GcStatistic {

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
   * Returns the nr of threads used for scavenging by the G1 GC.
   *
   * @return the nr of threads
   */
  public int getNrOfScavengeThreads();

  /**
   * Returns the number of bytes freed by the concurrent GC.
   *
   * @return the number of bytes
   */
  public long getBytesFreedConcurrently();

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

  /**
   * Returns the number of regions that were committed at the end of the GC.
   *
   * @return the number of regions committed after the GC
   */
  public long getCommittedRegionsAfterGc();

  /**
   * Returns the number of regions that were committed at the beginning of the GC.
   *
   * @return the number of regions committed before the GC
   */
  public long getCommittedRegionsBeforeGc();

  /**
   * Returns the number of regions that were free at the end of the GC.
   *
   * @return the number of regions free after the GC
   */
  public long getFreeRegionsAfterGc();

  /**
   * Returns the number of regions that were free at the beginning of the GC.
   *
   * @return the number of regions free before the GC
   */
  public long getFreeRegionsBeforeGc();

  /**
   * Returns the number of regions that were occupied by humongous objects at the end of the GC.
   *
   * @return the number of regions occupied by humongous objects after the GC
   */
  public long getHumongousRegionsAfterGc();

  /**
   * Returns the number of regions that were occupied by humongous objects at the beginning of the GC.
   *
   * @return the number of regions occupied by humongous objects before the GC
   */
  public long getHumongousRegionsBeforeGc();

  /**
   * Returns the number of start regions of humongous objects at the end of the GC.
   *
   * @return the number of humongous start regions after the GC
   */
  public long getHumongousStartRegionsAfterGc();

  /**
   * Returns the number of start regions of humongous objects at the beginning of the GC.
   *
   * @return the number of humongous start regions before the GC
   */
  public long getHumongousStartRegionsBeforeGc();

  /**
   * Returns the number of young regions at the end of the GC.
   *
   * @return the number of young regions after the GC
   */
  public long getYoungRegionsAfterGc();

  /**
   * Returns the number of young regions at the beginning of the GC.
   *
   * @return the number of young regions before the GC
   */
  public long getYoungRegionsBeforeGc();

  /**
   * Returns the number of survivor regions at the end of the GC.
   *
   * @return the number of survivor regions after the GC
   */
  public long getSurvivorRegionsAfterGc();

  /**
   * Returns the number of survivor regions at the beginning of the GC.
   *
   * @return the number of survivor regions before the GC
   */
  public long getSurvivorRegionsBeforeGc();

  /**
   * Returns the target number of young regions at the end of the GC.
   *
   * @return the target number of young regions after the GC
   */
  public long getYoungListTargetRegionsAfterGc();

  /**
   * Returns the target number of young regions at the beginning of the GC.
   *
   * @return the target number of young regions before the GC
   */
  public long getYoungListTargetRegionsBeforeGc();

  /**
   * Returns the maximum number of young regions at the end of the GC.
   *
   * @return the maximum number of young regions after the GC
   */
  public long getYoungListMaximumRegionsAfterGc();

  /**
   * Returns the maximum number of young regions at the beginning of the GC.
   *
   * @return the maximum number of young regions before the GC
   */
  public long getYoungListMaximumRegionsBeforeGc();

  /**
   * Returns the reason of selecting the size of the young gen.
   *
   * @return reason how the size of young gen was selected
   */
  public GcG1YoungListTargetSelReason getYoungListTargetSelReason();

  /**
   * Returns the collection set summary.
   *
   * @return collection set summary
   */
  public GcG1CollectionSet getCollectionSet();
}
