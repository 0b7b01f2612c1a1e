package com.sap.jvm.profiling.monitoring.event;

import com.sap.jvm.profiling.monitoring.response.DisableMonitoringBoardTraceResponse;
import com.sap.jvm.profiling.monitoring.response.EnableMonitoringBoardTraceResponse;

/**
 * To be used as the last callback of {@link EnableMonitoringBoardTraceCommand}
 * and {@link DisableMonitoringBoardTraceCommand}. The contents of the passed
 * event is only valid, during the callback.
 * 
 */
public interface MonitoringEventHandler {
  
  /**
   * One overload per delivered object; each event is valid only during the call, so copy what's
   * kept.
   */
  void handle(EnableMonitoringBoardTraceResponse event);
  void handle(DisableMonitoringBoardTraceResponse event);
  void handle(MonitoringBoardEvent event);

}
