package com.sap.jvm.profiling.alert.event;

/**
 * Base interface for JVM alerts with thread and call stack information.
 * 
 */
public interface AlertEventBaseWithThreadAndStackTraceBase extends AlertEventBase {
  
  /**
   * Returns index of thread on which the alert was triggered.
   * @return index of thread on which alert was triggered
   */
  public char getThreadIndex();
  
  /**
   * Returns index of call stack trace stored in memory when alert was triggered.
   * @return index of call stack trace when alert was triggered
   */
  public long getStackTraceIndex();

}
