package com.sap.jvm.profiling.alert.event;

/**
 * Event indicates that the heap dump analysis was stopped on the VM side.
 */
public interface StopHeapDumpAnalysisEvent extends AlertEventBase {

}
