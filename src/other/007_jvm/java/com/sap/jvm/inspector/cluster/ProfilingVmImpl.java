/*
 * Implements Vm by passing the identifying triple of cluster type id, cluster id and VM index to
 * ProfilingClusterNatives on every call. The info getters fetch a byte array from a native. A null
 * array raises InvalidVmException; otherwise the bytes go as a DataInputStream to the matching
 * *InfoImpl constructor for parsing. The exit and debug commands call natives that report success
 * as a boolean, and false also becomes InvalidVmException. The object keeps no other state, and
 * the remaining Vm operations throw UnsupportedOperationException.
 */
package com.sap.jvm.inspector.cluster;

import com.sap.jvm.impl.monitor.cluster.VmImpl;
import com.sap.jvm.impl.monitor.vm.VmDebug;
import com.sap.jvm.impl.monitor.vm.VmDebugInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmMemoryInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmStartInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmStateInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmTimeInfoImpl;
import com.sap.jvm.inspector.cluster.natives.ProfilingClusterNatives;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmDebugInfo;
import com.sap.jvm.monitor.vm.VmMemoryInfo;
import com.sap.jvm.monitor.vm.VmProfilingInfo;
import com.sap.jvm.monitor.vm.VmSnapshot;
import com.sap.jvm.monitor.vm.VmStartInfo;
import com.sap.jvm.monitor.vm.VmStateInfo;
import com.sap.jvm.monitor.vm.VmTimeInfo;
import com.sap.jvm.monitor.vm.VmTraceFlagsSet;
import com.sap.jvm.util.Tracer;
import com.sap.jvm.util.TracerFactory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The monitor class of the Vm. An instance provides methods to get access
 * to monitor information of the VM.
 * The implementation of the monitor class retrieves monitor information
 * through the profiling cluster natives.
 */
public final class ProfilingVmImpl implements Vm {

    /**
     * Configuration index of the ClusterType, as ProfilingCluster computes it with
     * ClusterType.getConfigurationIndex before constructing this object.
     */
    private final int clusterTypeId;
    /**
     * ProfilingCluster passes the process id here for the process type and the instance id for the
     * instance type.
     */
    private final int clusterId;
    /**
     * Position of the VM within its cluster; ProfilingCluster uses 0 for process-type VMs.
     */
    private final int vmIndex;

    /**
     * Only stores the triple and makes no native call, so constructing an object says nothing
     * about whether the VM exists; ProfilingCluster calls isValid afterwards when it needs to
     * know.
     */
    protected ProfilingVmImpl(int clusterTypeId, int clusterId, int vmIndex) {
        this.clusterTypeId = clusterTypeId;
        this.clusterId = clusterId;
        this.vmIndex = vmIndex;
    }

    /**
     * Asks the natives on every call; a true result can be outdated by the next call, which is why
     * each getter below still handles a missing VM.
     */
    @Override
    public boolean isValid() {
        return ProfilingClusterNatives.isValidVm0(this.clusterTypeId, this.clusterId, this.vmIndex);
    }

    /**
     * Returns the stored index without a native call, so it works even when the VM is no longer
     * valid.
     */
    @Override
    public int getVmIndex() {
        return this.vmIndex;
    }

    /**
     * Yields InvalidVmException when the native has no data for the VM, and null after logging
     * when the bytes cannot be parsed, so callers need to handle both outcomes.
     */
    @Override
    public VmStateInfo getStateInfo() throws InvalidVmException {
        try {
            byte[] rawData = ProfilingClusterNatives.getVmStateInfo0(this.clusterTypeId, this.clusterId, this.vmIndex);

            // A null array is how the native reports that no VM matches this triple.
            if (rawData == null) {
                throw new InvalidVmException(this);
            }

            // The byte array is wrapped in memory and VmStateInfoImpl reads its fields from the
            // stream; a read error there surfaces as the IOException caught below.
            return new VmStateInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
        } catch (IOException e) {
            // The failure is only logged, and the method returns null instead of throwing, unlike
            // the InvalidVmException path above.
            Tracer tracer = TracerFactory.getTracer(ProfilingVmImpl.class);
            tracer.error("Unexpected exception during reading state information.", e);

            return null;
        }
    }

    /**
     * Same pattern as getStateInfo: null bytes mean InvalidVmException, and a parse IOException is
     * logged and gives null.
     */
    @Override
    public VmStartInfo getStartInfo() throws InvalidVmException {
        try {
            byte[] rawData = ProfilingClusterNatives.getVmStartInfo0(this.clusterTypeId, this.clusterId, this.vmIndex);

            if (rawData == null) {
                throw new InvalidVmException(this);
            }

            return new VmStartInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
        } catch (IOException e) {
            Tracer tracer = TracerFactory.getTracer(ProfilingVmImpl.class);
            tracer.error("Unexpected exception during reading state information.", e);

            return null;
        }
    }

    /**
     * Same fetch-and-parse pattern as getStateInfo, applied to the debug information.
     */
    @Override
    public VmDebugInfo getDebugInfo() throws InvalidVmException {
        try {
            byte[] rawData = ProfilingClusterNatives.getVmDebugInfo0(this.clusterTypeId, this.clusterId, this.vmIndex);

            if (rawData == null) {
                throw new InvalidVmException(this);
            }

            return new VmDebugInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
        } catch (IOException e) {
            Tracer tracer = TracerFactory.getTracer(ProfilingVmImpl.class);
            tracer.error("Unexpected exception during reading debug information.", e);

            return null;
        }
    }

    /**
     * No native is called; this throws UnsupportedOperationException whether or not the VM exists,
     * never InvalidVmException.
     */
    @Override
    public VmProfilingInfo getProfilingInfo() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void exit(int exitCode) throws InvalidVmException {
        // A false result from exit0 becomes InvalidVmException; exitCode is passed to the native
        // unchanged.
        if (!ProfilingClusterNatives.exit0(this.clusterTypeId, this.clusterId, this.vmIndex, exitCode)) {
            throw new InvalidVmException(this);
        }
    }

    @Override
    public void startDebug(SuspendPolicy suspendPolicy) throws InvalidVmException {
        // VmDebug.getSuspendPolicyIndex turns the SuspendPolicy into the integer the native takes;
        // as with exit, false from the native becomes InvalidVmException.
        if (!ProfilingClusterNatives.startDebug0(this.clusterTypeId, this.clusterId, this.vmIndex,
                                     VmDebug.getSuspendPolicyIndex(suspendPolicy))) {
            throw new InvalidVmException(this);
        }
    }

    @Override
    public void stopDebug() throws InvalidVmException {
        // Mirrors startDebug without a policy argument; a false result becomes InvalidVmException.
        if (!ProfilingClusterNatives.stopDebug0(this.clusterTypeId, this.clusterId, this.vmIndex)) {
            throw new InvalidVmException(this);
        }
    }

    /**
     * This and the other methods whose body is a bare throw make no native call and throw the
     * unchecked UnsupportedOperationException, although their signatures declare only
     * InvalidVmException.
     */
    @Override
    public void dumpHeap() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }
    @Override
    public void dumpHeap(String info) throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws UnsupportedOperationException; all fields are final, so there is no mutable state for
     * synchronized to guard.
     */
    public synchronized String encode() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void forceGc() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void forceMaxGc() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public ArrayList<String> getFlightrecorder(int numLastEntries) throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void dumpCodeblobs(String codeMask, boolean details) throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public ArrayList<String> getCodeblobs(String codeMask, boolean details) throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void dumpGcHistory() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void dumpDllInformation() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void dumpClassStatistic() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void dumpDetailedClassStatistic() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void dumpHsErrorInfo() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void dumpSymbolInfo() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void dumpSafepointState() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    /**
     * Parses memory figures with VmMemoryInfoImpl under the same null-means-invalid rule; a parse
     * failure is logged under the VmImpl tracer, not this class's, and returns null.
     */
    @Override
    public VmMemoryInfo getMemoryInfo() throws InvalidVmException {
        try {
            byte[] rawData = ProfilingClusterNatives.getVmMemoryInfo0(this.clusterTypeId, this.clusterId, this.vmIndex);

            if (rawData == null) {
                throw new InvalidVmException(this);
            }
            return new VmMemoryInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
        } catch (IOException e) {
            Tracer tracer = TracerFactory.getTracer(VmImpl.class);
            tracer.error("Unexpected exception during reading memory information.", e);

            return null;
        }
    }

    /**
     * Same fetch-and-parse pattern for timing data, also logged under the VmImpl tracer on a parse
     * failure.
     */
    @Override
    public VmTimeInfo getTimeInfo() throws InvalidVmException {
        try {
            byte[] rawData = ProfilingClusterNatives.getVmTimeInfo0(this.clusterTypeId, this.clusterId, this.vmIndex);

            if (rawData == null) {
                throw new InvalidVmException(this);
            }

            return new VmTimeInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
        } catch (IOException e) {
            Tracer tracer = TracerFactory.getTracer(VmImpl.class);
            tracer.error("Unexpected exception during reading time information.", e);

            return null;
        }
    }

    /**
     * Reading and setting trace flags both throw UnsupportedOperationException without checking
     * validity, so neither can show whether the VM is alive.
     */
    @Override
    public VmTraceFlagsSet getTraceFlags() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setTraceFlags(VmTraceFlagsSet traceFlags) throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public VmSnapshot getVmSnapshot() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void startProfiling() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void stopProfiling() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setDefaultDebugPortRange(PortRange range) throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setDefaultProfilingPortRange(PortRange range) throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public ArrayList<String> getClassStatistic() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public ArrayList<String> getDetailedClassStatistic() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public ArrayList<String> getDllInformation() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public ArrayList<String> getGcHistory() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public ArrayList<String> getHsErrorInfo() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public ArrayList<String> getSymbolInfo() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public ArrayList<String> getSymbolInfo(int maxNumber) throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    /**
     * Answers false for every MonitorOperation without a native call or validity check, so it
     * never throws InvalidVmException; performOperation below throws UnsupportedOperationException
     * for any op.
     */
    @Override
    public boolean supportsOperation(MonitorOperation op) throws InvalidVmException {
        return false;
    }

    @Override
    public void startAttachServer() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean attachServerIsStarted() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void printStackDump() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public ArrayList<String> getStackDump() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void printStackDump(String dumpFile) throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    /**
     * The args are never read; any op leads to UnsupportedOperationException.
     */
    @Override
    public ArrayList<String> performOperation(MonitorOperation op, String ... args) throws InvalidVmException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns no data, not even an empty array; the call throws UnsupportedOperationException.
     */
    @Override
    public byte[] retrieveCompleteGcHistory() throws InvalidVmException {
        throw new UnsupportedOperationException();
    }
}
