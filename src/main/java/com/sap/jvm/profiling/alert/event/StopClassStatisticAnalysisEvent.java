package com.sap.jvm.profiling.alert.event;

/**
 * Event indicates that the class statistic analysis was stopped on the VM side.
 */
public interface StopClassStatisticAnalysisEvent extends AlertEventBase {

}
