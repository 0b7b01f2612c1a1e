/*
 * Profiling packet exposing only a thread index, a timestamp and a cumulated safepoint time.
 */
package com.sap.jvm.profiling.synchronization.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

public interface MonitorBlockedExitEvent extends ProfilingPacket {
    
    public char getThreadIndex();
    
    public long getTimeStamp();

    public long getCumulatedSafepointTime();
}
