/*
 * Builds an immutable VM-wide snapshot by reading one "ExtendedVmSnapshot" node from a
 * DiagBufReader. The node holds thread snapshots, monitor infos, and memory, time, state, start
 * and debug info, in that order. The array getters hand out copies, while the other parts are
 * shared instances. Profiling info is never read from the buffer and is a fixed placeholder.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;
import com.sap.vmc.core.monitor.vm.ExtendedVmSnapshot;
import com.sap.vmc.core.monitor.vm.MonitorInfo;
import com.sap.vmc.core.monitor.vm.PortRange;
import com.sap.vmc.core.monitor.vm.ThreadSnapshot;
import com.sap.vmc.core.monitor.vm.VmDebugInfo;
import com.sap.vmc.core.monitor.vm.VmMemoryInfo;
import com.sap.vmc.core.monitor.vm.VmStateInfo;
import com.sap.vmc.core.monitor.vm.VmTimeInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

@Deprecated
public class ExtendedVmSnapshotImpl implements ExtendedVmSnapshot {

  private final ThreadSnapshot[] threadSnapshots;

  private final MonitorInfo[] monitorInfos;

  private final VmMemoryInfo memoryInfo;

  private final VmTimeInfo timeInfo;

  private final VmStateInfo stateInfo;

  private final VmDebugInfo debugInfo;

  private final VmProfilingInfo profilingInfo;

  /**
   * Each part consumes its own nested node, so the read order here must match the buffer layout
   * exactly. Reordering any line would make the next readNodeStart meet the wrong node.
   */
  ExtendedVmSnapshotImpl(DiagBufReader reader) throws IOException {
    reader.readNodeStart("ExtendedVmSnapshot");
    threadSnapshots = ThreadSnapshotImpl.readThreadSnapshots(reader);
    monitorInfos = MonitorInfoImpl.readMonitorInfos(reader);
    memoryInfo = new VmMemoryInfoImpl(reader);
    timeInfo = new VmTimeInfoImpl(reader);
    stateInfo = new VmStateInfoImpl(reader);
    // The start info is read only to move the reader past its node, and the object is discarded so
    // the debug info that follows starts at the right position.
    new VmStartInfoImpl(reader);
    debugInfo = new VmDebugInfoImpl(reader);
    // profiling data is not part of the snapshot
    profilingInfo = new VmProfilingInfo() {
      public PortRange getDefaultProfilingPortRange() {
        return null;
      }

      public int getProfilingPort() {
        return -1;
      }
    };
    reader.readNodeEnd("ExtendedVmSnapshot");
  }

  /**
   * {@inheritDoc}
   */
  public ThreadSnapshot[] getAllThreadSnapshots() {
    // A shallow copy, so callers can reorder or replace entries without affecting this snapshot,
    // but the elements themselves are shared.
    return threadSnapshots.clone();
  }

  /**
   * {@inheritDoc}
   */
  public MonitorInfo[] getMonitorInfo() {
    return monitorInfos.clone();
  }

  /**
   * {@inheritDoc}
   */
  public VmMemoryInfo getMemoryInfo() {
    return memoryInfo;
  }

  /**
   * {@inheritDoc}
   */
  public VmTimeInfo getTimeInfo() {
    return timeInfo;
  }

  /**
   * {@inheritDoc}
   */
  public VmStateInfo getStateInfo() {
    return stateInfo;
  }

  /**
   * {@inheritDoc}
   */
  public VmDebugInfo getDebugInfo() {
    return debugInfo;
  }

  /**
   * {@inheritDoc}
   */
  public VmProfilingInfo getProfilingInfo() {
    return profilingInfo;
  }

}
