/*
 * Profiling packet with the monitor blocked-enter accessors except getId: thread and optional
 * blocker index, timestamp, stack trace index, object id, lock count and safepoint time.
 */
package com.sap.jvm.profiling.synchronization.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

public interface ReentrantLockBlockedEnterEvent extends ProfilingPacket {
    
    public char getThreadIndex();
    
    public long getTimeStamp();
    
    public int getStackTraceIndex();
    
    public boolean hasBlockerThread();
    
    public char getBlockerThreadIndex();
    
    public long getCumulatedSafepointTime();
    
    public long getObjectId();
    
    public long getLockCount();
}
