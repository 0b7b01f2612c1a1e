/*
 * Represents one JVM of a monitored cluster purely by the triple of cluster type index, cluster id
 * and VM index, and holds no other state. Each supported query passes that triple to a native
 * method of ProfilingCluster. A null byte array becomes InvalidVmException; otherwise the bytes
 * are wrapped in a DataInputStream and parsed by the matching Impl class. The exit and debug
 * commands turn a false native result into InvalidVmException. The remaining Vm operations throw
 * UnsupportedOperationException and supportsOperation answers false; nothing is cached, so each
 * call reaches the native layer anew.
 */
package com.sap.jvm.inspector.cluster;

import com.sap.jvm.impl.monitor.vm.VmDebugInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmMemoryInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmStartInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmStateInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmTimeInfoImpl;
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
import com.sap.jvm.tracing.Trace;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Declared final, so no subclass can change how calls map onto the native methods.
 */
final public class ProfilingVmImpl implements Vm {

	/**
	 * Configuration index of the cluster type, as produced by ClusterType.getConfigurationIndex in
	 * ProfilingCluster, not the ClusterType itself.
	 */
	private final int clusterTypeId;
	/**
	 * For process clusters ProfilingCluster passes the process ID here; for instance clusters it
	 * passes the instance ID.
	 */
	private final int clusterId;
	/**
	 * Position of the VM within its cluster; ProfilingCluster uses 0 whenever it builds a handle
	 * for a process cluster.
	 */
	private final int vmIndex;

	/**
	 * Performs no validation, so a handle may name a VM that does not exist.
	 * ProfilingCluster.getVms filters with isValid, while getInstanceVm and getProcessVm return
	 * unchecked handles.
	 */
	protected ProfilingVmImpl(final int clusterTypeId, final int clusterId, final int vmIndex) {
		this.clusterTypeId = clusterTypeId;
		this.clusterId = clusterId;
		this.vmIndex = vmIndex;
	}

	/**
	 * Asked of the native layer on every call, so the answer can differ between calls for the same
	 * handle.
	 */
	@Override
	public boolean isValid() {
		return ProfilingCluster.isValidVm(this.clusterTypeId, this.clusterId, this.vmIndex);
	}

	@Override
	public int getVmIndex() {
		return this.vmIndex;
	}

	/**
	 * Returns null rather than throwing when the native bytes cannot be parsed, because the
	 * IOException is caught and only traced. Callers must handle both an exception and a null
	 * result.
	 */
	@Override
	public VmStateInfo getStateInfo() throws InvalidVmException {
		try {
			final byte[] rawData = ProfilingCluster.getVmStateInfo(this.clusterTypeId, this.clusterId, this.vmIndex);
			if (rawData == null) {
				// A null array from the native call is treated as an invalid VM and mapped to the
				// checked exception.
				throw new InvalidVmException(this);
			}
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(rawData));
			return new VmStateInfoImpl(stream);
		}
		catch (IOException e) {
			Trace.get(ProfilingVmImpl.class).error(e, "Unexpected exception during reading state information.");
		}
		return null;
	}

	/**
	 * Same contract as getStateInfo: null from the native call becomes InvalidVmException, and a
	 * parse failure is traced and yields null.
	 */
	@Override
	public VmStartInfo getStartInfo() throws InvalidVmException {
		try {
			final byte[] rawData = ProfilingCluster.getVmStartInfo(this.clusterTypeId, this.clusterId, this.vmIndex);
			if (rawData == null) {
				throw new InvalidVmException(this);
			}
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(rawData));
			return new VmStartInfoImpl(stream);
		}
		catch (IOException e) {
			Trace.get(ProfilingVmImpl.class).error(e, "Unexpected exception during reading state information.");
		}
		return null;
	}

	/**
	 * Same null and parse-failure handling as the other info getters; the bytes are parsed by
	 * VmDebugInfoImpl.
	 */
	@Override
	public VmDebugInfo getDebugInfo() throws InvalidVmException {
		try {
			final byte[] rawData = ProfilingCluster.getVmDebugInfo(this.clusterTypeId, this.clusterId, this.vmIndex);
			if (rawData == null) {
				throw new InvalidVmException(this);
			}
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(rawData));
			return new VmDebugInfoImpl(stream);
		}
		catch (IOException e) {
			Trace.get(ProfilingVmImpl.class).error(e, "Unexpected exception during reading debug information.");
		}
		return null;
	}

	@Override
	public VmProfilingInfo getProfilingInfo() throws InvalidVmException {
		// Unsupported for this handle type; the unchecked exception is thrown even for a valid VM,
		// before any native call.
		throw new UnsupportedOperationException();
	}

	@Override
	public void exit(final int exitCode) throws InvalidVmException {
		// The native call reports failure only as false, which is surfaced as InvalidVmException
		// without telling causes apart.
		if (!ProfilingCluster.exit(this.clusterTypeId, this.clusterId, this.vmIndex, exitCode)) {
			throw new InvalidVmException(this);
		}
	}

	@Override
	public void startDebug(final SuspendPolicy suspendPolicy) throws InvalidVmException {
		// The policy is passed as its numeric index; a null policy fails with NullPointerException
		// before the native call.
		if (!ProfilingCluster.startDebug(this.clusterTypeId, this.clusterId, this.vmIndex, suspendPolicy.getIndex())) {
			throw new InvalidVmException(this);
		}
	}

	@Override
	public void startLocalDebug(final SuspendPolicy suspendPolicy) throws InvalidVmException {
		// Only startDebug is supported here; the local variant throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public void stopDebug() throws InvalidVmException {
		// As with startDebug, a false native result becomes InvalidVmException.
		if (!ProfilingCluster.stopDebug(this.clusterTypeId, this.clusterId, this.vmIndex)) {
			throw new InvalidVmException(this);
		}
	}

	@Override
	public void dumpHeap() throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void dumpHeap(final String filename) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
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
	public void dumpGcHistory() throws IOException {
		throw new UnsupportedOperationException();

	}

	@Override
	public void dumpDllInformation() throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void dumpClassStatistic() throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void dumpDetailedClassStatistic() throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void dumpCodeblobs(final String codeBlobPattern, final boolean includeIntermediateThreads) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void dumpHsErrorInfo() throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void dumpSymbolInfo() throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void dumpSafepointState() throws InvalidVmException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Parsed by VmMemoryInfoImpl, with the same null-to-exception and parse-failure-to-null
	 * handling.
	 */
	@Override
	public VmMemoryInfo getMemoryInfo() throws InvalidVmException {
		try {
			final byte[] rawData = ProfilingCluster.getVmMemoryInfo(this.clusterTypeId, this.clusterId, this.vmIndex);
			if (rawData == null) {
				throw new InvalidVmException(this);
			}
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(rawData));
			return new VmMemoryInfoImpl(stream);
		}
		catch (IOException e) {
			Trace.get(ProfilingVmImpl.class).error(e, "Unexpected exception during reading memory information.");
		}
		return null;
	}

	/**
	 * Parsed by VmTimeInfoImpl, with the same null-to-exception and parse-failure-to-null
	 * handling.
	 */
	@Override
	public VmTimeInfo getTimeInfo() throws InvalidVmException {
		try {
			final byte[] rawData = ProfilingCluster.getVmTimeInfo(this.clusterTypeId, this.clusterId, this.vmIndex);
			if (rawData == null) {
				throw new InvalidVmException(this);
			}
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(rawData));
			return new VmTimeInfoImpl(stream);
		}
		catch (IOException e) {
			Trace.get(ProfilingVmImpl.class).error(e, "Unexpected exception during reading time information.");
		}
		return null;
	}

	@Override
	public VmTraceFlagsSet getTraceFlags() throws InvalidVmException {
		throw new UnsupportedOperationException();
	}

	@Override
	public VmSnapshot getVmSnapshot() throws InvalidVmException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void printStackDump() throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void printStackDump(final String stackDumpCommand) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setDefaultDebugPortRange(final PortRange portRange) throws InvalidVmException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setDefaultProfilingPortRange(final PortRange portRange) throws InvalidVmException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setTraceFlags(final VmTraceFlagsSet traceFlags) throws InvalidVmException {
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
	public List<String> getClassStatistic() throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<String> getCodeblobs(final String filter, final boolean showDetails) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<String> getDetailedClassStatistic() throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<String> getDllInformation() throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<String> getFlightrecorder(final int numLastEntries) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<String> getGcHistory() throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<String> getHsErrorInfo() throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<String> getStackDump() throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<String> getSymbolInfo() throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<String> getSymbolInfo(final int numLastEntries) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean supportsOperation(final MonitorOperation monitorOperation) throws InvalidVmException {
		// Answers false for any operation, matching performOperation, which throws. Callers can
		// test support first instead of catching UnsupportedOperationException.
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
	public List<String> performOperation(final MonitorOperation op, final String... arg) throws IOException {
		// Always throws, since supportsOperation reports every operation as unsupported.
		throw new UnsupportedOperationException();
	}

	@Override
	public byte[] retrieveCompleteGcHistory() throws InvalidVmException {
		// Unsupported, like the other GC history methods dumpGcHistory and getGcHistory.
		throw new UnsupportedOperationException();
	}
}
