/*
 * Represents one monitored VM, identified by a slot index and a unique id, and forwards each query
 * or command for it to native cluster calls or to the attach mechanism. Most public methods first
 * check a MonitoringPermission, READ for queries and dumps or EXECUTE for commands such as exit,
 * GC and debugging. They then either call ClusterNatives with the cluster type id, the cluster id
 * and the VM index, or go through AttachVM with a MonitorOperation and string arguments. Native
 * getters return raw bytes that an info class decodes from a DataInputStream. A null result or a
 * false return from a native call is turned into an InvalidVmException. The only mutable state is
 * the lazily cached encoded form.
 */
package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.impl.common.monitor.vm.Util;
import com.sap.jvm.impl.monitor.AttachVM;
import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;
import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.monitor.MonitoringPermission;
import com.sap.jvm.monitor.cluster.ClusterType;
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
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Instances are made by the package or subclasses through the protected constructor, so callers
 * obtain a Vm handle rather than building one from arbitrary numbers.
 */
public class VmImpl implements Vm {

	/**
	 * The index alone may name a reused slot; the unique id is passed alongside it to isValid and
	 * encode so that a handle to an old VM in the same slot can be told apart.
	 */
	private final int vmIndex;
	private final int vmUniqueId;

	/**
	 * Cached result of encode(); null until the first call.
	 */
	private String encodedVm;

	/**
	 * Only stores the identifiers; no native call is made, so a handle may be built for a VM that
	 * is no longer valid.
	 */
	protected VmImpl(int vmIndex, int vmUniqueId) {
		this.vmIndex = vmIndex;
		this.vmUniqueId = vmUniqueId;
	}

	/**
	 * Asks the native layer whether the VM at this index still carries this unique id.
	 */
	public boolean isValid() {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return VmNatives.isValid(vmIndex, vmUniqueId);
	}

	public int getVmIndex() {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return vmIndex;
	}

	/**
	 * Needs no permission check, unlike the other public methods; toString relies on this.
	 */
	public String encode() {
		// Both inputs are final, so computing the string once and reusing it gives the same result
		// as recomputing it.
		if (encodedVm == null) {
			encodedVm = Util.encode(vmIndex, vmUniqueId);
		}
		return encodedVm;
	}
	
	/**
	 * Recomputed on each call, so a change in what useJvmExtensions reports is picked up by the
	 * next operation.
	 */
	private int getClusterTypeId() {
		// With JVM extensions the VM is addressed as a cluster instance, otherwise as a plain
		// process; the chosen type is then mapped to its configuration index for the native calls.
		ClusterType type = VmNatives.useJvmExtensions() ? ClusterType.CLUSTER_TYPE_INSTANCE : ClusterType.CLUSTER_TYPE_PROCESS;
		return ClusterType.getConfigurationIndex(type);
	}

	/**
	 * Looked up from the VM index on each call rather than stored in a field.
	 */
	private int getClusterId() {
		return VmNatives.getClusterId(vmIndex);
	}
	
	/**
	 * Each of the info getters below follows the same steps: permission check, native fetch of a
	 * byte array, null check, then decoding by the matching info class.
	 */
	public VmSnapshot getVmSnapshot() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		try {
			// The three arguments select the cluster type, the cluster within it, and the VM
			// within that cluster, in that order.
			byte[] rawData = ClusterNatives.getVmSnapshot(getClusterTypeId(), getClusterId(), vmIndex);
			// A null buffer is how the native side reports that the VM cannot be reached, so it
			// becomes an InvalidVmException rather than an empty snapshot.
			if (rawData == null) {
				throw new InvalidVmException(this);
			}

			// The buffer is read only by the VmSnapshotImpl constructor, so the layout of rawData
			// must match the order in which that class reads its fields.
			return new VmSnapshotImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
		} catch (IOException e) {
			Tracer tracer = TracerFactory.getTracer(VmImpl.class);
			tracer.error("Unexpected error during reading the VM snapshot information.", e);
			return null;
		}
	}

	public VmMemoryInfo getMemoryInfo() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		try {
			byte[] rawData = ClusterNatives.getVmMemoryInfo(getClusterTypeId(), getClusterId(), vmIndex);
			if (rawData == null) {
				throw new InvalidVmException(this);
			}

			return new VmMemoryInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
		} catch (IOException e) {
			Tracer tracer = TracerFactory.getTracer(VmImpl.class);
			tracer.error("Unexpected error during reading memory information.", e);
			return null;
		}
	}
	
	/**
	 * Same pattern as getMemoryInfo, except that the null return after a logged IOException sits
	 * after the catch block.
	 */
	public VmTimeInfo getTimeInfo() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		try {
			byte[] rawData = ClusterNatives.getVmTimeInfo(getClusterTypeId(), getClusterId(), vmIndex);
			if (rawData == null) {
				throw new InvalidVmException(this);
			}
			
			return new VmTimeInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
		} catch (IOException e) {
			Tracer tracer = TracerFactory.getTracer(VmImpl.class);
			tracer.error("Unexpected exception during reading time information.", e);
		}
		
		return null;
	}

	public VmStateInfo getStateInfo() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		try {
			byte[] rawData = ClusterNatives.getVmStateInfo(getClusterTypeId(), getClusterId(), vmIndex);
			if (rawData == null) {
				throw new InvalidVmException(this);
			}
			
			return new VmStateInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
		} catch (IOException e) {
			Tracer tracer = TracerFactory.getTracer(VmImpl.class);
			tracer.error("Unexpected exception during reading state information.", e);
		}
		
		return null;
	}

	public VmStartInfo getStartInfo() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		try {
			byte[] rawData = ClusterNatives.getVmStartInfo(getClusterTypeId(), getClusterId(), vmIndex);
			if (rawData == null) {
				throw new InvalidVmException(this);
			}
			
			return new VmStartInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
		} catch (IOException e) {
			Tracer tracer = TracerFactory.getTracer(VmImpl.class);
			tracer.error("Unexpected exception during reading state information.", e);
		}
		
		return null;
	}

	public VmDebugInfo getDebugInfo() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		try {
			byte[] rawData = ClusterNatives.getVmDebugInfo(getClusterTypeId(), getClusterId(), vmIndex);
			if (rawData == null) {
				throw new InvalidVmException(this);
			}
			
			return new VmDebugInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
		} catch (IOException e) {
			Tracer tracer = TracerFactory.getTracer(VmImpl.class);
			tracer.error("Unexpected exception during reading debug information.", e);
		}
		
		return null;
	}

	public VmProfilingInfo getProfilingInfo() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		try {
			byte[] rawData = ClusterNatives.getVmProfilingInfo(getClusterTypeId(), getClusterId(), vmIndex);
			if (rawData == null) {
				throw new InvalidVmException(this);
			}
			
			return new VmProfilingInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
		} catch (IOException e) {
			Tracer tracer = TracerFactory.getTracer(VmImpl.class);
			tracer.error("Unexpected exception during reading profiling information.", e);
		}

		return null;
	}

	/**
	 * Trace flags arrive as an int array of flag indices rather than as a byte buffer, so no
	 * stream decoding or IOException handling is needed.
	 */
	public VmTraceFlagsSet getTraceFlags() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		int [] flags = ClusterNatives.getVmTraceFlags(getClusterTypeId(), getClusterId(), vmIndex);
		if (flags == null) {
			throw new InvalidVmException(this);
		}
		
		// VmTrace maps each index back to its flag in the returned set.
		return VmTrace.convertIndexArrayToTraceFlagsSet(flags);
	}
	
	/**
	 * Changes VM behaviour, so it needs EXECUTE rather than READ permission.
	 */
	public void setTraceFlags(VmTraceFlagsSet flags) throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
		// The set is turned into an index array, the reverse of the conversion in getTraceFlags.
		int [] flagsIndices = VmTrace.convertTraceFlagsSetToIndexArray(flags);		
		// The array length is passed explicitly next to the array itself.
		if (ClusterNatives.setVmTraceFlags(getClusterTypeId(), getClusterId(), vmIndex, flagsIndices, flagsIndices.length) == false) {
			throw new InvalidVmException(this);
		}
	}

	/**
	 * Only the two port bounds of the range are passed; their ordering and meaning are left to the
	 * native side.
	 */
	public void setDefaultDebugPortRange(PortRange range) throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
		if (ClusterNatives.setDefaultDebugPortRange(getClusterTypeId(), getClusterId(), vmIndex, range.getFromPort(), range.getToPort()) == false) {
			throw new InvalidVmException(this);
		}
	}

	public void setDefaultProfilingPortRange(PortRange range) throws InvalidVmException {
	}

	/**
	 * Calls encode(), which needs no permission check, so the string can be built without
	 * monitoring rights.
	 */
	public String toString() {
		return "[VM index=" + vmIndex + ", encoded=" + this.encode() + "]";
	}

	/**
	 * Asks the target VM to terminate with the given code; a false return from the native side
	 * means the VM could not be reached.
	 */
	public void exit(int exitCode) throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
		if (ClusterNatives.exit(getClusterTypeId(), getClusterId(), vmIndex, exitCode) == false) {
			throw new InvalidVmException(this);
		}

	}

	/**
	 * Same as printStackDump(String) with a null info argument.
	 */
	public void printStackDump() throws InvalidVmException {
		printStackDump(null);
	}
	
	public void printStackDump(String info) throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
		if (ClusterNatives.printStackDump(getClusterTypeId(), getClusterId(), vmIndex, info) == false) {
			throw new InvalidVmException(this);
		}
	}

	/**
	 * Same as dumpHeap(String) with a null info argument.
	 */
	public void dumpHeap() throws InvalidVmException {
		dumpHeap(null);
	}
	
	/**
	 * Like printStackDump, this command requires EXECUTE permission, while the dump methods
	 * further down require only READ.
	 */
	public void dumpHeap(String info) throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
		if (ClusterNatives.dumpHeap(getClusterTypeId(), getClusterId(), vmIndex, info) == false) {
			throw new InvalidVmException(this);
		}
	}
	
	public void forceGc() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
		if (ClusterNatives.forceGC(getClusterTypeId(), getClusterId(), vmIndex) == false) {
			throw new InvalidVmException(this);
		}
	}

	public void forceMaxGc() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
		if (ClusterNatives.forceMaxGC(getClusterTypeId(), getClusterId(), vmIndex) == false) {
			throw new InvalidVmException(this);
		}
	}

	/**
	 * The dump methods from here to dumpDllInformation each trigger output inside the target VM
	 * and return nothing; compare the get* methods below, which return the text to the caller
	 * through the attach mechanism.
	 */
	public void dumpGcHistory() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		if (ClusterNatives.dumpGCHistory(getClusterTypeId(), getClusterId(), vmIndex) == false) {
			throw new InvalidVmException(this);
		}
	}

	public void dumpClassStatistic() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		if (ClusterNatives.dumpClassStatistic(getClusterTypeId(), getClusterId(), vmIndex) == false) {
			throw new InvalidVmException(this);
		}
	}

	public void dumpDetailedClassStatistic() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		if (ClusterNatives.dumpDetailedClassStatistic(getClusterTypeId(), getClusterId(), vmIndex) == false) {
			throw new InvalidVmException(this);
		}
	}

	/**
	 * methodName and showDetails go straight to the native call; the attach-based getCodeblobs
	 * turns showDetails into the string "true" or "false".
	 */
	public void dumpCodeblobs(String methodName, boolean showDetails) throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		if (ClusterNatives.dumpCodeBlobs(getClusterTypeId(), getClusterId(), vmIndex, methodName, showDetails) == false) {
			throw new InvalidVmException(this);
		}
	}

	public void dumpHsErrorInfo() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		if (ClusterNatives.dumpHsErrInfo(getClusterTypeId(), getClusterId(), vmIndex) == false) {
			throw new InvalidVmException(this);
		}
	}

	public void dumpSymbolInfo() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		if (ClusterNatives.dumpSymbolInfo(getClusterTypeId(), getClusterId(), vmIndex) == false) {
			throw new InvalidVmException(this);
		}
	}

	public void dumpSafepointState() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		if (ClusterNatives.dumpSafepointState(getClusterTypeId(), getClusterId(), vmIndex) == false) {
			throw new InvalidVmException(this);
		}
	}

	public void dumpDllInformation() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		if (ClusterNatives.dumpDllInfo(getClusterTypeId(), getClusterId(), vmIndex) == false) {
			throw new InvalidVmException(this);
		}
	}

    /**
     * The SuspendPolicy enum is turned into a numeric index by VmDebug before it crosses into
     * native code.
     */
    public void startDebug(SuspendPolicy suspendPolicy) throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
		if (ClusterNatives.startDebug(getClusterTypeId(), getClusterId(), vmIndex, VmDebug.getSuspendPolicyIndex(suspendPolicy)) == false) {
			throw new InvalidVmException(this);
		}
    }
    
    /**
     * Differs from startDebug only in the native entry point called.
     */
    public void startLocalDebug(SuspendPolicy suspendPolicy) throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
		if (ClusterNatives.startLocalDebug(getClusterTypeId(), getClusterId(), vmIndex, VmDebug.getSuspendPolicyIndex(suspendPolicy)) == false) {
			throw new InvalidVmException(this);
		}
    }
    
    public void stopDebug() throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
		if (ClusterNatives.stopDebug(getClusterTypeId(), getClusterId(), vmIndex) == false) {
			throw new InvalidVmException(this);
		}
    }
    
    public void startProfiling() throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
    }

    public void stopProfiling() throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
    }
    
	/**
	 * The attach server must be running for the AttachVM-based methods below to talk to the VM.
	 */
	public void startAttachServer() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
		if (ClusterNatives.startAttachServer(getClusterTypeId(), getClusterId(), vmIndex) == false) {
			throw new InvalidVmException(this);
		}
	}
	
	/**
	 * Returns the native answer directly, so an unreachable VM shows up as the boolean result
	 * rather than as an InvalidVmException from this method.
	 */
	public boolean attachServerIsStarted() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
		
		return ClusterNatives.attachServerIsStarted(getClusterTypeId(), getClusterId(), vmIndex);
	}
	
	/**
	 * Returns the stack trace lines to the caller, passing "-l" as the argument of the
	 * GET_STACK_TRACE operation.
	 */
	public ArrayList<String> getStackDump() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return AttachVM.executeStringOperation(this, MonitorOperation.GET_STACK_TRACE, "-l");
	}
	
	/**
	 * getClassStatistic and getDetailedClassStatistic use the same operation and differ only in
	 * the argument, "false" or "true".
	 */
	public ArrayList<String> getClassStatistic() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return AttachVM.executeStringOperation(this, MonitorOperation.GET_CLASS_STATISTIC, "false");
	}

	public ArrayList<String> getDetailedClassStatistic() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return AttachVM.executeStringOperation(this, MonitorOperation.GET_CLASS_STATISTIC, "true");
	}

	/**
	 * Passes two arguments in order: the method name, then showDetails as "true" or "false".
	 */
	public ArrayList<String> getCodeblobs(String methodName, boolean showDetails) throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return AttachVM.executeStringOperation(this, MonitorOperation.GET_CODE_BLOBS, methodName, showDetails ? "true" : "false");
	}

	public ArrayList<String> getHsErrorInfo() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return AttachVM.executeStringOperation(this, MonitorOperation.GET_HS_ERROR_INFO);
	}

	public ArrayList<String> getDllInformation() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return AttachVM.executeStringOperation(this, MonitorOperation.GET_DLL_INFO);
	}

	public ArrayList<String> getSymbolInfo() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return AttachVM.executeStringOperation(this, MonitorOperation.GET_SYMBOL_INFO);
	}

	/**
	 * Requests at most maxNumber symbol entries, sent as a decimal string; for example, 20 becomes
	 * the argument "20".
	 */
	public ArrayList<String> getSymbolInfo(int maxNumber) throws InvalidVmException {
		// The argument is checked before the permission, so a value below 1 throws
		// IllegalArgumentException even for a caller without READ permission.
		if (maxNumber < 1) {
			throw new IllegalArgumentException("maxNumber mustn't be < 1 in getSymbolInfo");
		}		
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return AttachVM.executeStringOperation(this, MonitorOperation.GET_SYMBOL_INFO, String.valueOf(maxNumber));
	}

	public ArrayList<String> getGcHistory() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return AttachVM.executeStringOperation(this, MonitorOperation.GET_GC_HISTORY);
	}

	/**
	 * numLastEntries is forwarded unchecked as a decimal string, unlike the bound checked in
	 * getSymbolInfo.
	 */
	public ArrayList<String> getFlightrecorder(int numLastEntries) throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return AttachVM.executeStringOperation(this, MonitorOperation.GET_FLIGHT_RECORDER, String.valueOf(numLastEntries));
	}
	
	/**
	 * Lets callers test whether the target VM offers an operation before calling performOperation.
	 */
	public boolean supportsOperation(MonitorOperation op) throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return AttachVM.supportsOperation(this, op);
	}

	/**
	 * Generic entry point for any MonitorOperation; it needs only READ permission whatever
	 * operation is passed.
	 */
	public ArrayList<String> performOperation(MonitorOperation op, String... args) throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return AttachVM.executeStringOperation(this, op, args);
	}

	/**
	 * Uses the raw variant of the attach call, so the result is a byte array rather than lines of
	 * text.
	 */
	public byte[] retrieveCompleteGcHistory() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return AttachVM.executeRawOperation(this, MonitorOperation.RETRIEVE_COMPLETE_GC_HISTORY);
	}	
}
