/*
 * Reads one long memory-consumption value enclosed in a "ThreadMemoryInfo" node and returns it
 * unchanged. Start and end must surround exactly that value.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.ThreadMemoryInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

@Deprecated
public class ThreadMemoryInfoImpl implements ThreadMemoryInfo {

  private final long memoryConsumption;

  ThreadMemoryInfoImpl(DiagBufReader reader) throws IOException {
    reader.readNodeStart("ThreadMemoryInfo");
    memoryConsumption = reader.readLong();
    reader.readNodeEnd("ThreadMemoryInfo");
  }

  /**
   * {@inheritDoc}
   */
  public long getMemoryConsumption() {
    return memoryConsumption;
  }
}
