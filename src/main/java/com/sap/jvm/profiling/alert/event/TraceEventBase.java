package com.sap.jvm.profiling.alert.event;

import com.sap.jvm.profiling.core.type.UTF8String;

/**
 * Base interface for JVM alerts with trace or error messages.
 * 
 */
public interface TraceEventBase extends AlertEventBaseWithThreadAndStackTraceBase {
  
  /**
   * Returns the trace, warning or error message.
   * @return trace, warning or error message
   */
  public UTF8String getMessage();

}
