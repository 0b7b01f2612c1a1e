package com.sap.jvm.profiling.alert.event;

/**
 * Event indicates that the garbage collection analysis was started on the VM side.
 */
public interface StartGarbageCollectionAnalysisEvent extends AlertEventBase {

}
