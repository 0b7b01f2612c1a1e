/*
 * Handle to one monitored VM, identified by a cluster type index, a cluster id, a VM index within
 * that cluster and a unique id. Most operations forward the first three values to a ClusterNatives
 * call and turn a false or null result into InvalidVmException. The info getters decode the
 * returned bytes through a DataInputStream into the matching Impl object. The text-returning
 * operations go through AttachVM with this handle instead. The unique id is used only by encode(),
 * whose result is computed once and cached.
 */
package com.sap.jvm.impl.monitor.cluster;

import com.sap.jvm.impl.common.monitor.vm.Util;
import com.sap.jvm.impl.monitor.AttachVM;
import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;
import com.sap.jvm.impl.monitor.vm.VmDebug;
import com.sap.jvm.impl.monitor.vm.VmDebugInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmMemoryInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmProfilingInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmSnapshotImpl;
import com.sap.jvm.impl.monitor.vm.VmStartInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmStateInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmTimeInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmTrace;
import com.sap.jvm.monitor.MonitoringPermission;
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
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds only identifiers and no native handle, so every call asks the natives afresh for the VM's
 * current state.
 */
public final class VmImpl implements Vm, Serializable {

    private static final long serialVersionUID = 2072741186907505792L;

    /**
     * Configuration index from ClusterType.getConfigurationIndex. It is the first argument of
     * every native call.
     */
    private final int clusterTypeId;
    /**
     * For a process-type cluster this is a process id, and for an instance-type cluster an
     * instance id, as supplied by Cluster's delegate.
     */
    private final int clusterId;
    /**
     * Position of the VM within its cluster. VMs built by Cluster.getVm for a process are always
     * at index 0.
     */
    private final int vmIndex;
    /**
     * Value from ClusterNatives.getUniqueId. It is never passed to the natives and only feeds
     * encode().
     */
    private final int vmUniqueId;

    /**
     * Filled lazily by encode(). It is read and written only under this object's lock.
     */
    private String encodedVm;

    /**
     * The ids are stored without checks, so validity is found out only when a native call fails.
     */
    protected VmImpl(final int clusterTypeId, final int clusterId, final int vmIndex, final int vmUniqueId) {
        this.clusterTypeId = clusterTypeId;
        this.clusterId = clusterId;
        this.vmIndex = vmIndex;
        this.vmUniqueId = vmUniqueId;
    }

    /**
     * @see Vm#dumpHeap()
     */
    @Override
	public void dumpHeap() throws InvalidVmException {
        // Delegates to the one-argument form with no info text.
        dumpHeap(null);
    }

    @Override
    public void dumpHeap(final String info) throws InvalidVmException {
        // A false return means the native side could not act on this VM, and it is reported as
        // InvalidVmException. The same pattern is used by every void operation below that calls
        // the natives.
        if (!ClusterNatives.dumpHeap(clusterTypeId, clusterId, vmIndex, info)) {
            throw new InvalidVmException(this);
        }
    }

    @Override
    public synchronized String encode() {
        if (encodedVm == null) {
            // Built once from the VM index and unique id. Since the method is synchronized,
            // concurrent callers get the same cached string.
            encodedVm = Util.encode(vmIndex, vmUniqueId);
        }
        return encodedVm;
    }

    @Override
    public void exit(final int status) throws InvalidVmException {
        // The exit status is passed through unchanged to the target VM.
        if (!ClusterNatives.exit(clusterTypeId, clusterId, vmIndex, status)) {
            throw new InvalidVmException(this);
        }
    }

    /**
     * @see Vm#forceGc()
     */
    @Override
	public void forceGc() throws InvalidVmException {
        // Requests a garbage collection in the target VM, with failure reported as
        // InvalidVmException.
        if (!ClusterNatives.forceGC(clusterTypeId, clusterId, vmIndex)) {
            throw new InvalidVmException(this);
        }
    }

    /**
     * @see Vm#forceMaxGc()
     */
    @Override
	public void forceMaxGc() throws InvalidVmException {
        // Same pattern as forceGc, but through the native forceMaxGC call.
        if (!ClusterNatives.forceMaxGC(clusterTypeId, clusterId, vmIndex)) {
            throw new InvalidVmException(this);
        }
    }

    /**
     * @see Vm#dumpGcHistory()
     */
    @Override
	public void dumpGcHistory() throws InvalidVmException {
        if (!ClusterNatives.dumpGCHistory(clusterTypeId, clusterId, vmIndex)) {
            throw new InvalidVmException(this);
        }
    }

    /**
     * @see Vm#dumpDllInformation()
     */
    @Override
	public void dumpDllInformation() throws InvalidVmException {
        if (!ClusterNatives.dumpDllInfo(clusterTypeId, clusterId, vmIndex)) {
            throw new InvalidVmException(this);
        }
    }

    /**
     * @see Vm#dumpClassStatistic()
     */
    @Override
	public void dumpClassStatistic() throws InvalidVmException {
        if (!ClusterNatives.dumpClassStatistic(clusterTypeId, clusterId, vmIndex)) {
            throw new InvalidVmException(this);
        }
    }

    /**
     * @see Vm#dumpDetailedClassStatistic()
     */
    @Override
	public void dumpDetailedClassStatistic() throws InvalidVmException {
        if (!ClusterNatives.dumpDetailedClassStatistic(clusterTypeId, clusterId, vmIndex)) {
            throw new InvalidVmException(this);
        }
    }

    /**
     * @see Vm#dumpCodeblobs(java.lang.String, boolean)
     */
    @Override
	public void dumpCodeblobs(final String filter, final boolean showAdapters) throws InvalidVmException {
        // The filter string and the adapter flag are passed to the native call as given.
        if (!ClusterNatives.dumpCodeBlobs(clusterTypeId, clusterId, vmIndex, filter, showAdapters)) {
            throw new InvalidVmException(this);
        }
    }

    /**
     * @see Vm#dumpSymbolInfo()
     */
    @Override
	public void dumpSymbolInfo() throws InvalidVmException {
        if (!ClusterNatives.dumpSymbolInfo(clusterTypeId, clusterId, vmIndex)) {
            throw new InvalidVmException(this);
        }
    }

    /**
     * @see Vm#dumpSafepointState()
     */
    @Override
	public void dumpSafepointState() throws InvalidVmException {
        if (!ClusterNatives.dumpSafepointState(clusterTypeId, clusterId, vmIndex)) {
            throw new InvalidVmException(this);
        }
    }

    /**
     * @see Vm#dumpHsErrorInfo()
     */
    @Override
	public void dumpHsErrorInfo() throws InvalidVmException {
        if (!ClusterNatives.dumpHsErrInfo(clusterTypeId, clusterId, vmIndex)) {
            throw new InvalidVmException(this);
        }
    }

    /**
     * @see Vm#getDebugInfo()
     */
    @Override
	public VmDebugInfo getDebugInfo() throws InvalidVmException {
        try {
            // A null array means the VM could not be read. The InvalidVmException thrown here is
            // not an IOException, so it passes the catch below to the caller.
            final byte[] rawData = ClusterNatives.getVmDebugInfo(clusterTypeId, clusterId, vmIndex);
            if (rawData == null) {
                throw new InvalidVmException(this);
            }
            // If decoding the bytes throws an IOException, the error is logged and the method
            // returns null. Callers must therefore handle a null result as well as the exception.
            return new VmDebugInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
        } catch (IOException e) {
            final Tracer tracer = TracerFactory.getTracer(VmImpl.class);
            tracer.error("Unexpected exception during reading debug information.", e);
        }
        return null;
    }

    /**
     * @see Vm#getProfilingInfo()
     */
    @Override
	public VmProfilingInfo getProfilingInfo() throws InvalidVmException {
        try {
            // Same pattern as getDebugInfo: null bytes throw InvalidVmException, and a decode
            // failure is logged and yields null.
            final byte[] rawData = ClusterNatives.getVmProfilingInfo(clusterTypeId, clusterId, vmIndex);
            if (rawData == null) {
                throw new InvalidVmException(this);
            }
            return new VmProfilingInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
        } catch (IOException e) {
            final Tracer tracer = TracerFactory.getTracer(VmImpl.class);
            tracer.error("Unexpected exception during reading profiling information.", e);
        }
        return null;
    }

    /**
     * @see Vm#getMemoryInfo()
     */
    @Override
	public VmMemoryInfo getMemoryInfo() throws InvalidVmException {
        try {
            // Same pattern as getDebugInfo, decoding into VmMemoryInfoImpl.
            final byte[] rawData = ClusterNatives.getVmMemoryInfo(clusterTypeId, clusterId, vmIndex);
            if (rawData == null) {
                throw new InvalidVmException(this);
            }
            return new VmMemoryInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
        } catch (IOException e) {
            final Tracer tracer = TracerFactory.getTracer(VmImpl.class);
            tracer.error("Unexpected exception during reading memory information.", e);
        }
        return null;
    }

    /**
     * @see Vm#getStateInfo()
     */
    @Override
	public VmStateInfo getStateInfo() throws InvalidVmException {
        try {
            // Same pattern as getDebugInfo. Cluster.getVm relies on this method to read each
            // instance VM's pid.
            final byte[] rawData = ClusterNatives.getVmStateInfo(clusterTypeId, clusterId, vmIndex);
            if (rawData == null) {
                throw new InvalidVmException(this);
            }
            return new VmStateInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
        } catch (IOException e) {
            final Tracer tracer = TracerFactory.getTracer(VmImpl.class);
            tracer.error("Unexpected exception during reading state information.", e);
        }
        return null;
    }

    /**
     * @see Vm#getStartInfo()
     */
    @Override
	public VmStartInfo getStartInfo() throws InvalidVmException {
        try {
            // Same pattern as getDebugInfo, decoding into VmStartInfoImpl.
            final byte[] rawData = ClusterNatives.getVmStartInfo(clusterTypeId, clusterId, vmIndex);
            if (rawData == null) {
                throw new InvalidVmException(this);
            }
            return new VmStartInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
        } catch (IOException e) {
            final Tracer tracer = TracerFactory.getTracer(VmImpl.class);
            tracer.error("Unexpected exception during reading state information.", e);
        }
        return null;
    }

    /**
     * @see Vm#getTimeInfo()
     */
    @Override
	public VmTimeInfo getTimeInfo() throws InvalidVmException {
        try {
            // Same pattern as getDebugInfo, decoding into VmTimeInfoImpl.
            final byte[] rawData = ClusterNatives.getVmTimeInfo(clusterTypeId, clusterId, vmIndex);
            if (rawData == null) {
                throw new InvalidVmException(this);
            }
            return new VmTimeInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
        } catch (IOException e) {
            final Tracer tracer = TracerFactory.getTracer(VmImpl.class);
            tracer.error("Unexpected exception during reading time information.", e);
        }
        return null;
    }

    /**
     * @see Vm#getTraceFlags()
     */
    @Override
	public VmTraceFlagsSet getTraceFlags() throws InvalidVmException {
        // The natives return the set flags as an array of indices, and null means the VM could not
        // be read.
        final int flags[] = ClusterNatives.getVmTraceFlags(clusterTypeId, clusterId, vmIndex);
        if (flags == null) {
            throw new InvalidVmException(this);
        }
        // VmTrace maps the index array back into a VmTraceFlagsSet.
        return VmTrace.convertIndexArrayToTraceFlagsSet(flags);
    }

    @Override
    public int getVmIndex() {
        return vmIndex;
    }

    /**
     * @see Vm#getVmSnapshot()
     */
    @Override
	public VmSnapshot getVmSnapshot() throws InvalidVmException {
        try {
            // Same pattern as getDebugInfo, decoding the whole snapshot into VmSnapshotImpl.
            final byte[] rawData = ClusterNatives.getVmSnapshot(clusterTypeId, clusterId, vmIndex);
            if (rawData == null) {
                throw new InvalidVmException(this);
            }
            return new VmSnapshotImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
        } catch (IOException e) {
            final Tracer tracer = TracerFactory.getTracer(VmImpl.class);
            tracer.error("Unexpected error during reading the VM snapshot information.", e);
        }
        return null;
    }

    @Override
    public boolean isValid() {
        // Returns the native answer directly and never throws, unlike the other queries.
        return ClusterNatives.isValidVm(clusterTypeId, clusterId, vmIndex);
    }

    /**
     * @see Vm#printStackDump()
     */
    @Override
	public void printStackDump() throws InvalidVmException {
        printStackDump(null);
    }

    @Override
    public void printStackDump(final String info) throws InvalidVmException {
        if (!ClusterNatives.printStackDump(clusterTypeId, clusterId, vmIndex, info)) {
            throw new InvalidVmException(this);
        }
    }

    @Override
    public void setDefaultDebugPortRange(final PortRange portRange) throws InvalidVmException {
        // The range is passed as two separate ints, from-port then to-port, and no order check is
        // made here.
        if (!ClusterNatives.setDefaultDebugPortRange(clusterTypeId, clusterId, vmIndex, portRange.getFromPort(),
                        portRange.getToPort())) {
            throw new InvalidVmException(this);
        }
    }

    /**
     * @see Vm#setDefaultProfilingPortRange(PortRange)
     */
    @Override
	public void setDefaultProfilingPortRange(final PortRange portRange) throws InvalidVmException {
        // intentionally a no-op
    }

    @Override
    public void setTraceFlags(final VmTraceFlagsSet flags) throws InvalidVmException {
        // The set is flattened into an index array, and its length is passed along so the native
        // side knows how many entries to read.
        final int[] flagsIndices = VmTrace.convertTraceFlagsSetToIndexArray(flags);
        if (!ClusterNatives.setVmTraceFlags(clusterTypeId, clusterId, vmIndex, flagsIndices, flagsIndices.length)) {
            throw new InvalidVmException(this);
        }
    }

    @Override
    public void startDebug(final SuspendPolicy suspendPolicy) throws InvalidVmException {
        // The suspend policy is passed as the index VmDebug assigns to it.
        if (!ClusterNatives.startDebug(clusterTypeId, clusterId, vmIndex, VmDebug.getSuspendPolicyIndex(suspendPolicy))) {
            throw new InvalidVmException(this);
        }
    }

    @Override
    public void startLocalDebug(final SuspendPolicy suspendPolicy) throws InvalidVmException {
        // Same as startDebug, but through the native startLocalDebug call.
        if (!ClusterNatives.startLocalDebug(clusterTypeId, clusterId, vmIndex,
                        VmDebug.getSuspendPolicyIndex(suspendPolicy))) {
            throw new InvalidVmException(this);
        }
    }

    @Override
    public void stopDebug() throws InvalidVmException {
        if (!ClusterNatives.stopDebug(clusterTypeId, clusterId, vmIndex)) {
            throw new InvalidVmException(this);
        }
    }

    /**
     * @see Vm#startProfiling()
     */
    @Override
	public void startProfiling() throws InvalidVmException {
        // intentionally a no-op
    }

    /**
     * @see Vm#stopProfiling()
     */
    @Override
	public void stopProfiling() throws InvalidVmException {
        // intentionally a no-op
    }

    @Override
    public void startAttachServer() throws InvalidVmException {
        // A false return is reported as InvalidVmException, like the dump operations.
        if (!ClusterNatives.startAttachServer(clusterTypeId, clusterId, vmIndex)) {
            throw new InvalidVmException(this);
        }
    }

    @Override
    public boolean attachServerIsStarted() throws InvalidVmException {
        // Returns the native result directly and does not throw, even though the signature allows
        // it.
        return ClusterNatives.attachServerIsStarted(clusterTypeId, clusterId, vmIndex);
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Calling encode() here fills the cache and takes the object lock.
        return "[VM index=" + vmIndex + ", encoded=" + encode() + "]";
    }

    /**
     * @see Vm#getDllInformation()
     */
    @Override
	public ArrayList<String> getDllInformation() throws InvalidVmException {
        // The text operations from here on run through AttachVM on this handle rather than the
        // direct native calls above, and each line of output is an element of the returned list.
        return AttachVM.executeStringOperation(this, MonitorOperation.GET_DLL_INFO);
    }

    /**
     * @see Vm#getStackDump()
     */
    @Override
	public ArrayList<String> getStackDump() throws InvalidVmException {
        // Passes the fixed argument "-l" to the stack trace operation.
        return AttachVM.executeStringOperation(this, MonitorOperation.GET_STACK_TRACE, "-l");
    }

    /**
     * @see Vm#getClassStatistic()
     */
    @Override
	public ArrayList<String> getClassStatistic() throws InvalidVmException {
        // Same operation as getDetailedClassStatistic, told apart only by the string argument
        // "false" versus "true".
        return AttachVM.executeStringOperation(this, MonitorOperation.GET_CLASS_STATISTIC, "false");
    }

    /**
     * @see Vm#getDetailedClassStatistic()
     */
    @Override
	public ArrayList<String> getDetailedClassStatistic() throws InvalidVmException {
        return AttachVM.executeStringOperation(this, MonitorOperation.GET_CLASS_STATISTIC, "true");
    }

    /**
     * @see Vm#getCodeblobs(String, boolean)
     */
    @Override
	public ArrayList<String> getCodeblobs(final String filter, final boolean showAdapters) throws InvalidVmException {
        // The filter is passed as given, and the boolean becomes the string "true" or "false".
        return AttachVM.executeStringOperation(this, MonitorOperation.GET_CODE_BLOBS, filter,
                        showAdapters ? "true" : "false");
    }

    /**
     * @see Vm#getHsErrorInfo()
     */
    @Override
	public ArrayList<String> getHsErrorInfo() throws InvalidVmException {
        return AttachVM.executeStringOperation(this, MonitorOperation.GET_HS_ERROR_INFO);
    }

    /**
     * @see Vm#getSymbolInfo()
     */
    @Override
	public ArrayList<String> getSymbolInfo() throws InvalidVmException {
        return AttachVM.executeStringOperation(this, MonitorOperation.GET_SYMBOL_INFO);
    }

    /**
     * @see Vm#getSymbolInfo(int)
     */
    @Override
	public ArrayList<String> getSymbolInfo(final int maxNumber) throws InvalidVmException {
        // Rejected before any contact with the VM: a value of 0 throws IllegalArgumentException,
        // while 5 is sent as the string "5".
        if (maxNumber < 1) {
            throw new IllegalArgumentException("maxNumber mustn't be < 1");
        }
        return AttachVM.executeStringOperation(this, MonitorOperation.GET_SYMBOL_INFO, String.valueOf(maxNumber));
    }

    /**
     * @see Vm#getGcHistory()
     */
    @Override
	public ArrayList<String> getGcHistory() throws InvalidVmException {
        return AttachVM.executeStringOperation(this, MonitorOperation.GET_GC_HISTORY);
    }

    /**
     * @see Vm#getFlightrecorder(int)
     */
    @Override
	public ArrayList<String> getFlightrecorder(final int numLastEntries) throws InvalidVmException {
        // Same range rule as getSymbolInfo(int), so only counts of 1 or more are sent.
        if (numLastEntries < 1) {
            throw new IllegalArgumentException("numLastEntries mustn't be < 1");
        }
        return AttachVM.executeStringOperation(this, MonitorOperation.GET_FLIGHT_RECORDER,
                        String.valueOf(numLastEntries));
    }

    /**
     * @see Vm#supportsOperation(MonitorOperation)
     */
    @Override
	public boolean supportsOperation(final MonitorOperation operation) throws InvalidVmException {
        // AttachVM decides whether this VM supports the operation.
        return AttachVM.supportsOperation(this, operation);
    }

    /**
     * @see Vm#performOperation(MonitorOperation, String...)
     */
    @Override
	public ArrayList<String> performOperation(final MonitorOperation operation, final String... arguments)
                    throws InvalidVmException {
        // Generic passthrough: any operation with any string arguments, unchecked here.
        return AttachVM.executeStringOperation(this, operation, arguments);
    }

    /**
     * @see Vm#retrieveCompleteGcHistory()
     */
    @Override
	public byte[] retrieveCompleteGcHistory() throws InvalidVmException {
        // The only method in this class with an explicit permission check before access. It
        // returns raw bytes rather than lines of text.
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        return AttachVM.executeRawOperation(this, MonitorOperation.RETRIEVE_COMPLETE_GC_HISTORY);
    }

}
