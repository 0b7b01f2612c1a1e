package com.sap.jvm.profiling.alert.event;

/**
 * Event indicates that the file analysis was stopped on the VM side.
 */
public interface StopFileAnalysisEvent extends AlertEventBase {

}
