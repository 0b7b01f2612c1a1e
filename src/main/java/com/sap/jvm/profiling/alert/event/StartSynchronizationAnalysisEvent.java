package com.sap.jvm.profiling.alert.event;

/**
 * Event indicates that the synchronization analysis was started on the VM side.
 */
public interface StartSynchronizationAnalysisEvent extends AlertEventBase {

}
