package com.sap.jvm.profiling.jit.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * Super type of all JIT event.
 *
 */
public interface JitEvent extends ProfilingPacket {
    /**
     * Returns the time stamp of the event. The time stamp is relative to system start up and specified in nanoseconds.
     *
     * @return The time stamp.
     */
   long getTimestamp();
}
