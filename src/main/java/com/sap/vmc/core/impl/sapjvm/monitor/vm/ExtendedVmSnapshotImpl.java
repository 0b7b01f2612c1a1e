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

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Implements the <code>ExtendedVmSnapshot</code> interface.
 *
 */
@Deprecated
public class ExtendedVmSnapshotImpl implements ExtendedVmSnapshot {

    /**
     * The thread snapshots of this <code>ExtendedVmSnapshotImpl</code>.
     */
    private final ThreadSnapshot[] threadSnapshots;

    /**
     * The monitor infos of this <code>ExtendedVmSnapshotImpl</code>.
     */
    private final MonitorInfo[] monitorInfos;

    /**
     * The vm memory info of this <code>ExtendedVmSnapshotImpl</code>.
     */
    private final VmMemoryInfo memoryInfo;

    /**
     * The time info of this <code>ExtendedVmSnapshotImpl</code>.
     */
    private final VmTimeInfo timeInfo;

    /**
     * The state info of this <code>ExtendedVmSnapshotImpl</code>.
     */
    private final VmStateInfo stateInfo;

    /**
     * The debug info of this <code>ExtendedVmSnapshotImpl</code>.
     */
    private final VmDebugInfo debugInfo;

    /**
     * The profiling info of this <code>ExtendedVmSnapshotImpl</code>.
     */
    private final VmProfilingInfo profilingInfo;

    /**
     * Create an <code>VmSnapshot</code> object.
     *
     * @param in
     *            the input stream where the vm snapshot is written to.
     *
     * @throws IOException if an error occurs during reading
     */
    ExtendedVmSnapshotImpl(DataInputStream in) throws IOException {

        // The sections must be read in the order they were written. Each reader consumes exactly
        // its own part, so reordering would shift every later field.
        this.threadSnapshots = ThreadSnapshotImpl.readThreadSnapshots(in);
        this.monitorInfos = MonitorInfoImpl.readMonitorInfos(in);
        this.memoryInfo = new VmMemoryInfoImpl(in);
        this.timeInfo = new VmTimeInfoImpl(in);
        this.stateInfo = new VmStateInfoImpl(in);
        // the start info is read from the stream but not kept
        new VmStartInfoImpl(in);
        this.debugInfo = new VmDebugInfoImpl(in);

        // Profiling data is not part of the stream. This fixed object reports no port range and
        // port -1.
        this.profilingInfo = new VmProfilingInfo() {

            @Override
            public PortRange getDefaultProfilingPortRange() {
                return null;
            }

            @Override
            public int getProfilingPort() {
                return -1;
            }
        };
    }

    @Override
    public ThreadSnapshot[] getAllThreadSnapshots() {
        // The arrays are cloned so callers cannot replace entries in the snapshot, but the element
        // objects themselves are shared.
        return this.threadSnapshots.clone();
    }

    @Override
    public MonitorInfo[] getMonitorInfo() {
        return this.monitorInfos.clone();
    }

    @Override
    public VmMemoryInfo getMemoryInfo() {
        return this.memoryInfo;
    }

    @Override
    public VmTimeInfo getTimeInfo() {
        return this.timeInfo;
    }

    @Override
    public VmStateInfo getStateInfo() {
        return this.stateInfo;
    }

    @Override
    public VmDebugInfo getDebugInfo() {
        return this.debugInfo;
    }

    @Override
    public VmProfilingInfo getProfilingInfo() {
        return this.profilingInfo;
    }
}
