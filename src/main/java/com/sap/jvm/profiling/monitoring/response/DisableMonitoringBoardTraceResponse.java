package com.sap.jvm.profiling.monitoring.response;

/**
 * The response to the command DisableMonitoringBoardTraceCommand
 *
 */
public interface DisableMonitoringBoardTraceResponse {

}
