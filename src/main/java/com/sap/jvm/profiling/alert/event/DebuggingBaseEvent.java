package com.sap.jvm.profiling.alert.event;

import com.sap.jvm.profiling.core.type.UTF8String;

/**
 * Base interface for JVM alerts with debugging information.
 * 
 */
public interface DebuggingBaseEvent extends AlertEventBaseWithThreadAndStackTraceBase {
  
  /**
   * Returns the client identifier of the debugging session.
   * @return client identifier of the debugging session
   */
  public UTF8String getClientIdentifier();
  
  /**
   * Return port number of the debugging session
   * @return port number of the debugging session
   */
  public short getPortNumber();

}
