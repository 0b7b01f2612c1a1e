package com.sap.jvm.profiling.alert.event;

/**
 * Event indicates that the network I/O analysis was started on the VM side.
 */
public interface StartNetworkIoAnalysisEvent extends AlertEventBase {

}
