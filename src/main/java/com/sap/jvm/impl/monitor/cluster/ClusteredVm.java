/*
 * Extends the Vm view with cluster identity (type, cluster-or-process id, unique id, pid) and with
 * raw accessors that return VM data as byte or int arrays. VmSpec copies the cluster type id,
 * cluster-or-process id, VM index and unique id from an instance to identify that VM.
 */
package com.sap.jvm.impl.monitor.cluster;

import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;

/**
 * Vm with cluster information.
 */
public interface ClusteredVm extends Vm {
    
    ClusterType getClusterType();
    int getClusterTypeId();
    /**
     * VmSpec stores this value in its instanceId field, which it returns through getClusterId.
     */
    int getClusterOrProcessId();
    long getPid();
    int getVmUniqueId();
    String getVirtualizationInfo();
    
    void stopCommandLineProfiling() throws InvalidVmException;
    void setCoreSizeToMax() throws InvalidVmException;
    void changeCommandLineFlags(String flags) throws InvalidVmException;
    
    byte[] getVmSnapshotRaw() throws InvalidVmException;
    
    byte[] getMemoryInfoRaw() throws InvalidVmException;
    byte[] getTimeInfoRaw() throws InvalidVmException;
    byte[] getStateInfoRaw() throws InvalidVmException;
    byte[] getStartInfoRaw() throws InvalidVmException;
    byte[] getDebugInfoRaw() throws InvalidVmException;
    byte[] getProfilingInfoRaw() throws InvalidVmException;
        
    int[] getTraceFlagsRaw() throws InvalidVmException;
    void setTraceFlagsRaw(int[] flags, int modifiedItems) throws InvalidVmException;
    
}
