package com.sap.jvm.profiling.presentation.impl.typed.performance;

/**
 * Classes which implement this interface can be used to provide information
 * about the performance model provider.
 * 
 */
public interface PerformanceHotspotProvider {
  /**
   * Returns the total cpu time of the underlying snapshot.
   * 
   * @return The cpu time.
   */
  long getSnapshotCpuTime();

  /**
   * Returns the total running time of the underlying snapshot.
   * 
   * @return The running time.
   */
  long getSnapshotRunningTime();

  /**
   * Returns the total sleeping time of the underlying snapshot.
   * 
   * @return The sleeping time.
   */
  long getSnapshotSleepingTime();

  /**
   * Returns the total time of the provider.
   * 
   * @return The sleeping time plus the larger of running and cpu time.
   */
  long getTotalTime();
}
