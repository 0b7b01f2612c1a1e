/*
 * Exposes vSphere guest and host figures as a management bean by caching them in fields of one
 * instance. Every getter except the platform name and object name first calls checkState, which
 * asks VirtualizationMBeanProvider for a fresh attribute map if the last attempt is old enough. It
 * then parses each known key from that map into a typed field. The getter returns the cached
 * field. The refresh time in lastCheck and the cached fields are shared by all getters, so one
 * refresh serves every attribute read within the same interval.
 */
package com.sap.jvm.management.impl;

import com.sap.jvm.management.VSphereVirtualizationMXBean;

import java.util.Map;

import javax.management.ObjectName;

/**
 * MXBean for VMware vSphere guests. It caches CPU, memory, host and resource-pool values, re-read
 * at most once per TIME_RESOLUTION ms.
 */
public class VSphereVirtualization implements VSphereVirtualizationMXBean{
    /**
     * Worked example with 1000: after a refresh at t=1000, a call at t=2000 gives a difference of
     * 1000, which is not greater, so the cache is reused. A call at t=2001 gives 1001 and
     * refreshes.
     */
    public static final int TIME_RESOLUTION = 1000; //time resolution between updates of the information (in [ms])

    /**
     * Holds the whole map from the last successful fetch. Only checkState reads it, and each
     * refresh replaces it.
     */
    private Map<String,String> infoMap;
    /**
     * Wall-clock milliseconds of the last refresh attempt. Starting at 0 makes the first
     * difference far larger than the interval.
     */
    private long lastCheck = 0;

    // CPU configuration
    private long cpuReservationMHz = -1;
    /**
     * Fields start at -1, and at "" for the pool path. If the very first fetch throws, getters
     * return these "not available" markers.
     */
    private long cpuLimitMHz = -1;

    // CPU usage
    private long cpuElapsedMs = -1;
    private long cpuUsedMs = -1;
    private long cpuShares = -1;
    
    // CPU steal time
    private long cpuStolenMs = -1;

    // memory configuration
    private long memoryReservationMB = -1;
    private long memoryLimitMB = -1;
    private long memoryShares = -1;

    /**
     * Guest memory usage figures in MB, each filled from the MEMORY_ key of matching name.
     */
    private long memoryMappedMB = -1;
    private long memoryActiveMB = -1;
    private long memoryOverheadMB = -1;
    private long memoryBalloonedMB = -1;
    private long memorySwappedMB = -1;
    private long memorySharedMB = -1;
    private long memorySharedSavedMB = -1;
    private long memoryUsedMB = -1;
    private long memoryTargetSizeMB = -1;
    /**
     * Grouped with the memory fields, but filled from the HOST_ProcessorSpeedMHz key.
     */
    private long hostProcessorSpeedMHz = -1;
    
    // Host memory statistics
    private long hostNumCpuCores = -1;
    private long hostMemSwappedMB = -1;
    private long hostMemSharedMB = -1;
    private long hostMemUsedMB = -1;
    private long hostMemPhysMB = -1;
    private long hostMemPhysFreeMB = -1;
    private long hostMemKernOvhdMB = -1;
    private long hostMemMappedMB = -1;
    private long hostMemUnmappedMB = -1;
    
    // Resource Pool
    private String resourcePoolPath = "";
    
    /**
     * The 060, 300 and 900 suffixes match the CPU_utilization_ keys they are parsed from. The int
     * literal -1 widens to -1.0f.
     */
    private float cpuUtilization060 = -1;
    private float cpuUtilization300 = -1;
    private float cpuUtilization900 = -1;
    
    /**
     * Synchronized so only one thread fetches per interval. Getters read fields outside the lock,
     * so values from separate getter calls may come from different refreshes. The strict
     * greater-than means the first call always refreshes, because lastCheck starts at 0.
     */
    private synchronized void checkState() {
        // If the clock is set back, the difference goes negative and no refresh happens until time
        // again passes lastCheck plus the interval.
        long actTime = System.currentTimeMillis();
        if (actTime - lastCheck > TIME_RESOLUTION) {
            // lastCheck is updated before the fetch. If getPlatformAttributes throws, the previous
            // values remain and no retry happens until the interval passes.
            lastCheck = actTime;
            // An exception from this call leaves checkState and reaches the caller of whichever
            // getter triggered it, and no field below is assigned.
            infoMap = VirtualizationMBeanProvider.getPlatformAttributes();
            // Every numeric key falls back to -1 when absent or unparsable. Because the defaults
            // equal the initial values, a key that disappears later also reads as -1.
            hostProcessorSpeedMHz = Util.getLongValue("HOST_ProcessorSpeedMHz", infoMap, -1);
            cpuLimitMHz = Util.getLongValue("CPU_LimitMHz", infoMap, -1);
            cpuReservationMHz = Util.getLongValue("CPU_ReservationMHz", infoMap, -1);
            cpuShares = Util.getLongValue("CPU_Shares", infoMap, -1);
            cpuStolenMs = Util.getLongValue("CPU_StolenMs", infoMap, -1);
            cpuUsedMs = Util.getLongValue("CPU_CpuUsedMs", infoMap, -1);
            cpuElapsedMs = Util.getLongValue("CPU_ElapsedMs", infoMap, -1);
            
            memoryReservationMB = Util.getLongValue("MEMORY_ReservationMB", infoMap, -1);
            memoryLimitMB = Util.getLongValue("MEMORY_LimitMB", infoMap, -1);
            memoryShares = Util.getLongValue("MEMORY_Shares", infoMap, -1);
            memoryMappedMB = Util.getLongValue("MEMORY_MappedMB", infoMap, -1);
            memoryOverheadMB = Util.getLongValue("MEMORY_OverheadMB", infoMap, -1);
            memoryBalloonedMB = Util.getLongValue("MEMORY_BalloonedMB", infoMap, -1);
            memorySwappedMB = Util.getLongValue("MEMORY_SwappedMB", infoMap, -1);
            memorySharedMB = Util.getLongValue("MEMORY_SharedMB", infoMap, -1);
            memorySharedSavedMB = Util.getLongValue("MEMORY_SharedSavedMB", infoMap, -1);
            memoryUsedMB = Util.getLongValue("MEMORY_UsedMB", infoMap, -1);
            memoryTargetSizeMB = Util.getLongValue("MEMORY_TargetSizeMB", infoMap, -1);
            memoryActiveMB = Util.getLongValue("MEMORY_ActiveMB", infoMap, -1);
            // Host figures are parsed from HOST_ keys into the fields below. They are interleaved
            // with the guest fields only by position, not by any dependency.
            hostNumCpuCores = Util.getLongValue("HOST_NumCpuCores", infoMap, -1);
            hostMemSwappedMB = Util.getLongValue("HOST_MemSwappedMB", infoMap, -1);
            hostMemSharedMB = Util.getLongValue("HOST_MemSharedMB", infoMap, -1);
            hostMemUsedMB = Util.getLongValue("HOST_MemUsedMB", infoMap, -1);
            hostMemPhysMB = Util.getLongValue("HOST_MemPhysMB", infoMap, -1);
            hostMemPhysFreeMB = Util.getLongValue("HOST_MemPhysFreeMB", infoMap, -1);
            hostMemKernOvhdMB = Util.getLongValue("HOST_MemKernOvhdMB", infoMap, -1);
            hostMemMappedMB = Util.getLongValue("HOST_MemMappedMB", infoMap, -1);
            hostMemUnmappedMB = Util.getLongValue("HOST_MemUnmappedMB", infoMap, -1);
            // A missing pool path gives "", not null.
            resourcePoolPath = Util.getStringValue("RESOURCE_PoolPath", infoMap, "");
            // Utilization values are floats, and -1 means "not available". Float parsing also lets
            // "NaN" through.
            cpuUtilization060 = Util.getFloatValue("CPU_utilization_060", infoMap, -1);
            cpuUtilization300 = Util.getFloatValue("CPU_utilization_300", infoMap, -1);
            cpuUtilization900 = Util.getFloatValue("CPU_utilization_900", infoMap, -1);
        }
    }
    
    /**
     * Each getter below follows the same two steps: refresh if due, then return the cached field.
     * A new attribute needs a field with a -1 default, an assignment in checkState and a getter of
     * this form.
     */
    @Override
    public long getHostProcessorSpeedMHz() {
        checkState();
        return hostProcessorSpeedMHz;
    }
    
    @Override
    public long getCpuLimitMHz() {
        checkState();
        return cpuLimitMHz;
    }

    @Override
    public long getCpuReservationMHz() {
        checkState();
        return cpuReservationMHz;
    }

    @Override
    public long getCpuShares() {
        checkState();
        return cpuShares;
    }

    @Override
    public long getCpuStolenMs() {
        checkState();
        return cpuStolenMs;
    }

    @Override
    public long getCpuUsedMs() {
        checkState();
        return cpuUsedMs;
    }

    @Override
    public long getCpuElapsedMs() {
        // Like the other getters, this returns the value read at the last refresh, so it can be up
        // to one interval old.
        checkState();
        return cpuElapsedMs;
    }

    @Override
    public long getMemoryReservationMB() {
        checkState();
        return memoryReservationMB;
    }

    @Override
    public long getMemoryLimitMB() {
        checkState();
        return memoryLimitMB;
    }

    @Override
    public long getMemoryShares() {
        checkState();
        return memoryShares;
    }

    @Override
    public long getMemoryMappedMB() {
        checkState();
        return memoryMappedMB;
    }

    @Override
    public long getMemoryActiveMB() {
        checkState();
        return memoryActiveMB;
    }

    @Override
    public long getMemoryOverheadMB() {
        checkState();
        return memoryOverheadMB;
    }

    @Override
    public long getMemoryBalloonedMB() {
        checkState();
        return memoryBalloonedMB;
    }

    @Override
    public long getMemorySwappedMB() {
        checkState();
        return memorySwappedMB;
    }

    @Override
    public long getMemorySharedMB() {
        checkState();
        return memorySharedMB;
    }

    @Override
    public long getMemorySharedSavedMB() {
        checkState();
        return memorySharedSavedMB;
    }

    @Override
    public long getMemoryUsedMB() {
        checkState();
        return memoryUsedMB;
    }

    @Override
    public long getMemoryTargetSizeMB() {
        checkState();
        return memoryTargetSizeMB;
    }

    @Override
    public String getVirtualizationPlatform() {
        // Constant, so no refresh is needed.
        return "VMware vSphere";
    }

    /**
     * Returns -1 when unavailable. Because the field is a float, any computation must also expect
     * a NaN that parsing let through.
     */
    @Override
    public float getCpuUtilization060() {
        checkState();
        return cpuUtilization060;
    }

    @Override
    public float getCpuUtilization300() {
        checkState();
        return cpuUtilization300;
    }

    @Override
    public float getCpuUtilization900() {
        checkState();
        return cpuUtilization900;
    }

    @Override
    public long getHostNumCpuCores() {
        checkState();
        return hostNumCpuCores;
    }

    @Override
    public long getHostMemSwappedMB() {
        checkState();
        return hostMemSwappedMB;
    }

    @Override
    public long getHostMemSharedMB() {
        checkState();
        return hostMemSharedMB;
    }

    @Override
    public long getHostMemUsedMB() {
        checkState();
        return hostMemUsedMB;
    }

    @Override
    public long getHostMemPhysMB() {
        checkState();
        return hostMemPhysMB;
    }

    @Override
    public long getHostMemPhysFreeMB() {
        checkState();
        return hostMemPhysFreeMB;
    }

    @Override
    public long getHostMemKernOvhdMB() {
        checkState();
        return hostMemKernOvhdMB;
    }

    @Override
    public long getHostMemMappedMB() {
        checkState();
        return hostMemMappedMB;
    }

    @Override
    public long getHostMemUnmappedMB() {
        checkState();
        return hostMemUnmappedMB;
    }

    @Override
    public String getResourcePoolPath() {
        // Never null from checkState's parse, since the fallback is "". A caller therefore tests
        // for an empty string, not null.
        checkState();
        return resourcePoolPath;
    }
    
    @Override
    public ObjectName getObjectName() {
        // Builds a new name on each call from a fixed string and skips checkState, so asking for
        // the bean's name never triggers a platform fetch.
        return sun.management.Util.newObjectName("sap.management:type=Virtualization");
    }
}
