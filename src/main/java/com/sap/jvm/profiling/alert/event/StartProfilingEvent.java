package com.sap.jvm.profiling.alert.event;

/**
 * Triggered by the profiling instance when the profiling is started.
 */
public interface StartProfilingEvent extends ProfilingBaseEvent {
  
  /**
   * Distinguishes whether the profiling session was already active when profiling was started.
   */
  public boolean wasSessionAlreadyActive();

}
