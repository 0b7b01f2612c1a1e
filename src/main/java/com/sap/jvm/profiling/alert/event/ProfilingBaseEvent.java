package com.sap.jvm.profiling.alert.event;

import com.sap.jvm.profiling.core.type.UTF8String;

/**
 * Base interface for JVM alerts with profiling information.
 * 
 */
public interface ProfilingBaseEvent extends AlertEventBaseWithThreadAndStackTraceBase {
  
  /**
   * Returns the output buffer type.
   * @return output buffer type 
   */
  public short getOutputBufferTyp();
  
  /**
   * Returns the client identifier of the profiling session.
   * @return identifier of the profiling session
   */
  public UTF8String getClientIdentifier();
    
  /**
   * Returns the session identifier of the profiling session.
   * @return session identifier of the profiling session
   */
  public long getSessionId();

}
