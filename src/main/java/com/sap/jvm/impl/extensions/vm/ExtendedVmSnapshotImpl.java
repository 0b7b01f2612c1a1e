/*
 * Decodes one VM snapshot from a binary stream into thread snapshots, monitor infos and memory,
 * time, state, start and debug info. Every field is read in the constructor, and the getters only
 * hand the parts out.
 */
package com.sap.jvm.impl.extensions.vm;

import com.sap.jvm.impl.monitor.vm.VmDebugInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmMemoryInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmStartInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmStateInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmTimeInfoImpl;
import com.sap.jvm.monitor.vm.ExtendedVmSnapshot;
import com.sap.jvm.monitor.vm.MonitorInfo;
import com.sap.jvm.monitor.vm.ThreadSnapshot;
import com.sap.jvm.monitor.vm.VmDebugInfo;
import com.sap.jvm.monitor.vm.VmMemoryInfo;
import com.sap.jvm.monitor.vm.VmStartInfo;
import com.sap.jvm.monitor.vm.VmStateInfo;
import com.sap.jvm.monitor.vm.VmTimeInfo;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An IOException in any section aborts construction, so no partly read snapshot is ever returned.
 */
public class ExtendedVmSnapshotImpl implements ExtendedVmSnapshot {

    private final ThreadSnapshot[] threadSnapshots;
    private final MonitorInfo[] monitorInfos;
    private final VmMemoryInfo memoryInfo;
    private final VmTimeInfo timeInfo;
    private final VmStateInfo stateInfo;
    private final VmStartInfo startInfo;
    private final VmDebugInfo debugInfo;
    
    /**
     * Create new extended virtual machine snapshot from an input stream.
     * @param stream a stream to read data from
     * @throws IOException in case problems occur while reading from stream
     */
    public ExtendedVmSnapshotImpl(DataInputStream stream) throws IOException {
        // The sections are read back to back with no markers between them, so this order must
        // match the producer's; a change here would misparse every later section.
        threadSnapshots = ThreadSnapshotImpl.readThreadSnapshots(stream);
        monitorInfos = MonitorInfoImpl.readMonitorInfos(stream);
        memoryInfo = new VmMemoryInfoImpl(stream);
        timeInfo = new VmTimeInfoImpl(stream);
        stateInfo = new VmStateInfoImpl(stream);
        startInfo = new VmStartInfoImpl(stream);
        debugInfo = new VmDebugInfoImpl(stream);
    }
    
    @Override
    public ThreadSnapshot[] getAllThreadSnapshots() {
        // The copy is shallow: callers cannot replace entries in the stored array, but they share
        // the ThreadSnapshot objects.
        return threadSnapshots.clone();
    }

    @Override
    public MonitorInfo[] getMonitorInfo() {
        return monitorInfos.clone();
    }

    @Override
    public VmMemoryInfo getMemoryInfo() {
        // Returned without copying, unlike the two arrays.
        return memoryInfo;
    }

    @Override
    public VmTimeInfo getTimeInfo() {
        return timeInfo;
    }

    @Override
    public VmStateInfo getStateInfo() {
        return stateInfo;
    }

    @Override
    public VmStartInfo getStartInfo() {
        return startInfo;
    }

    @Override
    public VmDebugInfo getDebugInfo() {
        return debugInfo;
    }
}
