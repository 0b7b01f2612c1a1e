/*
 * Represents one VM by its native index and unique ID. Each query or command calls the cluster
 * natives with three values: the cluster type id, the cluster id and the VM index. The cluster
 * type is chosen on each call from whether JVM extensions are in use, and the cluster id is looked
 * up by VM index each time. Only the two IDs and a cached encoded handle are stored. The info
 * getters parse raw native bytes into typed objects.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;
import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.impl.common.monitor.vm.Util;
import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;
import com.sap.vmc.core.monitor.vm.InvalidVmException;
import com.sap.vmc.core.monitor.vm.PortRange;
import com.sap.vmc.core.monitor.vm.Vm;
import com.sap.vmc.core.monitor.vm.VmDebugInfo;
import com.sap.vmc.core.monitor.vm.VmJITInfo;
import com.sap.vmc.core.monitor.vm.VmMemoryInfo;
import com.sap.vmc.core.monitor.vm.VmSnapshot;
import com.sap.vmc.core.monitor.vm.VmStateInfo;
import com.sap.vmc.core.monitor.vm.VmTimeInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Class, representing a VM in the system.
 */
@Deprecated public class VmImpl implements Vm {
	/**
	 * This is the third argument of every cluster native call, and it is also used to look up the
	 * cluster id.
	 */
	private final int vmIndex;
	/**
	 * Passed only to isValid0 and to the encoded handle; the cluster calls use the index alone.
	 */
	private final int vmUniqueId;
	/**
	 * Null until encode() first runs, then it holds the cached handle.
	 */
	private String encodedVm;

	/**
	 * Constructor.
	 * @param vmIndexP The index of this vm.
	 * @param vmUniqueId The unique ID of this vm.
	 */
	protected VmImpl(int vmIndexP, int vmUniqueId) {
		this.vmIndex = vmIndexP;
		this.vmUniqueId = vmUniqueId;
	}

	public boolean isValid() {
		// Asks the natives with both IDs on every call; the answer is not cached.
		return VmNatives.isValid0(vmIndex, vmUniqueId);
	}
	
	
	public int getVmIndex() {
		return this.vmIndex;
	}

	
	public String encode() {
		// Built once and reused, since both IDs are final; toString also goes through here.
		if (this.encodedVm == null) {
			this.encodedVm = Util.encode(this.vmIndex, this.vmUniqueId);
		}
		return this.encodedVm;
	}

	private int getClusterTypeId() {
		ClusterType type = null;
		// Uses the instance cluster type when JVM extensions are on and the process type
		// otherwise, then returns that type's configuration index for the native calls.
		if (VmNatives.useJvmExtensions0()) {
			type = ClusterType.CLUSTER_TYPE_INSTANCE;
		} else {
			type = ClusterType.CLUSTER_TYPE_PROCESS;
		}
		return ClusterType.getConfigurationIndex(type);
	}
	

	private int getClusterId() {
		return VmNatives.getClusterId0(this.vmIndex);
	}
	

	public VmSnapshot getVmSnapshot() throws InvalidVmException {
		try {
			// A null reply becomes InvalidVmException, while an IOException during parsing is only
			// logged and the method returns null. Callers must therefore handle a result, an
			// exception, or null.
			byte[] rawData = ClusterNatives.getVmSnapshot0(getClusterTypeId(), getClusterId(), this.vmIndex);
			if (rawData == null) {
				throw new InvalidVmException(this);
			}
			return new VmSnapshotImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
		} catch (IOException ioException) {
			Tracer tracer = TracerFactory.getTracer(VmImpl.class);
			tracer.error("Unexpected error during reading the VM snapshot information.", ioException);
		}
		return null;
	}


	public VmMemoryInfo getMemoryInfo() throws InvalidVmException {
		try {
			// Follows the same pattern as getVmSnapshot: a null reply throws, a parse failure logs
			// and returns null. The time, state and debug getters below do the same.
			byte[] rawData = ClusterNatives.getVmMemoryInfo0(getClusterTypeId(), getClusterId(), this.vmIndex);
			if (rawData == null) {
				throw new InvalidVmException(this);
			}
			return new VmMemoryInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
		} catch (IOException ioException) {
			Tracer tracer = TracerFactory.getTracer(VmImpl.class);
			tracer.error("Unexpected error during reading memory information.", ioException);
		}
		return null;
	}


	public VmTimeInfo getTimeInfo() throws InvalidVmException {
		try {
			byte[] rawData = ClusterNatives.getVmTimeInfo0(getClusterTypeId(), getClusterId(), this.vmIndex);
			if (rawData == null) {
				throw new InvalidVmException(this);
			}
			return new VmTimeInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
		} catch (IOException ioException) {
			Tracer tracer = TracerFactory.getTracer(VmImpl.class);
			tracer.error("Unexpected exception during reading time information.", ioException);
		}
		return null;
	}


	public VmStateInfo getStateInfo() throws InvalidVmException {
		try {
			byte[] rawData = ClusterNatives.getVmStateInfo0(getClusterTypeId(), getClusterId(), this.vmIndex);
			if (rawData == null) {
				throw new InvalidVmException(this);
			}
			return new VmStateInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
		} catch (IOException ioException) {
			Tracer tracer = TracerFactory.getTracer(VmImpl.class);
			tracer.error("Unexpected exception during reading state information.", ioException);
		}
		return null;
	}


	public VmDebugInfo getDebugInfo() throws InvalidVmException {
		try {
			byte[] rawData = ClusterNatives.getVmDebugInfo0(getClusterTypeId(), getClusterId(), this.vmIndex);
			if (rawData == null) {
				throw new InvalidVmException(this);
			}
			return new VmDebugInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
		} catch (IOException ioException) {
			Tracer tracer = TracerFactory.getTracer(VmImpl.class);
			tracer.error("Unexpected exception during reading debug information.", ioException);
		}
		return null;
	}


	public VmProfilingInfo getProfilingInfo() throws InvalidVmException {
		// Builds a fixed answer without any native call, so it works even for a VM that is no
		// longer valid.
		return new VmProfilingInfo() {

			@Override
			public PortRange getDefaultProfilingPortRange() {
				return null; // there isn't any default profiling port range
			}

			@Override
			public int getProfilingPort() {
				// the currently used profiling port isn't known => pass -1
				return -1;
			}
		};
	}


	public void setTraceFlags(com.sap.vmc.core.monitor.vm.VmTraceFlagsSet trace) throws InvalidVmException {
		// The array is sized MAX_TRACE_CONSTANT + 1 so that every index from 0 to
		// MAX_TRACE_CONSTANT fits. VmTrace.getFlags writes into it, and its return value is passed
		// to the natives as the count.
		int[] tmpFlags = new int[com.sap.vmc.core.monitor.vm.VmTraceFlagsSet.MAX_TRACE_CONSTANT + 1];
		int number = VmTrace.getFlags(trace, tmpFlags);
		// Here and in setDefaultDebugPortRange, exit, printStackDump, startDebug and stopDebug, a
		// false native result is reported as InvalidVmException.
		if (!ClusterNatives.setVmTraceFlags0(getClusterTypeId(), getClusterId(), this.vmIndex, tmpFlags, number)) {
			throw new InvalidVmException(this);
		}
	}


	/* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.Vm#setDefaultDebugPortRange(com.sap.vmc.core.monitor.vm.PortRange)
	 */
	@Override
	public void setDefaultDebugPortRange(PortRange portRange) throws InvalidVmException {
		// A null portRange throws NullPointerException while the arguments are built, after the
		// cluster type and id have already been looked up.
		if (!ClusterNatives.setDefaultDebugPortRange0(getClusterTypeId(), getClusterId(), this.vmIndex, portRange.getFromPort(), portRange.getToPort())) {
			throw new InvalidVmException(this);
		}
	}


	/* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.Vm#setDefaultProfilingPortRange(com.sap.vmc.core.monitor.vm.PortRange)
	 */
	@Override
	public void setDefaultProfilingPortRange(PortRange portRange) throws InvalidVmException {
		// there isn't a profiling port => nothing to set
	}


	/**
	 * Returns the String representation of this VmImpl.
	 * @return String representation of this VmImpl
	 */
	@Override
	public String toString() {
		// Calls encode(), so printing a VmImpl also fills the cached handle.
		return "[VM index=" + this.vmIndex + ", encoded=" + encode() + "]";
	}


	/* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.Vm#cancel()
	 */
	@Override
	public void cancel() throws InvalidVmException {
		// cancelling a VM is not supported
	}


	/* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.Vm#exit(int)
	 */
	@Override
	public void exit(int exitCode) throws InvalidVmException {
		// The exit code is handed to the natives as it is; no range check happens here.
		if (!ClusterNatives.exit0(getClusterTypeId(), getClusterId(), this.vmIndex, exitCode)) {
			throw new InvalidVmException(this);
		}
	}


	/* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.Vm#printStackDump()
	 */
	@Override
	public void printStackDump() throws InvalidVmException {
		// Works out the cluster type id and cluster id the same way getClusterTypeId and
		// getClusterId do.
		ClusterType type = null;
		if (VmNatives.useJvmExtensions0()) {
			type = ClusterType.CLUSTER_TYPE_INSTANCE;
		} else {
			type = ClusterType.CLUSTER_TYPE_PROCESS;
		}
		int clusterTypeId = ClusterType.getConfigurationIndex(type);
		int clusterId = VmNatives.getClusterId0(this.vmIndex);
		// no injecting thread is passed
		if (!ClusterNatives.printStackDump0(clusterTypeId, clusterId, this.vmIndex, null)) {
			throw new InvalidVmException(this);
		}
	}


	/* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.Vm#startDebug(int)
	 */
	@Override
	public void startDebug(int suspendPolicy) throws InvalidVmException {
		// Checked first, so an unknown policy raises IllegalArgumentException without any native
		// call.
		VmDebug.checkSuspendPolicy(suspendPolicy);
		if (!ClusterNatives.startDebug0(getClusterTypeId(), getClusterId(), this.vmIndex, suspendPolicy)) {
			throw new InvalidVmException(this);
		}
	}


	/* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.Vm#stopDebug()
	 */
	@Override
	public void stopDebug() throws InvalidVmException {
		// Unlike startDebug, there is no argument to check, so the native call runs directly.
		if (!ClusterNatives.stopDebug0(getClusterTypeId(), getClusterId(), this.vmIndex)) {
			throw new InvalidVmException(this);
		}
	}


	/* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.Vm#startProfiling()
	 */
	@Override
	public void startProfiling() throws InvalidVmException {
		// profiling is not supported
	}


	/* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.Vm#stopProfiling()
	 */
	@Override
	public void stopProfiling() throws InvalidVmException {
		// profiling is not supported
	}
	
	
	/* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.Vm#getJITInfo()
	 */
	@Override
	public VmJITInfo getJITInfo() throws InvalidVmException {
		// A new VmJITInfoImpl is created on each call; no native query or validity check is made
		// here.
		return new VmJITInfoImpl();
	}
}
