package com.sap.jvm.profiling.alert.event;

/**
 * Event indicates that the allocation analysis was started on the VM side.
 */
public interface StartAllocationAnalysisEvent extends AlertEventBase {

}
