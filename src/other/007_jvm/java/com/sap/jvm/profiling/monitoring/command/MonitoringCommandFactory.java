package com.sap.jvm.profiling.monitoring.command;

/**
 * Builds commands that start and stop monitoring board tracing; contentTrace also makes
 * server-side timestamps valid.
 */
public interface MonitoringCommandFactory {
  /**
   * Creates an {@link EnableMonitoringBoardTraceCommand}.
   * @param contentTrace whether the monitoring board's content shall be traced, implies valid timestamps on the server side
   * @return a command
   */
  EnableMonitoringBoardTraceCommand createEnableMonitoringBoardTraceCommand(boolean contentTrace);

  /**
   * Creates a {@link DisableMonitoringBoardTraceCommand}.
   * @return a command
   */
  DisableMonitoringBoardTraceCommand createDisableMonitoringBoardTraceCommand();
  
}
