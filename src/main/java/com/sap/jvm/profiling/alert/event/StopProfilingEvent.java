package com.sap.jvm.profiling.alert.event;

/**
 * Triggered by the profiling instance when the profiling is stopped.
 */
public interface StopProfilingEvent extends ProfilingBaseEvent {
  
}
