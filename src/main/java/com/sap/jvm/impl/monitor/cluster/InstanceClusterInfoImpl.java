package com.sap.jvm.impl.monitor.cluster;

import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.cluster.InstanceClusterInfo;

/**
 * InstanceClusterInfo Implementation.
 */
public class InstanceClusterInfoImpl extends ClusterInfoImpl
        implements InstanceClusterInfo {

    /**
     * Serialised version of class.
     */
    private static final long serialVersionUID = -3725859833214888506L;

    /**
     * The id is set once in the constructor and never changes.
     */
    private final int instanceId;

    /**
     * Constructor.
     *
     * @param instanceId the id of the instance this cluster info belongs to.
     * @param attachable true, if attachable on this node
     */
    public InstanceClusterInfoImpl(final int instanceId,
            final boolean attachable) {

        // The cluster type is fixed, so getType always returns CLUSTER_TYPE_INSTANCE here.
        super(ClusterType.CLUSTER_TYPE_INSTANCE, attachable);
        this.instanceId = instanceId;
    }

    @Override
    public int getInstanceId() {
        return instanceId;
    }

}
