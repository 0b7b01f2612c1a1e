/*
 * Serves InternalAPIInterface lookups for clustered VMs. One overload asks ClusterImpl by process
 * id; the other builds a new ClusteredVmImpl from the cluster type, an id and a VM index.
 */
package com.sap.jvm.impl.extensions;

import com.sap.jvm.impl.extensions.cluster.ClusterImpl;
import com.sap.jvm.impl.extensions.vm.ClusteredVmImpl;
import com.sap.jvm.impl.monitor.cluster.ClusteredVm;
import com.sap.jvm.internal.InternalAPIInterface;
import com.sap.jvm.monitor.cluster.ClusterType;

/** The implementation of the internal API provider. */
public class InternalAPIProvider implements InternalAPIInterface {

    public ClusteredVm getVm(int processId) {
        return ClusterImpl.getVm(processId);
    }

    public ClusteredVm getVm(ClusterType clusterType, int clusterOrProcessId, int vmIndex) {
        // A new object is built on each call, and nothing is looked up or cached.
        return new ClusteredVmImpl(clusterType, clusterOrProcessId, vmIndex);
    }
}
