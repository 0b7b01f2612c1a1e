package com.sap.jvm.profiling.summary.event;

/**
 * This class conatins timing information related to a specific thread.
 * The only information is the total CPU time this thread has used since
 * it has been started. It allows to compute deltas between two summary
 * events to be compared with the duration physical time.<br>
 * Note that the ratio between the CPU time and the elapsed time is a 
 * measure of the current load of this platform thread but in isolation.
 * 
 */
public interface TimeStatistic {

    /**
     * Return the total CPU time this thread has used since
     * it has been started. It allows to compute deltas between two summary
     * events to be compared with the duration physical time.<br>
     * The CPU time is measure in nanoseconds. It the CPU time measurement
     * feature has been disabled this value is null.<br>
     * Note that the ratio between the CPU time and the elapsed time is a 
     * measure of the current load of this platform thread but in isolation.
     * 
     * @return the CPU time in nanoseconds.
     * @see DeclareThreadEvent#isCPTimeMeasurementEnabled()
     */
    public long getCPUDuration();

}
