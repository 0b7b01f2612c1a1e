package com.sap.jvm.profiling.memory.event;

/**
 * GC final marking.
 */
public interface GcEventG1FinalMarking extends GcEventConcurrentPhase {

  int getNrOfThreads();

  boolean isRemarkingParallel();

  boolean hasMarkingStackOverflowOccurred();

  /**
   * Successful and failed steals are separate counters, with no with-yield count here.
   */
  long getSuccessfulSteals();

  long getFailedSteals();

  /**
   * The interface fixes neither the length nor the slot meaning of this array or of the CPU
   * utilization array below.
   */
  double[] getSystemLoadAverage();

  double[] getVirtualCpuUtilization();

  boolean isReferenceProcessingParallel();

  long getNrOfBytesScanned();
  
  long getNrOfObjectReferencesReached();
  
  /**
   * Time spent in Remarking
   * @return remark time
   */
  long getRemarkingDuration();
  /**
   * Time spent in Remarking
   * @return remark cpu time
   */
  long getRemarkingCpuTime();
  /**
   * Time spent for Symbol & String Unloading 
   * @return symbol unload time
   */
  long getSymbolUnloadingDuration();
  /**
   * Time spent for Symbol & String Unloading 
   * @return symbol unload cpu time
   */
  long getSymbolUnloadingCpuTime();
  /**
   * time spent for ref handling
   * @return refhandling time
   */
  long getReferenceHandlingDuration();
  /**
   * time spent for ref handling
   * @return refhandling cpu time
   */
  long getReferenceHandlingCpuTime();
  /**
   * time spent for enqueueing
   * @return enqueueing time
   */
  long getReferenceEqueueingDuration();
  /**
   * time spent for enqueueing
   * @return enqueueing cpu time
   */
  long getReferenceEqueueingCpuTime();
}
