package com.sap.jvm.profiling.alert.event;

/**
 * Event indicates that the garbage collection analysis was stopped on the VM side.
 */
public interface StopGarbageCollectionAnalysisEvent extends AlertEventBase {

}
