/*
 * Immutable holder of four counters set once by the constructor; it has no equals or hashCode, and
 * toString joins all four.
 */
package com.sap.jvm.monitor.statistic.allocation;

/**
 * Allocation figures of one thread tag, as the allocation statistic trace gathers them.
 */
public final class AllocationStatistic {

    private final long allocatedInstances;
    private final long allocatedBytes;
    private final long freedInstances;
    private final long freedBytes;

    /**
     * Argument order is instances then bytes, allocated before freed; swapped arguments still
     * compile, since all four are long.
     */
    public AllocationStatistic(long allocatedInstances, long allocatedBytes, long freedInstances,
            long freedBytes) {
        this.allocatedInstances = allocatedInstances;
        this.allocatedBytes = allocatedBytes;
        this.freedInstances = freedInstances;
        this.freedBytes = freedBytes;
    }

    public long getNumberOfAllocatedInstances() {
        return allocatedInstances;
    }

    public long getNumberOfAllocatedBytes() {
        return allocatedBytes;
    }

    public long getNumberOfFreedInstances() {
        return freedInstances;
    }

    public long getNumberOfFreedBytes() {
        return freedBytes;
    }

    @Override
    public String toString() {
        // E.g. (10, 640, 4, 256) prints allocated 10 instances (640 bytes), freed 4 instances (256
        // bytes).
        return "allocated " + allocatedInstances + " instances (" + allocatedBytes + " bytes), freed "
                + freedInstances + " instances (" + freedBytes + " bytes)";
    }
}
