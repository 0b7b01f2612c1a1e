package com.sap.jvm.profiling.alert.event;

/**
 * Event indicates that the allocation analysis was stopped on the VM side.
 */
public interface StopAllocationAnalysisEvent extends AlertEventBase {

}
