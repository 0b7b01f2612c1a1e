/*
 * Static lookups of a ClusteredVm, each forwarded to the first InternalAPIInterface provider that
 * InternalAPIServiceLoader finds when the class is initialized.
 */
package com.sap.jvm.internal;

import com.sap.jvm.impl.internals.VmSpec;
import com.sap.jvm.impl.monitor.cluster.ClusteredVm;
import com.sap.jvm.monitor.cluster.ClusterType;

public class InternalAPIFactory
{
    /**
     * Stays null when no provider is found, and every getVm call then throws NullPointerException.
     */
    private static final InternalAPIInterface theAPIInterface = 
            InternalAPIServiceLoader.load(InternalAPIInterface.class).findFirst().orElse(null);

    public static ClusteredVm getVm(int processId)
    {
        return theAPIInterface.getVm(processId);
    }

    public static ClusteredVm getVm(ClusterType clusterType, int clusterOrProcessId, int vmIndex)
    {
        return theAPIInterface.getVm(clusterType, clusterOrProcessId, vmIndex);
    }

    public static ClusteredVm getVm(VmSpec vmSpec)
    {
        // The spec's numeric cluster type id is mapped to a ClusterType, and its cluster id is
        // passed as clusterOrProcessId.
        return theAPIInterface.getVm(ClusterType.getTypeForIndex(vmSpec.getClusterTypeId()),
                                     vmSpec.getClusterId(), vmSpec.getVmIndex());
    }
}
