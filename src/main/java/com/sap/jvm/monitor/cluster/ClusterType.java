/*
 * Maps cluster kinds to and from the configuration index; UNKNOWN has index -1 and is never
 * returned by getTypeForIndex.
 */
package com.sap.jvm.monitor.cluster;

/**
 * Kind of a cluster of VMs: a single process, or an instance that holds several VMs. The
 * configuration index is the number the native side and the wire protocol use (1 a process, 2 an
 * instance, as the board readers of the control area pass them).
 */
public enum ClusterType {
    /** A single process with one VM. */
    CLUSTER_TYPE_PROCESS(1),
    /** An instance (a group of processes) with one or more VMs. */
    CLUSTER_TYPE_INSTANCE(2),
    /** Not known (yet). */
    CLUSTER_TYPE_UNKNOWN(-1);

    /**
     * Fixed per constant; also read directly by getTypeForIndex.
     */
    private final int configurationIndex;

    private ClusterType(int configurationIndex) {
        this.configurationIndex = configurationIndex;
    }

    /**
     * Static lookup of a constant's index; a null type throws NullPointerException.
     */
    public static int getConfigurationIndex(ClusterType type) {
        return type.configurationIndex;
    }

    /**
     * @throws IllegalArgumentException if no known type has the given index
     */
    public static ClusterType getTypeForIndex(int index) {
        for (ClusterType type : values()) {
            // UNKNOWN is skipped, so getTypeForIndex(-1) throws rather than returning it; e.g. 2
            // yields CLUSTER_TYPE_INSTANCE.
            if (type != CLUSTER_TYPE_UNKNOWN && type.configurationIndex == index) {
                return type;
            }
        }
        throw new IllegalArgumentException("Invalid cluster type index " + index);
    }
}
