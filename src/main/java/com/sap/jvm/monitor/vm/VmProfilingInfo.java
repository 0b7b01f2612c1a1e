/*
 * Unlike the profiling package interface of the same name, this one also reports run counts and
 * attachment flags.
 */
package com.sap.jvm.monitor.vm;

/**
 * Profiling state of a VM: active runs, profiling port and attached profiler.
 */
public interface VmProfilingInfo {
    int getNrOfActiveProfilingRuns();
    int getProfilingPort();
    boolean hasAttachableProfilingRun();
    boolean isCommandLineProfilingEnabled();
    boolean isProfilerAttached();
}
