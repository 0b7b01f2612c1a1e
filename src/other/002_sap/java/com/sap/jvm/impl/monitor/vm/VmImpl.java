/*
 * Each instance is a handle to one monitored VM, identified by an index and a unique id, that
 * forwards queries and commands to native code. Most public methods first check a
 * MonitoringPermission, reading for queries and executing for state-changing commands. They then
 * call ClusterNatives with the cluster type id, the cluster id and the VM index. A null array or a
 * false result from the native layer becomes an InvalidVmException. Info getters decode the
 * returned byte array through a DataInputStream into the matching Impl class, while text and
 * raw-byte operations go through AttachVM with this object as the target.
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
import com.sap.jvm.util.Tracer;
import com.sap.jvm.util.TracerFactory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The instance carries no state beyond the two ids and a cached encoding. Every query reaches the
 * native layer fresh, so results are never cached here.
 */
public class VmImpl implements Vm {
	/**
	 * Passed as the VM's address to every VmNatives and ClusterNatives call, and is the only id
	 * the ClusterNatives calls receive.
	 */
	private final int vmIndex;
    /**
     * Used only by isValid and encode; no other method sends it to native code.
     */
    private final int vmUniqueId;
    /**
     * Filled on the first call to encode and reused afterwards, which is why it is not final like
     * the two ids.
     */
    private String encodedVm;

    /**
     * Protected and without checks, so the pair of ids is stored exactly as given by the creating
     * code.
     */
    protected VmImpl(final int vmIndex, final int vmUniqueId) {
        this.vmIndex = vmIndex;
        this.vmUniqueId = vmUniqueId;        
    }
    
    /**
     * Both ids go to the native check, unlike the operations below, which address the VM by index
     * alone.
     */
    public boolean isValid() {
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        return VmNatives.isValid0(this.vmIndex, this.vmUniqueId);
    }
   
    /**
     * Requires read permission even though it only returns a field.
     */
    public int getVmIndex() {
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        return this.vmIndex;
    }

    /**
     * Does no permission check, so toString can call it freely. The first call computes the string
     * from both ids and stores it; later calls return the stored value.
     */
    public String encode() {
        if (this.encodedVm == null) {
            this.encodedVm = Util.encode(this.vmIndex, this.vmUniqueId);
        }
        
        return this.encodedVm;
    }

    
    /**
     * Evaluated on every operation, so the choice follows what useJvmExtensions0 reports at call
     * time. When extensions are in use the instance cluster type is chosen, otherwise the process
     * type, and that type is then mapped to its configuration index.
     */
    private int getClusterTypeId() {
        ClusterType type = ((VmNatives.useJvmExtensions0()) ? ClusterType.CLUSTER_TYPE_INSTANCE : ClusterType.CLUSTER_TYPE_PROCESS);
        return ClusterType.getConfigurationIndex(type);
    }
    
    /**
     * The cluster id is looked up from the VM index on every call rather than kept in a field.
     */
    private int getClusterId() {
        return VmNatives.getClusterId0(this.vmIndex);
    }
    
    /**
     * This method shows the pattern shared by the other info getters: fetch bytes, treat null as
     * an invalid VM, and decode the rest. A decoding IOException is logged and makes the method
     * return null, so callers must handle a null snapshot even when the VM is valid.
     */
    public VmSnapshot getVmSnapshot()
            throws InvalidVmException {
    	
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    	
        VmSnapshot vmSnapshot;
        try {
            byte[] data = ClusterNatives.getVmSnapshot0(this.getClusterTypeId(), this.getClusterId(), this.vmIndex);
            
            if (data == null) {
                throw new InvalidVmException(this);
            }
            
            // VmSnapshotImpl reads its fields from the stream in its own order. The byte layout
            // must therefore match what the native call produces, or an IOException ends up in the
            // catch below.
            vmSnapshot = new VmSnapshotImpl(new DataInputStream(new ByteArrayInputStream(data)));
        } catch (IOException e) {
            Tracer logger = TracerFactory.getTracer(VmImpl.class);
            logger.error("Unexpected error during reading the VM snapshot information.", e);
            
            // Explicit assignment is needed because the variable is declared without a value, and
            // Java requires it to be definitely assigned before the return.
            vmSnapshot = null;
        }
        
        return vmSnapshot;
    }

    public VmMemoryInfo getMemoryInfo()
            throws InvalidVmException {
    	
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    	
        VmMemoryInfo vmMemoryInfo;
        try {
            // Same native argument triple as the other getters: cluster type index, cluster id,
            // then VM index.
            byte[] data = ClusterNatives.getVmMemoryInfo0(this.getClusterTypeId(), this.getClusterId(), this.vmIndex);
            
            if (data == null) {
                throw new InvalidVmException(this);
            }
            
            vmMemoryInfo = new VmMemoryInfoImpl(new DataInputStream(new ByteArrayInputStream(data)));
        } catch (IOException e) {
            Tracer logger = TracerFactory.getTracer(VmImpl.class);
            logger.error("Unexpected error during reading memory information.", e);
            
            vmMemoryInfo = null;
        }
        
        return vmMemoryInfo;
    }

    public VmTimeInfo getTimeInfo()
            throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    	
        VmTimeInfo vmTimeInfo;
        try {
            // A null array means the VM could not be reached at this index, and it is reported as
            // InvalidVmException rather than an empty result.
            byte[] data = ClusterNatives.getVmTimeInfo0(this.getClusterTypeId(), this.getClusterId(), this.vmIndex);
            
            if (data == null) {
                throw new InvalidVmException(this);
            }
            
            vmTimeInfo = new VmTimeInfoImpl(new DataInputStream(new ByteArrayInputStream(data)));
        } catch (IOException e) {
            Tracer logger = TracerFactory.getTracer(VmImpl.class);
            logger.error("Unexpected exception during reading time information.", e);
            
            vmTimeInfo = null;
        }
        
        return vmTimeInfo;
    }

    public VmStateInfo getStateInfo()
            throws InvalidVmException {
    	
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    	
        // Initialized to null at its declaration, so the catch block below only logs and needs no
        // assignment to return null on a read error.
        VmStateInfo vmStateInfo = null;
        try {
            byte[] data = ClusterNatives.getVmStateInfo0(this.getClusterTypeId(), this.getClusterId(), this.vmIndex);
            
            if (data == null) {
                throw new InvalidVmException(this);
            }
            
            vmStateInfo = new VmStateInfoImpl(new DataInputStream(new ByteArrayInputStream(data)));
        } catch (IOException e) {
            Tracer logger = TracerFactory.getTracer(VmImpl.class);
            logger.error("Unexpected exception during reading state information.", e);
        }
        
        return vmStateInfo;
    }

    public VmStartInfo getStartInfo()
            throws InvalidVmException {
    	
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    	
        // Starts as null like the state getter, so an IOException during decoding also yields a
        // null result here.
        VmStartInfo startInfo = null;
        try {
            byte[] data = ClusterNatives.getVmStartInfo0(this.getClusterTypeId(), this.getClusterId(), this.vmIndex);
            
            if (data == null) {
                throw new InvalidVmException(this);
            }
            
            startInfo = new VmStartInfoImpl(new DataInputStream(new ByteArrayInputStream(data)));
        } catch (IOException e) {
            Tracer logger = TracerFactory.getTracer(VmImpl.class);
            logger.error("Unexpected exception during reading state information.", e);
        }
        
        return startInfo;
    }
    
    public VmDebugInfo getDebugInfo()
            throws InvalidVmException {
    	
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    	
    	// Declared without a value, so the catch block must set it to null for the return to
    	// compile.
    	VmDebugInfo vmDebugInfo;
    	
    	try {
			byte[] data = ClusterNatives.getVmDebugInfo0(this.getClusterTypeId(), this.getClusterId(), this.vmIndex);
			
			if (data == null) {
				throw new InvalidVmException(this);
			}
			
			// Decoding is delegated to VmDebugInfoImpl, which consumes the whole array through the
			// stream.
			vmDebugInfo = new VmDebugInfoImpl(new DataInputStream(new ByteArrayInputStream(data)));
		} catch (IOException e) {
            Tracer logger = TracerFactory.getTracer(VmImpl.class);
            logger.error("Unexpected exception during reading debug information.", e);
            
            vmDebugInfo = null;
		}
		
		return vmDebugInfo;
    }

    public VmProfilingInfo getProfilingInfo()
            throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    	
    	VmProfilingInfo vmProfilingInfo;
    	
    	try {
			// Same fetch-then-decode sequence as the debug getter; only the native call and the
			// Impl class differ.
			byte[] data = ClusterNatives.getVmProfilingInfo0(this.getClusterTypeId(), this.getClusterId(), this.vmIndex);
			
			if (data == null) {
				throw new InvalidVmException(this);
			}
			
			vmProfilingInfo = new VmProfilingInfoImpl(new DataInputStream(new ByteArrayInputStream(data)));
		} catch (IOException e) {
            Tracer logger = TracerFactory.getTracer(VmImpl.class);
            logger.error("Unexpected exception during reading profiling information.", e);
            
            vmProfilingInfo = null;
		}
		
		return vmProfilingInfo;
    }

    /**
     * No try block is needed because the native call returns an int array of flag indices rather
     * than bytes to decode. VmTrace turns those indices into the flag set.
     */
    public VmTraceFlagsSet getTraceFlags()
            throws InvalidVmException {
    	
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    	
    	VmTraceFlagsSet vmTraceFlagsSet;
    	
        int[] flagIndexList = ClusterNatives.getVmTraceFlags0(this.getClusterTypeId(), this.getClusterId(), this.vmIndex);
        
        if (flagIndexList == null) {
        	throw new InvalidVmException(this);
        }
        
        vmTraceFlagsSet = VmTrace.convertIndexArrayToTraceFlagsSet(flagIndexList);
        
        return vmTraceFlagsSet;
    }

    /**
     * Needs execute permission because it changes the VM's tracing. The set is converted to index
     * form first, and its length is passed separately alongside the array.
     */
    public void setTraceFlags(final VmTraceFlagsSet flags)
            throws InvalidVmException {
    	
    	MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
    	
        // A null flags argument is handed to VmTrace as is; whether that fails is decided there.
        int[] flagIndexArray = VmTrace.convertTraceFlagsSetToIndexArray(flags);	
        
        boolean success = ClusterNatives.setVmTraceFlags0(getClusterTypeId(), getClusterId(), this.vmIndex, flagIndexArray, flagIndexArray.length);

        if (!success) {        
        	throw new InvalidVmException(this);
        }
    }

    /**
     * The range's from and to ports are passed as two ints. A null range throws
     * NullPointerException after the permission check and before any native call.
     */
    public void setDefaultDebugPortRange(PortRange range)
            throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
    	
    	boolean success = ClusterNatives.setDefaultDebugPortRange0(getClusterTypeId(), getClusterId(), this.vmIndex, range.getFromPort(), range.getToPort());
    	
    	if (!success) {
    		throw new InvalidVmException(this);
    	}
    }

	public void setDefaultProfilingPortRange(PortRange range)
			throws InvalidVmException {
	}
    
    /**
     * Calling encode here also fills the cached encoding if it is still empty.
     */
    @Override
    public String toString() {
        return "[VM index=" + this.vmIndex + ", encoded=" + this.encode() + "]";
    }
    
    /**
     * The exit code is passed through unchanged. A false result from the native call is reported
     * as InvalidVmException.
     */
    public void exit(final int exitCode)
            throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);    	
        boolean success = ClusterNatives.exit0(this.getClusterTypeId(), this.getClusterId(), this.vmIndex, exitCode);
        
        if (!success) {
            throw new InvalidVmException(this);
        }
    }

    /**
     * The permission check happens in the overload this delegates to, with null as the info text.
     */
    public void printStackDump()
            throws InvalidVmException {
        this.printStackDump(null);
    }

    /**
     * The info text, possibly null, is handed unchanged to the native dump. Only read permission
     * is required here, unlike the heap dump.
     */
    public void printStackDump(final String info)
            throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        boolean success = ClusterNatives.printStackDump0(this.getClusterTypeId(), this.getClusterId(), this.vmIndex, info);
        
        if (!success) {
            throw new InvalidVmException(this);
        }
    }

    /**
     * Delegates with null info, so the permission check and the native call are both in the
     * overload.
     */
    public void dumpHeap()
            throws InvalidVmException {
        this.dumpHeap(null);
    }

    /**
     * Requires execute permission, unlike the stack and statistic dumps, which require read.
     */
    public void dumpHeap(final String info)
        throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        boolean success = ClusterNatives.dumpHeap0(this.getClusterTypeId(), this.getClusterId(), this.vmIndex, info);
        
        if (!success) {
            throw new InvalidVmException(this);
        }
    }
    
    /**
     * Needs execute permission; a false native result is treated as an invalid VM, not as a failed
     * collection.
     */
    public void forceGc()
            throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        boolean success = ClusterNatives.forceGC0(this.getClusterTypeId(), this.getClusterId(), this.vmIndex);
        
        if (!success) {
            throw new InvalidVmException(this);
        }
    }
    
    /**
     * Same shape as forceGc but calls the forceMaxGC0 native.
     */
    public void forceMaxGc()
            throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        boolean success = ClusterNatives.forceMaxGC0(this.getClusterTypeId(), this.getClusterId(), this.vmIndex);
        
        if (!success) {
            throw new InvalidVmException(this);
        }
    }

    /**
     * Output is produced on the VM side; nothing is returned here. getGcHistory is the variant
     * that returns the text.
     */
    public void dumpGcHistory()
            throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    	boolean success = ClusterNatives.dumpGCHistory0(this.getClusterTypeId(), this.getClusterId(), this.vmIndex);
    	
    	if (!success) {
    		throw new InvalidVmException(this);
    	}
    }
    
    /**
     * Like the other native dump commands, this reports failure only as InvalidVmException.
     */
    public void dumpClassStatistic()
            throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    	boolean success = ClusterNatives.dumpClassStatistic0(this.getClusterTypeId(), this.getClusterId(), this.vmIndex);
    	
    	if (!success) {
    		throw new InvalidVmException(this);
    	}
    }

    /**
     * The detailed form uses its own native call instead of a flag as getDetailedClassStatistic
     * does.
     */
    public void dumpDetailedClassStatistic()
            throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    	boolean success = ClusterNatives.dumpDetailedClassStatistic0(this.getClusterTypeId(), this.getClusterId(), this.vmIndex);
    
    	if (!success) {
    		throw new InvalidVmException(this);
    	}
    }

    /**
     * The pattern and verbose flag are forwarded as given, with no check on the pattern.
     */
    public void dumpCodeblobs(final String pattern, final boolean verbose)
            throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    	boolean success = ClusterNatives.dumpCodeBlobs0(this.getClusterTypeId(), this.getClusterId(), this.vmIndex, pattern, verbose);
    	
    	if (!success) {
    		throw new InvalidVmException(this);
    	}
    }

    /**
     * Needs only read permission; the boolean result is the only feedback.
     */
    public void dumpHsErrorInfo()
            throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    	boolean success = ClusterNatives.dumpHsErrInfo0(this.getClusterTypeId(), this.getClusterId(), this.vmIndex);
    	
    	if (!success) {
    		throw new InvalidVmException(this);
    	}
    }
    
    public void dumpSymbolInfo()
            throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    	boolean success = ClusterNatives.dumpSymbolInfo0(this.getClusterTypeId(), this.getClusterId(), this.vmIndex);
    	
    	if (!success) {
    		throw new InvalidVmException(this);
    	}
    }
    
    public void dumpSafepointState()
            throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    	boolean success = ClusterNatives.dumpSafepointState0(this.getClusterTypeId(), this.getClusterId(), this.vmIndex);
    	
    	if (!success) {
    		throw new InvalidVmException(this);
    	}
    }
    
    public void dumpDllInformation()
            throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    	boolean success = ClusterNatives.dumpDllInfo0(this.getClusterTypeId(), this.getClusterId(), this.vmIndex);
    	
    	if (!success) {
    		throw new InvalidVmException(this);
    	}
    }
    
    /**
     * The SuspendPolicy is converted to the index the native call expects through VmDebug before
     * the call.
     */
    public void startDebug(final SuspendPolicy suspendPolicy)
		throws InvalidVmException {
    	
    	MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
    	
        boolean success = ClusterNatives.startDebug0(this.getClusterTypeId(), this.getClusterId(), this.vmIndex, VmDebug.getSuspendPolicyIndex(suspendPolicy));
        
        if (!success) {
            throw new InvalidVmException(this);
        }
    }
    
    /**
     * Needs execute permission like startDebug; a false native result throws InvalidVmException.
     */
    public void stopDebug()
        throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        boolean success = ClusterNatives.stopDebug0(this.getClusterTypeId(), this.getClusterId(), this.vmIndex);
        
        if (!success) {
            throw new InvalidVmException(this);
        }
        
    }
    
    public void startProfiling()
            throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
    }
    
    public void stopProfiling()
            throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
    }

    
    /**
     * The result of starting is checked. The separate query method is needed to learn whether the
     * server is already running.
     */
    public void startAttachServer()
        throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
    	
    	boolean success = ClusterNatives.startAttachServer0(this.getClusterTypeId(), this.getClusterId(), this.vmIndex);

        if (!success) {
            throw new InvalidVmException(this);        	
        }
    }

    /**
     * Requires execute permission although it only queries. The native boolean is returned
     * directly, so this code never raises InvalidVmException itself.
     */
    public boolean attachServerIsStarted()
           throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        return ClusterNatives.attachServerIsStarted0(this.getClusterTypeId(), this.getClusterId(), this.vmIndex);
    }
    
    /**
     * Goes through AttachVM instead of ClusterNatives, so the dump text comes back as lines
     * instead of being printed by the VM. The argument is passed as given.
     */
    public ArrayList<String> getStackDump()
            throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    	return AttachVM.executeStringOperation(this, MonitorOperation.GET_STACK_TRACE, "-l");
    }
    
    /**
     * The same operation as the detailed variant; the text argument "false" selects the plain
     * statistic and "true" the detailed one.
     */
    public ArrayList<String> getClassStatistic()
            throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    	return AttachVM.executeStringOperation(this, MonitorOperation.GET_CLASS_STATISTIC, "false");
    }

    public ArrayList<String> getDetailedClassStatistic()
            throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    	return AttachVM.executeStringOperation(this, MonitorOperation.GET_CLASS_STATISTIC, "true");
    }

    /**
     * The boolean is converted to the text "true" or "false", since AttachVM operations take only
     * string arguments.
     */
    public ArrayList<String> getCodeblobs(final String pattern, final boolean verbose)
            throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    	return AttachVM.executeStringOperation(this, MonitorOperation.GET_CODE_BLOBS, pattern, (verbose) ? "true" : "false"); 
    }

    public ArrayList<String> getHsErrorInfo()
            throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    	return AttachVM.executeStringOperation(this, MonitorOperation.GET_HS_ERROR_INFO);    	
    }

    public ArrayList<String> getDllInformation()
            throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);    	
        return AttachVM.executeStringOperation(this, MonitorOperation.GET_DLL_INFO);
    }

    public ArrayList<String> getSymbolInfo() throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    	return AttachVM.executeStringOperation(this, MonitorOperation.GET_SYMBOL_INFO);
    }

    /**
     * The argument is checked before the permission, so a call with 0 throws
     * IllegalArgumentException even without read permission. A value of 5 is sent as the text "5".
     */
    public ArrayList<String> getSymbolInfo(final int maxNumber) throws InvalidVmException {
    	if(maxNumber < 1) {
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
     * Any int, including zero or a negative value, is converted to its decimal text and passed on
     * without a range check.
     */
    public ArrayList<String> getFlightrecorder(int numLastEntries) throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        return AttachVM.executeStringOperation(this, MonitorOperation.GET_FLIGHT_RECORDER, String.valueOf(numLastEntries));
    }
    
    /**
     * The check is made by AttachVM for this VM, so the answer can differ between VMs.
     */
    public boolean supportsOperation(MonitorOperation op) throws InvalidVmException {
    	MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    	return AttachVM.supportsOperation(this, op);
    }  


	/**
	 * Requires only read permission, whatever the operation, and passes the varargs array to
	 * AttachVM unchanged.
	 */
	public ArrayList<String> performOperation(MonitorOperation op,
			String... args) throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return AttachVM.executeStringOperation(this, op, args);
	}

	/**
	 * Uses the raw path of AttachVM, so the caller gets the bytes unparsed instead of a list of
	 * lines.
	 */
	public byte[] retrieveCompleteGcHistory() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return AttachVM.executeRawOperation(this, MonitorOperation.RETRIEVE_COMPLETE_GC_HISTORY);
	}
}
