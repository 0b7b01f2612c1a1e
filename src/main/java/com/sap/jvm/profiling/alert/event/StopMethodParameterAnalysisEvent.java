package com.sap.jvm.profiling.alert.event;

/**
 * Event indicates that the method parameter analysis was stopped on the VM side.
 */
public interface StopMethodParameterAnalysisEvent extends AlertEventBase {

}
