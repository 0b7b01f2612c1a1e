package com.sap.jvm.profiling.alert.event;

/**
 * Event indicates that the class statistic analysis was started on the VM side.
 */
public interface StartClassStatisticAnalysisEvent extends AlertEventBase {

}
