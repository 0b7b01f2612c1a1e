package com.sap.jvm.profiling.alert.event;

/**
 * Event indicates that the network I/O analysis was stopped on the VM side.
 */
public interface StopNetworkIoAnalysisEvent extends AlertEventBase {

}
