package com.sap.jvm.profiling.alert.event;

/**
 * Triggered by the profiling instance when the debugging session is stopped.
 */
public interface StopDebuggingEvent extends DebuggingBaseEvent {

}
