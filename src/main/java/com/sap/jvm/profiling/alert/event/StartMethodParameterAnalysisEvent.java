package com.sap.jvm.profiling.alert.event;

/**
 * Event indicates that the method parameter analysis was started on the VM side.
 */
public interface StartMethodParameterAnalysisEvent extends AlertEventBase {

}
