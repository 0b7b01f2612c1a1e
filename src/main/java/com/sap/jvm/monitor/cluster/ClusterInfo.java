/*
 * Subtypes add the id that names the cluster: a process id or an instance id.
 */
package com.sap.jvm.monitor.cluster;

/**
 * Describes one cluster of VMs: its type and whether a monitor can attach to it.
 */
public interface ClusterInfo {
    ClusterType getType();
    boolean isAttachable();
}
