/*
 * Profiling packet with the same three accessors as the monitor blocked-exit event: thread index,
 * timestamp and cumulated safepoint time.
 */
package com.sap.jvm.profiling.synchronization.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

public interface ReentrantLockBlockedExitEvent extends ProfilingPacket {
    
    public char getThreadIndex();
    
    public long getTimeStamp();

    public long getCumulatedSafepointTime();
}
