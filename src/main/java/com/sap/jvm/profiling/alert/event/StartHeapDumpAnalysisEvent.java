package com.sap.jvm.profiling.alert.event;

/**
 * Event indicates that the heap dump analysis was started on the VM side.
 */
public interface StartHeapDumpAnalysisEvent extends AlertEventBase {

}
