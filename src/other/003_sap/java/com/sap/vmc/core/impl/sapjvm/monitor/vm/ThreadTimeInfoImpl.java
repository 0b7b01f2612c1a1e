/*
 * Reads CPU, system and user time as three longs from a "ThreadTimeInfo" node. Processing time is
 * not in the buffer and is copied from CPU time.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.ThreadTimeInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

@Deprecated
public class ThreadTimeInfoImpl implements ThreadTimeInfo {

  private final long cpuTime;

  private final long systemTime;

  private final long userTime;

  private final long processingTime;

  ThreadTimeInfoImpl(DiagBufReader reader) throws IOException {
    reader.readNodeStart("ThreadTimeInfo");
    cpuTime = reader.readLong();
    systemTime = reader.readLong();
    userTime = reader.readLong();
    // Derived rather than read, so getProcessingTime always equals getCpuTime.
    processingTime = cpuTime;
    reader.readNodeEnd("ThreadTimeInfo");
  }

  /**
   * {@inheritDoc}
   */
  public long getCpuTime() {
    return cpuTime;
  }

  /**
   * {@inheritDoc}
   */
  public long getSystemTime() {
    return systemTime;
  }

  /**
   * {@inheritDoc}
   */
  public long getUserTime() {
    return userTime;
  }

  /**
   * {@inheritDoc}
   */
  public long getProcessingTime() {
    return processingTime;
  }
}
