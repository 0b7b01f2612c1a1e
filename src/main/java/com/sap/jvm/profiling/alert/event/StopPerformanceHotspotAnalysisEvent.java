package com.sap.jvm.profiling.alert.event;

/**
 * Event indicates that the performance hotspot analysis was stopped on the VM side.
 */
public interface StopPerformanceHotspotAnalysisEvent extends AlertEventBase {

}
