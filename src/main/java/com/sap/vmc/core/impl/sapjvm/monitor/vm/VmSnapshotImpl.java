/*
 * Decodes one combined VM record by passing a single stream through the memory, time, state, start
 * and debug decoders in turn. Each decoder consumes its own part, and the results are kept for the
 * getters.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;
import com.sap.vmc.core.monitor.vm.PortRange;
import com.sap.vmc.core.monitor.vm.VmDebugInfo;
import com.sap.vmc.core.monitor.vm.VmMemoryInfo;
import com.sap.vmc.core.monitor.vm.VmSnapshot;
import com.sap.vmc.core.monitor.vm.VmStateInfo;
import com.sap.vmc.core.monitor.vm.VmTimeInfo;

import java.io.DataInputStream;
import java.io.IOException;

@Deprecated
public class VmSnapshotImpl implements VmSnapshot {

  private final VmMemoryInfo memoryInfo;
  private final VmTimeInfo timeInfo;
  private final VmStateInfo stateInfo;
  private final VmDebugInfo debugInfo;
  private final VmProfilingInfo profilingInfo;

  /**
   * The decoder order must match the record layout. Memory takes 28 longs, time 4 longs, state two
   * ints plus ints up to a -1 terminator, and start five UTF strings, before the debug data is
   * read.
   */
  public VmSnapshotImpl (DataInputStream stream) throws IOException {

    memoryInfo = new VmMemoryInfoImpl (stream);
    timeInfo = new VmTimeInfoImpl (stream);
    stateInfo = new VmStateInfoImpl (stream);
    // start info is not used, but has to be read to advance the stream
    new VmStartInfoImpl (stream);
    debugInfo = new VmDebugInfoImpl (stream); 
    // profiling info is not implemented, use an anonymous implementation
    profilingInfo = new VmProfilingInfo() {

		// Every snapshot reports a null port range and a port of -1.
		public PortRange getDefaultProfilingPortRange() {
			return null;
		}

		public int getProfilingPort() {
			return -1;
		}
    };
  }

  public VmMemoryInfo getMemoryInfo () {
    return memoryInfo;
  }

  public VmTimeInfo getTimeInfo () {
    return timeInfo;
  }

  public VmStateInfo getStateInfo () {
    return stateInfo;
  }

  public VmDebugInfo getDebugInfo () {
    return debugInfo;
  }

  public VmProfilingInfo getProfilingInfo() {
    return profilingInfo;
  }
}
