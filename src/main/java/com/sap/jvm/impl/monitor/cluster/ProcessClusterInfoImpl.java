package com.sap.jvm.impl.monitor.cluster;

import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.cluster.ProcessClusterInfo;

/**
 * ProcessClusterImpl.
 * @see ProcessClusterInfo
 */
public final class ProcessClusterInfoImpl extends ClusterInfoImpl
        implements ProcessClusterInfo {

    /**
     * Serialised version of class.
     */
    private static final long serialVersionUID = -4860819216495725122L;

    /**
     * The id is set once in the constructor and never changes.
     */
    private final int processId;

    /**
     * Constructor.
     *
     * @param processId Process id of this process cluster.
     * @param attachable true, if attachable on this node
     */
    public ProcessClusterInfoImpl(final int processId,
            final boolean attachable) {

        // The cluster type is fixed, so getType always returns CLUSTER_TYPE_PROCESS here.
        super(ClusterType.CLUSTER_TYPE_PROCESS, attachable);
        this.processId = processId;
    }

    @Override
    public int getProcessId() {
        return processId;
    }

}
