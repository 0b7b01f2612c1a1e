package com.sap.jvm.impl.monitor.cluster;

import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.cluster.ClusterType;

import java.io.Serializable;

/**
 * ClusterInfo Implementation.
 */
public class ClusterInfoImpl implements ClusterInfo, Serializable {

    /**
     * Serialised version of class.
     */
    private static final long serialVersionUID = -7922100427712575498L;

    /**
     * Both fields are final. Subclasses pass a fixed cluster type through this constructor.
     */
    private final ClusterType type;
    private final boolean attachable;

    /**
     * Constructor.
     *
     * @param type Cluster type of the cluster info.
     * @param attachable true, if attachable on this node
     */
    public ClusterInfoImpl(final ClusterType type, final boolean attachable) {
        // The type is stored as given; null is not rejected.
        this.type = type;
        this.attachable = attachable;
    }

    @Override
    public ClusterType getType() {
        return type;
    }

    @Override
    public boolean isAttachable() {
        return attachable;
    }

}
