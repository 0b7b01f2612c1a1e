/*
 * Extends the cluster description with the id of the instance.
 */
package com.sap.jvm.monitor.cluster;

/**
 * A cluster of type {@link ClusterType#CLUSTER_TYPE_INSTANCE}, named by its instance id.
 */
public interface InstanceClusterInfo extends ClusterInfo {
    int getInstanceId();
}
