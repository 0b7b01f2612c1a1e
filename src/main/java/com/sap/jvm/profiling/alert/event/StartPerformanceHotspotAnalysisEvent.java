package com.sap.jvm.profiling.alert.event;

/**
 * Event indicates that the performance hotspot analysis was started on the VM side.
 */
public interface StartPerformanceHotspotAnalysisEvent extends AlertEventBase {

}
