package com.sap.jvm.impl.internals;

import com.sap.jvm.impl.monitor.cluster.ClusteredVm;
import com.sap.jvm.internal.InternalAPIFactory;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.tracing.Trace;

import java.io.Serializable;

/**
 * VmSpec.
 */
public final class VmSpec implements Serializable {

    /**
     * Required by Serializable.
     */
    private static final long serialVersionUID = -6136244411245410312L;

    /**
     * The four ids together identify one VM. All fields are final, so a VmSpec never changes after
     * construction.
     */
    private final int clusterTypeId;
    private final int instanceId;
    private final int vmIndex;
    private final int vmUniqueId;


    /**
     * Getter.
     *
     * @return value of cluster type id
     */
    public int getClusterTypeId() {
        return this.clusterTypeId;
    }

    /**
     * Getter.
     *
     * @return value of instanceId
     */
    public int getClusterId() {
        // Returns instanceId, which lookup fills from ClusteredVm.getClusterOrProcessId.
        return this.instanceId;
    }

    /**
     * Getter.
     *
     * @return value of vmIndex
     */
    public int getVmIndex() {
        return this.vmIndex;
    }

    /**
     * Getter.
     *
     * @return value of vmUniqueId
     */
    public int getVmUniqueId() {
        return this.vmUniqueId;
    }
 
    /**
     * Constructor.
     *
     * @param clusterTypeidParam Cluster type id
     * @param instanceIdParam Instance id 
     * @param vmIndexParam Vm index 
     * @param vmUniqueIdParam Unique Vm id 
     */
    public VmSpec(final int clusterTypeidParam,
            final int instanceIdParam,
            final int vmIndexParam,
            final int vmUniqueIdParam) {
        
        clusterTypeId = clusterTypeidParam;
        instanceId = instanceIdParam;
        vmIndex = vmIndexParam;
        vmUniqueId = vmUniqueIdParam;
    }
    
    
    /**
     * Creates a VmSpec object for the given process id.
     *
     * @param processId the process id to identify the process in question
     * @return the vm spec or null if no such vm could be found
     */
    public static VmSpec getVmSpecByProcessId(final int processId) {

        // If no VM is registered under this process id, the result is null.
        final ClusteredVm vm = InternalAPIFactory.getVm(processId);
        if (vm == null) {
            return null;
        }
        
        try {
            // The pid in the VM's state info must equal the requested one. On a mismatch this logs
            // a warning and returns null, so no VmSpec ever names another process.
            int statePid = vm.getStateInfo().getPid();
            if (statePid == processId) {
                // Only ids are copied, not the ClusteredVm, so VmInternalsImpl looks the VM up
                // again from these values.
                return new VmSpec(vm.getClusterTypeId(),
                        vm.getClusterOrProcessId(),
                        vm.getVmIndex(),
                        vm.getVmUniqueId());
            }
            else {
                Trace.get(VmSpec.class).warn(()
                        -> "pid "
                        + processId
                        + " does not match "
                        + statePid
                        + " of vm "
                        + vm);
            }            
        } 
        catch (final InvalidVmException ive) {
            // A VM that turned invalid during the query is logged and treated like a missing one.
            Trace.get(VmSpec.class).warn(ive, 
                    () -> "could not determine pid of " + vm);
        }

        return null;
    }    
    
    
}
