package com.sap.jvm.impl.jdk;

import com.sap.jvm.impl.monitor.cluster.ClusteredVm;
import com.sap.jvm.internal.InternalAPIInterface;
import com.sap.jvm.monitor.cluster.ClusterType;

/**
 * Stand-in for the vendor JVM's internal extension API provider (loaded by
 * {@link com.sap.jvm.internal.InternalAPIFactory} through its service loader). A standard JDK
 * keeps no cluster of monitored VMs, so no VM is found.
 */
public class JdkInternalAPIProvider implements InternalAPIInterface {

    @Override
    public ClusteredVm getVm(int processId) {
        return null;
    }

    @Override
    public ClusteredVm getVm(ClusterType clusterType, int clusterOrProcessId, int vmIndex) {
        return null;
    }
}
