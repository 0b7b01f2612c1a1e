/*
 * Read-only accessors for one garbage collection's statistics: its cause and type, timing, CPU
 * time and page faults, used and committed bytes per heap space before and after the collection,
 * class counts, space limits, the attached events and cumulative totals.
 */
package com.sap.jvm.profiling.memory.event;

public interface GcStatisticBase {

  GcCause getCause();
  /**
   * Cause of the collection, paired with whether soft references were forcibly cleared.
   */
  boolean isForcedSoftRefClear();

  GcType getGcType();
  boolean isFullGc();
  long getGcNr();
  
  long getTimestamp();
  long getDuration();
  long getMaxStopTheWorldDuration();
  long getCpuTime();

  long getPageFaults();
  long getMajorPageFaults();
  long getMinorPageFaults();
  
  int getTenuringThreshold();

  long getBytesInEdenBeforeGc();
  long getBytesInFromBeforeGc();
  long getBytesInToBeforeGc();
  long getBytesInOldBeforeGc();
  long getBytesInPermBeforeGc();
  long getBytesWastedByTLABsBeforeGc();
  long getBytesInYoungBeforeGc();
  long getBytesInNonPermBeforeGc();

  /**
   * Committed counterparts of the used-byte figures above, per space, before the collection.
   */
  long getCommittedBytesInEdenBeforeGc();
  long getCommittedBytesInFromBeforeGc();
  long getCommittedBytesInToBeforeGc();
  long getCommittedBytesInOldBeforeGc();
  long getCommittedBytesInPermBeforeGc();
  long getCommittedBytesInYoungBeforeGc();
  long getCommittedBytesInNonPermBeforeGc(); 
  
  /**
   * Used bytes after the collection; unlike the before side, no TLAB waste figure is offered here.
   */
  long getBytesInEdenAfterGc();
  long getBytesInFromAfterGc();
  long getBytesInToAfterGc();
  long getBytesInOldAfterGc();
  long getBytesInPermAfterGc();
  long getBytesInYoungAfterGc();
  long getBytesInNonPermAfterGc(); 

  long getCommittedBytesInEdenAfterGc();
  long getCommittedBytesInFromAfterGc();
  long getCommittedBytesInToAfterGc();
  long getCommittedBytesInOldAfterGc();
  long getCommittedBytesInPermAfterGc();
  long getCommittedBytesInYoungAfterGc();
  long getCommittedBytesInNonPermAfterGc(); 
  
  long getNrOfNonArrayClassesBeforeGc();
  long getNrOfNonArrayClassesAfterGc();
  long getNrOfArrayClassesBeforeGc();
  long getNrOfArrayClassesAfterGc();
  
  long getAllocationGoal();

  /**
   * Maximum sizes are given for old, perm, non-perm and young only, with no eden or survivor
   * split.
   */
  long getMaxOldGenSize();
  long getMaxPermGenSize();
  long getMaxNonPermGenSize();
  long getMaxYoungGenSize();

  /**
   * Count reported beside the array of GcEventBase records attached to this collection.
   */
  int getNrOfEvents();
  GcEventBase[] getEvents();

  long getNrOfFullGcs();

  /**
   * Cumulative getters report running totals across collections rather than values for this one.
   */
  long getCumulativeDuration();
  long getCumulativeCpuTime();
  
  long getCumulativePageFaults();
  long getCumulativeMajorPageFaults();
  long getCumulativeMinorPageFaults();

  long getCumulativeNrOfUnloadedNonArrayClasses();
  long getCumulativeNrOfUnloadedArrayClasses();

  long getCumulativeBytesAllocatedInPerm();
  long getCumulativeBytesFreedInPerm();
  long getCumulativeBytesAllocatedInNonPerm();
  long getCumulativeBytesFreedInNonPerm(); 

  /**
   * Reference sums per kind; soft and weak have cleared and enqueued counts, while final and
   * phantom have only enqueued counts.
   */
  long getClearedSoftRefsSum();
  long getEnqueuedSoftRefsSum();
  long getClearedWeakRefsSum();
  long getEnqueuedWeakRefsSum();
  long getEnqueuedFinalRefsSum();
  long getEnqueuedPhantomRefsSum(); 

}
