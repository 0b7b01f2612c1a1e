package com.sap.jvm.profiling.snapshot.impl.sync.util;

import com.sap.jvm.profiling.sync.event.SyncEnteredEvent;

/** This class encapsulates the operations for accessing the blocking threads information
  * from the profiling data.  
  */
public abstract interface BlockingThreadCache  
   {
   /**
    * Yields the exits on monitorId that may have blocked the entering thread; call next() before
    * reading the first candidate.
    */
   public BlockingThreadCacheIterator iterator(long monitorId, long startTimestamp, long endTimestamp, 
                                               char enterThread, long enterLockCount, SyncEnteredEvent exitEvent);   
   }
