/*
 * Extends the cluster description with the process id that names it.
 */
package com.sap.jvm.monitor.cluster;

/**
 * A cluster of type {@link ClusterType#CLUSTER_TYPE_PROCESS}, named by its process id.
 */
public interface ProcessClusterInfo extends ClusterInfo {
    int getProcessId();
}
