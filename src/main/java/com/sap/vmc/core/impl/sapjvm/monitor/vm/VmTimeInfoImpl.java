/*
 * Decodes four longs from a stream, in the order CPU, system, user and processing time, and
 * returns them unchanged.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.VmTimeInfo;

import java.io.DataInputStream;
import java.io.IOException;

@Deprecated
public class VmTimeInfoImpl implements VmTimeInfo {

  /**
   * Nothing in the class assigns this after initialization, so getLastUsedTime always returns -1.
   */
  private long lastUsedTime = -1;
  
  private final long cpuTime;
  private final long systemTime;
  private final long userTime;
  
  private final long processingTime;

  public VmTimeInfoImpl (DataInputStream stream) throws IOException {
    cpuTime        = stream.readLong();
    systemTime        = stream.readLong();
    userTime       = stream.readLong();
    processingTime = stream.readLong();
  }

  //
  // interface methods
  //

  public long getLastUsedTime() {
    return lastUsedTime;
  }

  public long getCpuTime() {
    return cpuTime;
  }

  public long getSystemTime() {
    return systemTime;
  }

  public long getUserTime() {
    return userTime;
  }

  public long getProcessingTime() {
    return processingTime;
  }

}
