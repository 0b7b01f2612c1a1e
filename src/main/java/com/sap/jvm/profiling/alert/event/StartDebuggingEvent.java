package com.sap.jvm.profiling.alert.event;

/**
 * Triggered by the profiling instance when the debugging session is started.
 */
public interface StartDebuggingEvent extends DebuggingBaseEvent {

  /**
   * Returns whether the debugging session was already active when it was started.
   */
  public boolean wasSessionAlreadyActive();
}
