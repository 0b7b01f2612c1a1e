package com.sap.jvm.profiling.memory.event;

/**
 * Represents the statistic data of a GC.
 * <p>
 * The statistic data of a full GC ({@link #isFullGc()}) are different from the data of a 
 * minor GC.
 * </p>
 */
public interface GcStatisticBase {

  /* **********************************************************************
   * General
   * **********************************************************************
   */

  /**
   * Returns {@code true}, if the statistic results from a full GC event and {@code false}, if it results from 
   * one or more minor GC events.
   *
   * @return {@code true} in case of full GC events, {@code false} in case of minor GC events
   */
  public boolean isFullGc();
  
  /**
   * Returns the timestamp of the GC.
   * 
   * @return the timestamp
   */  
  public long getTimestamp();

  /**
   * Returns the GC nr.
   *
   * @return GC nr
   */
  public long getGcNr();
  
  /**
   * Returns the type of the GC evaluating the data.
   * @return GC type of the statistic
   */
  public GcType getGcType();

  /**
   * Returns the cause of the GC.
   * <p>
   * The cause describes the trigger of the GC, which was for example an allocation failure or an explicit call to
   * {@link System#gc()}.
   * </p>
   *
   * @return the cause of the GC
   */
  GcCause getCause();
  
  /**
   * Returns the duration of the GC.
   *
   * @return the duration of the GC
   */
  public long getDuration();
  
  /**
   * Returns the maximum stop the world duration of the GC.
   * 
   * @return the max stop the world duration of the GC
   */
  public long getMaxStopTheWorldDuration();
  
  /**
   * Returns {@code true} if soft references were forcibly cleared during this GC.
   *
   * @return {@code true} if this GC cleared soft references by force
   */
  public boolean isForcedSoftRefClear();

  /**
   * Returns the allocation goal in bytes.
   * @return allocation goal in bytes
   */
  public long getAllocationGoal();
  
  /**
   * Returns the number of page faults ({@link #getMajorPageFaults()} + {@link #getMinorPageFaults()}) which occurred
   * during the GC.
   *
   * @return the number of page faults
   */
  public long getPageFaults();

  /**
   * Returns the number of major page faults which occurred during the GC.
   * 
   * @return the number of major page faults
   */
  public long getMajorPageFaults();
  
  /**
   * Returns the number of minor page faults which occurred during the GC.
   * 
   * @return the number of minor page faults
   */
  public long getMinorPageFaults();
  
  /**
   * Returns the CPU time of the GC.
   *
   * @return the CPU time of the GC
   */
  public long getCpuTime();

  /**
   * Returns the number of loaded array classes at the end of the GC.
   *
   * @return number of array classes after the GC
   */
  public long getNrOfArrayClassesAfterGc();

  /**
   * Returns the number of loaded array classes at the begin of the GC.
   *
   * @return number of array classes before the GC
   */
  public long getNrOfArrayClassesBeforeGc();

  /**
   * Returns the number of loaded non-array classes at the end of the GC.
   *
   * @return number of non-array classes after the GC
   */
  public long getNrOfNonArrayClassesAfterGc();

  /**
   * Returns the number of loaded non-array classes at the begin of the GC.
   *
   * @return number of non-array classes before the GC
   */
  public long getNrOfNonArrayClassesBeforeGc();

  /* **********************************************************************
   * Heap Utilization
   * **********************************************************************
   */

  /**
   * Returns the heap size used in eden at begin of the GC.
   *
   * @return heap size used in eden before the GC
   */
  public long getBytesInEdenBeforeGc();
  
  /**
   * Returns the heap size used in from at begin of the GC.
   *
   * @return heap size used in from before the GC
   */
  public long getBytesInFromBeforeGc();
  
  /**
   * Returns the heap size used in to at begin of the GC.
   *
   * @return heap size used in to before the GC
   */
  public long getBytesInToBeforeGc();
  
  /**
   * Returns the heap size used in the old generation at begin of the GC.
   *
   * @return the heap size used in old generation before the GC
   */
  public long getBytesInOldBeforeGc();
  
  /**
   * Returns the heap size used in the perm generation at begin of the GC.
   *
   * @return the heap size used in perm generation before the GC
   */
  public long getBytesInPermBeforeGc();
  
  /**
   * Returns the heap size used in the non-perm generation at begin of the GC.
   *
   * @return the heap size used in non-perm generation before the GC
   */
  public long getBytesInNonPermBeforeGc();
  
  /**
   * Returns the size used in the class space at begin of the GC.
   *
   * @return the size used in class space before the GC
   */
  public long getBytesInClassSpaceBeforeGc();
  
  /**
   * Returns the number of bytes wasted by TLABs at begin of the GC.
   * 
   * @return the number of bytes wasted by TLABs before the GC
   */
  public long getBytesWastedByTLABsBeforeGc();
  
  /**
   * Returns the heap size used in the old generation at end of the GC.
   *
   * @return heap size used in the old generation after the GC
   */
  public long getBytesInOldAfterGc();
  
  /**
   * Returns the heap size used in eden at end of the GC.
   *
   * @return heap size used in eden after the GC
   */
  public long getBytesInEdenAfterGc();
  
  /**
   * Returns the heap size used in from at end of the GC.
   *
   * @return heap size used in from after the GC
   */
  public long getBytesInFromAfterGc();

  /**
   * Returns the heap size used in to at end of the GC.
   *
   * @return heap size used in to after the GC
   */
  public long getBytesInToAfterGc();
  
  /**
   * Returns the heap size used in the perm generation at end of the GC.
   * @return the heap size used in perm generation after the GC
   */
  public long getBytesInPermAfterGc();

  /**
   * Returns the heap size used in the non-perm generation at end of the GC.
   * @return the heap size used in non-perm generation after the GC
   */
  public long getBytesInNonPermAfterGc();  
  
  /**
   * Returns the size used in the class space at end of the GC.
   * @return the size used in class space after the GC
   */
  public long getBytesInClassSpaceAfterGc();  
  
  /**
   * Returns the heap size used in the young generation at begin of the GC.
   * @return heap size in bytes of the young generation before the GC
   */
  public long getBytesInYoungBeforeGc();
  
  /**
   * Returns the heap size used in the young generation at end of the GC.
   * @return heap size in bytes of the young generation after the GC
   */
  public long getBytesInYoungAfterGc();
  
  /**
   * Returns the committed heap size in bytes of the old generation after the GC.
   *
   * @return committed heap size in bytes of the old generation
   * @see #getBytesInOldAfterGc()
   * @see #getCommittedBytesInOldBeforeGc()
   */
  public long getCommittedBytesInOldAfterGc();
  
  /**
   * Returns the committed heap size in bytes of the old generation before the GC.
   *
   * @return committed heap size in bytes of the old generation
   * @see #getBytesInOldBeforeGc()
   * @see #getCommittedBytesInOldAfterGc()
   */
  public long getCommittedBytesInOldBeforeGc();
  
  /**
   * Returns the committed heap size in bytes of the perm generation after the GC.
   *
   * @return committed heap size in bytes of the perm generation
   * @see #getBytesInPermAfterGc()
   * @see #getCommittedBytesInPermBeforeGc()
   */
  public long getCommittedBytesInPermAfterGc();
  
  /**
   * Returns the committed heap size in bytes of the perm generation before the GC.
   *
   * @return committed heap size in bytes of the perm generation
   * @see #getBytesInPermBeforeGc()
   * @see #getCommittedBytesInPermAfterGc()
   */
  public long getCommittedBytesInPermBeforeGc();
  
  /**
   * Returns the committed heap size in bytes of the non-perm generation after the GC.
   *
   * @return committed heap size in bytes of the non-perm generation
   * @see #getBytesInNonPermAfterGc()
   * @see #getCommittedBytesInNonPermBeforeGc()
   */
  public long getCommittedBytesInNonPermAfterGc();  
  
  /**
   * Returns the committed heap size in bytes of the non-perm generation before the GC.
   *
   * @return committed heap size in bytes of the non-perm generation
   * @see #getBytesInNonPermBeforeGc()
   * @see #getCommittedBytesInNonPermAfterGc()
   */
  public long getCommittedBytesInNonPermBeforeGc();  

  /**
   * Returns the committed size in bytes of the class space after the GC.
   *
   * @return committed size in bytes of the class space
   * @see #getBytesInClassSpaceAfterGc()
   * @see #getCommittedBytesInClassSpaceBeforeGc()
   */
  public long getCommittedBytesInClassSpaceAfterGc();  

  /**
   * Returns the committed size in bytes of the class space before the GC.
   *
   * @return committed size in bytes of the class space
   * @see #getBytesInClassSpaceBeforeGc()
   * @see #getCommittedBytesInClassSpaceAfterGc()
   */
  public long getCommittedBytesInClassSpaceBeforeGc();  
  
  /**
   * Returns the committed heap size in bytes of the young generation after the GC.
   * 
   * @return committed heap size in bytes of the young generation
   * @see #getCommittedBytesInYoungBeforeGc()
   */
  public long getCommittedBytesInYoungAfterGc();
  
  /**
   * Returns the committed heap size in bytes of the young generation including the from and to space when starting
   * the GC.
   *
   * @return committed heap size in bytes of the young generation
   * @see #getCommittedBytesInYoungAfterGc()
   */
  public long getCommittedBytesInYoungBeforeGc();

  /**
   * Returns the committed heap size in bytes of eden when starting the GC.
   *
   * @return committed heap size in bytes of eden
   * @see #getCommittedBytesInEdenAfterGc()
   */
  public long getCommittedBytesInEdenBeforeGc();

  /**
   * Returns the committed heap size in bytes of eden after the GC.
   *
   * @return committed heap size in bytes of eden
   * @see #getCommittedBytesInEdenBeforeGc()
   */
  public long getCommittedBytesInEdenAfterGc();

  /**
   * Returns the committed heap size in bytes of the from space when starting the GC.
   *
   * @return committed heap size in bytes of the from space
   * @see #getCommittedBytesInFromAfterGc()
   */
  public long getCommittedBytesInFromBeforeGc();

  /**
   * Returns the committed heap size in bytes of the from space after the GC.
   *
   * @return committed heap size in bytes of the from space
   * @see #getCommittedBytesInFromBeforeGc()
   */
  public long getCommittedBytesInFromAfterGc();
  
  /**
   * Returns the committed heap size in bytes of the to space when starting the GC.
   *
   * @return committed heap size in bytes of the to space
   * @see #getCommittedBytesInToAfterGc()
   */
  public long getCommittedBytesInToBeforeGc();

  /**
   * Returns the committed heap size in bytes of the to space after the GC.
   *
   * @return committed heap size in bytes of the to space
   * @see #getCommittedBytesInToBeforeGc()
   */
  public long getCommittedBytesInToAfterGc();
  
  /* **********************************************************************
   * Maximum Sizes
   * **********************************************************************
   */

  /**
   * Returns the maximum old generation size in bytes.
   * @return maximum old generation size
   */
  public long getMaxOldGenSize();

  /**
   * Returns the maximum heap size in bytes of the perm generation.
   * @return maximum heap size in bytes of the perm generation
   */
  public long getMaxPermGenSize();
  
  /**
   * Returns the maximum non-perm generation size in bytes.
   * @return maximum non-perm generation size
   */
  public long getMaxNonPermGenSize();

  /**
   * Returns the maximum class space size in bytes.
   * @return maximum class space size
   */
  public long getMaxClassSpaceSize();

  /**
   * Returns the maximum young generation size in bytes.
   * @return maximum young generation size
   */
  public long getMaxYoungGenSize();
  
  /* **********************************************************************
   * Single events
   * **********************************************************************
   */
  
  /**
   * Returns the number of events belonging to this statistic.
   * @return the number of events
   */
  public int getNrOfEvents();

  /**
   * Returns the single events belonging to this statistic.
   *
   * @return array of single events
   */
    public GcEventBase[] getEvents();
  
  /**
   * Returns the number of full GCs.
   * 
   * @return number of full GCs
   */
  public long getNrOfFullGcs();

  /* **********************************************************************
   * Scavenges
   * **********************************************************************
   */

  /**
   * Returns the tenuring threshold in number of survived scavenges.
   * 
   * @return young generation tenuring threshold
   */
  public int getTenuringThreshold();


  /* **********************************************************************
   * Cumulative Data
   * **********************************************************************
   */
  
  /**
   * Returns the cumulative GC duration.
   *
   * @return the cumulative GC duration
   */
  public long getCumulativeDuration();

  /**
   * Returns the cumulative CPU time of the GC.
   * 
   * @return the cumulative GC CPU time
   */
  public long getCumulativeCpuTime();
  
  /**
   * Returns the cumulative number of page faults.
   * @see #getPageFaults()
   *
   * @return the cumulative number of page faults
   */
  public long getCumulativePageFaults();

  /**
   * Returns the cumulative number of major page faults.
   * @see #getMajorPageFaults()
   * 
   * @return cumulative number of major page faults
   */
  public long getCumulativeMajorPageFaults();
  
  /**
   * Returns the cumulative number of minor page faults.
   * @see #getMinorPageFaults()
   * 
   * @return cumulative number of minor page faults
   */
  public long getCumulativeMinorPageFaults();
  
  /**
   * Returns the cumulative number of unloaded non-array classes.
   * 
   * @return number of unloaded non-array classes
   * @see #getCumulativeNrOfUnloadedArrayClasses()
   */
  public long getCumulativeNrOfUnloadedNonArrayClasses();
  
  /**
   * Returns the cumulative number of unloaded array classes.
   * 
   * @return number of unloaded array classes
   * @see #getCumulativeNrOfUnloadedNonArrayClasses()
   */
  public long getCumulativeNrOfUnloadedArrayClasses();
  
  /**
   * Returns the cumulative number of bytes allocated in the perm generation.
   * @return number of bytes allocated in the perm generation
   */
  public long getCumulativeBytesAllocatedInPerm();
  
  /**
   * Returns the cumulative number of bytes freed in the perm generation.
   * @return number of bytes freed in the perm generation
   */
  public long getCumulativeBytesFreedInPerm();
  
  /**
   * Returns the cumulative number of bytes allocated in the non-perm generation.
   * @return number of bytes allocated in the non-perm generation
   */
  public long getCumulativeBytesAllocatedInNonPerm();
  
  /**
  * Returns the cumulative number of bytes freed in the non-perm generation.
  * @return number of bytes freed in the non-perm generation
  */
  public long getCumulativeBytesFreedInNonPerm();  

  /* **********************************************************************
   *  Reference Statistics
   * **********************************************************************
   */
  
  /**
   * Returns the sum of cleared soft references.
   *
   * @return number of cleared soft references
   */
  public long getClearedSoftRefsSum();

  /**
   * Returns the sum of enqueued soft references.
   * @return number of enqueued soft references
   */
  public long getEnqueuedSoftRefsSum();

  /**
   * Returns the sum of cleared weak references.
   * @return number of cleared weak references
   */
  public long getClearedWeakRefsSum();
  
  /**
   * Returns the sum of enqueued weak references.
   * @return number of enqueued weak references
   */
  public long getEnqueuedWeakRefsSum();
  
  /**
   * Returns the sum of enqueued final references.
   * @return number of enqueued final references
   */
  public long getEnqueuedFinalRefsSum();
  
  /**
   * Returns the sum of enqueued phantom references.
   * @return number of enqueued phantom references
   */
  public long getEnqueuedPhantomRefsSum();

  /**
   * Returns the time since the last concurrent GC in milliseconds.
   *
   * @return time since last concurrent GC in milliseconds
   */
  public long getMillisSinceLastConcGC();

  /* **********************************************************************
   * Miscellaneous
   * **********************************************************************
   */
  
  /**
   * Returns the end timestamp of the last event belonging to this statistic.
   *
   * @return end timestamp of the last event
   * @see #getTimestamp()
   */
  public long getLastEventEndTimeStamp();
}
