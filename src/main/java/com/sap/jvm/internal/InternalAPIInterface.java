/*
 * Service contract that InternalAPIFactory loads to find a ClusteredVm by process id or cluster
 * position.
 */
package com.sap.jvm.internal;

import com.sap.jvm.impl.monitor.cluster.ClusteredVm;
import com.sap.jvm.monitor.cluster.ClusterType;

public interface InternalAPIInterface
{

    ClusteredVm getVm(int processId);

    ClusteredVm getVm(ClusterType clusterType, int clusterOrProcessId, int vmIndex);

}
