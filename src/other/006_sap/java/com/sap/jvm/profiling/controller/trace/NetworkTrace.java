/*
 * Profiling trace that reports transferred, read and written byte counts, total, read and write
 * durations, and its spec.
 */
package com.sap.jvm.profiling.controller.trace;

public interface NetworkTrace extends ProfilingTrace {
    public long getNrOfTransferredBytes();
    
    public long getNrOfReadBytes();
    
    public long getNrOfWrittenBytes();
    
    public long getDuration();
    
    public long getReadDuration();
    
    public long getWriteDuration();
    
    public NetworkTraceSpec getSpecification();
}
