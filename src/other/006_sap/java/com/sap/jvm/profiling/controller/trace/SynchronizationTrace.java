/*
 * Profiling trace that reports blocked event count, blocked time, wait event count, and its
 * synchronization spec.
 */
package com.sap.jvm.profiling.controller.trace;

public interface SynchronizationTrace extends ProfilingTrace {
    public long getNrOfBlockedEvents();

    public long getBlockedTime();

    public long getNrOfWaitEvents();

    public SynchronizationTraceSpec getSpecification();
}
