package com.sap.jvm.impl.monitor.cluster;

import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.cluster.InstanceClusterInfo;

/**
 * Implementation of the {@link InstanceClusterInfo }
 * 
 */
public class InstanceClusterInfoImpl extends ClusterInfoImpl implements
	InstanceClusterInfo {

    /**
     * The serialized version UID.
     */
    private static final long serialVersionUID = -3725859833214888506L;

    /**
     * The instance id.
     */
    private final int instanceId;

    /**
     * The constructor.
     * 
     * @param processId
     *            the processId
     * @param attachable
     *            the attachable flag
     */
    public InstanceClusterInfoImpl(final int processId, final boolean attachable) {
	// The id read for an instance entry arrives under the name processId and is kept as the
	// instance id.
	super(ClusterType.CLUSTER_TYPE_INSTANCE, attachable);
	this.instanceId = processId;
    }

    @Override
    public int getInstanceId() {
	return this.instanceId;
    }

}
