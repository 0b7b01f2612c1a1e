package com.sap.jvm.profiling.alert.event;

/**
 * Event indicates that the file analysis was started on the VM side.
 */
public interface StartFileAnalysisEvent extends AlertEventBase {

}
