package com.sap.jvm.impl.jdk;

import com.sap.jvm.impl.monitor.cluster.ClusteredVm;
import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;
import com.sap.jvm.internal.InternalAPIInterface;
import com.sap.jvm.monitor.cluster.ClusterType;

/**
 * Stand-in for the vendor JVM's internal extension API provider (loaded by
 * {@link com.sap.jvm.internal.InternalAPIFactory} through its service loader). Each JVM of this
 * user on this machine is a process cluster with one VM ({@link JdkClusteredVm}); there are no
 * instance clusters.
 */
public class JdkInternalAPIProvider implements InternalAPIInterface {

    /** @return the VM of the JVM with this pid, or null if there is none */
    static ClusteredVm getProcessVm(int processId) {
        return ClusterNatives.isValidVm(ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_PROCESS), processId, 0)
                ? new JdkClusteredVm(processId) : null;
    }

    @Override
    public ClusteredVm getVm(int processId) {
        return getProcessVm(processId);
    }

    @Override
    public ClusteredVm getVm(ClusterType clusterType, int clusterOrProcessId, int vmIndex) {
        return clusterType == ClusterType.CLUSTER_TYPE_PROCESS && vmIndex == 0 ? getProcessVm(clusterOrProcessId) : null;
    }
}
