package com.sap.jvm.profiling.monitoring.event;

/**
 * The monitoring board event send in intervals to a callback given initiated
 * by {@link EnableMonitoringBoardTraceCommand}. 
 *
 */
public interface MonitoringBoardEvent {
  
  /**
   * The Timestamp, only valid, when the monitoring board was activated with
   * <code>contentTrace</code> set to true. (see
   * {@link EnableMonitoringBoardTraceCommand}.<br>
   * @return the time the monitoring board was transferred, only valid, when the monitoring board was activated with
   * <code>contentTrace</code> set to true. (see
   * {@link EnableMonitoringBoardTraceCommand}.
   */
  long getTimeStamp();
  
  /**
   * The monitoring board's binary content. The beginning of a contents will be marked with an index of
   * <br>
   * <code>BinaryLogFile.MessageHeader.size()</code>
   * @return the monitoring board's binary content
   */
  byte[] getContent();
  
}
