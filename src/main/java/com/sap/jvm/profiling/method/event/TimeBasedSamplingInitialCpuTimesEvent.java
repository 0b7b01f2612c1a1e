package com.sap.jvm.profiling.method.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * Event containing the initial CPU times for all entries contained
 * in the following {@link TimeBasedSamplingEvent}s.
 * 
 * @see TimeBasedSamplingEvent
 * 
 */
public interface TimeBasedSamplingInitialCpuTimesEvent extends ProfilingPacket {
    /**
     * Gets the number of entries contained in this event.
     * 
     * @return
     */
    public abstract int getNrOfThreads();

    /**
     * Gets the system time at which the event was generated.
     * The value uses nanoseconds as unit. The initial value is not defined.
     * 
     * @return
     */
    public abstract long getTimeStamp();

    /**
     * Gets the thread index of the entry with the given index.
     * 
     * @return
     */
    public abstract char getThreadIndex(int index);

    /**
     * Gets the initial time consumed.
     * 
     * @return
     */
    public abstract long getCPUTime(int index);
}
