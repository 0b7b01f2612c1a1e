package com.sap.jvm.profiling.alert.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * Base interface for JVM alerts.
 *
 */
public interface AlertEventBase extends ProfilingPacket {
  
  /**
   * Returns the time stamp of this alert.
   */
  public long getTimeStamp();
  
  /**
   * Returns the identifier of this alert.
   */
  public long getId();

}
