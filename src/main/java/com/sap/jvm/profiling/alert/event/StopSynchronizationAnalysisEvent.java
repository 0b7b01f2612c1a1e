package com.sap.jvm.profiling.alert.event;

/**
 * Event indicates that the synchronization analysis was stopped on the VM side.
 */
public interface StopSynchronizationAnalysisEvent extends AlertEventBase {

}
