/*
 * Profiling packet for a blocked monitor entry: id, thread and optional blocker thread as char
 * indexes, timestamp, stack trace index, object id, lock count and cumulated safepoint time.
 */
package com.sap.jvm.profiling.synchronization.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

public interface MonitorBlockedEnterEvent extends ProfilingPacket {
    
    public long getId();
    
    public char getThreadIndex();
    
    public long getTimeStamp();
    
    public int getStackTraceIndex();
    
    public boolean hasBlockerThread();
    
    public char getBlockerThreadIndex();
    
    public long getCumulatedSafepointTime();
    
    public long getObjectId();

    public long getLockCount();
}
