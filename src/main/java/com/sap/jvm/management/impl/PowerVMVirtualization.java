/*
 * Publishes CPU, logical-partition, workload-partition, shared-pool and memory-expansion
 * attributes of a PowerVM host as a management bean. checkState fetches a string map from
 * VirtualizationMBeanProvider.getPlatformAttributes and parses every entry into a typed field
 * through Util. Each attribute getter calls checkState before returning its field, so values are
 * cached between refreshes. getVirtualizationPlatform and getObjectName return fixed values
 * without touching the cache. Absent or unparsable entries yield "" for strings and -1 for
 * numbers.
 */
package com.sap.jvm.management.impl;

import com.sap.jvm.management.PowerVMVirtualizationMXBean;

import java.util.Map;

import javax.management.ObjectName;

public class PowerVMVirtualization implements PowerVMVirtualizationMXBean {
    public static final int TIME_RESOLUTION = 5000;

    private Map<String,String> infoMap;
    /**
     * Zero makes the first checkState call always refresh, since the current time in ms is far
     * above 1000.
     */
    private long lastCheck = 0;
    /**
     * Filled from the CPU_description entry and returned by getDescription.
     */
    private String cpuDdescription;
    private int cpuProcessorMHz;
    private String cpuVersion;
    private String lparName;
    private String lparType;
    private String lparMode;
    private String lparSmt;
    private float lparEnt;
    private int lparLcpu;
    private int lparThreads;
    private int lparVcpu;
    private String lparAms;
    private String lparAme;
    private String lparPowerSaving;
    private String wparType;
    private String wparName;
    private int wparId;
    private String wparCpuRset;
    private String wparCpuXrset;
    private String wparCpuLimits;
    private String wparMemLimits;
    private int wparCpuLimit;
    private int wparMemLimit;
    private int sharedPoolId;
    private int sharedPoolVarProcCapacityWeight;
    /**
     * Parsed with Integer.parseInt, so an entry with a fractional part such as "3.5" throws inside
     * Util and the field becomes -1.
     */
    private int sharedPoolPhysCpusPool;
    private float sharedPoolEntitledPoolCapacity;
    /**
     * Long fields take their values through Util.getLongValue, so counts above the int range are
     * kept.
     */
    private long ameTrueMemoryBytes;
    private long ameExpandedMemoryBytes;
    private float ameTargetMemexpFactr;
    private float ameCurrentMemexpFactr;
    private long ameCmcsTotalTime;

    /**
     * Synchronized so that only one thread at a time checks the timestamp and rewrites the fields;
     * the getters read the fields after it returns.
     */
    private synchronized void checkState() {
        long actTime = System.currentTimeMillis();
        // refreshes at most once per second
        if (actTime - lastCheck > 1000L) {
            // The timestamp is taken before the fetch, so the next window is measured from when
            // this refresh began.
            lastCheck = actTime;
            // Each refresh replaces the map and re-derives all fields from it, so an entry that
            // disappears resets its field to the default instead of keeping an older value.
            infoMap = VirtualizationMBeanProvider.getPlatformAttributes();
            cpuDdescription = Util.getStringValue("CPU_description", infoMap, "");
            cpuProcessorMHz = Util.getIntValue("CPU_processorMHz", infoMap, -1);
            cpuVersion = Util.getStringValue("CPU_version", infoMap, "");
            lparName = Util.getStringValue("LPAR_name", infoMap, "");
            lparType = Util.getStringValue("LPAR_type", infoMap, "");
            lparMode = Util.getStringValue("LPAR_mode", infoMap, "");
            lparSmt = Util.getStringValue("LPAR_smt", infoMap, "");
            lparEnt = Util.getFloatValue("LPAR_ent", infoMap, -1);
            lparLcpu = Util.getIntValue("LPAR_lcpu", infoMap, -1);
            lparThreads = Util.getIntValue("LPAR_threads", infoMap, -1);
            lparVcpu = Util.getIntValue("LPAR_vcpu", infoMap, -1);
            lparAms = Util.getStringValue("LPAR_ams", infoMap, "");
            lparAme = Util.getStringValue("LPAR_ame", infoMap, "");
            lparPowerSaving = Util.getStringValue("LPAR_power_saving", infoMap, "");
            wparType = Util.getStringValue("WPAR_type", infoMap, "");
            wparName = Util.getStringValue("WPAR_name", infoMap, "");
            // The plural limits entries are kept as raw strings, unlike the percent-suffixed
            // entries below that are parsed as ints.
            wparCpuLimits = Util.getStringValue("WPAR_cpu_limits", infoMap, "");
            wparMemLimits = Util.getStringValue("WPAR_mem_limits", infoMap, "");
            wparId = Util.getIntValue("WPAR_id", infoMap, -1);
            wparCpuRset = Util.getStringValue("WPAR_cpu_rset", infoMap, "");
            wparCpuXrset = Util.getStringValue("WPAR_cpu_xrset", infoMap, "");
            // The key includes a literal percent sign and must match the map key exactly;
            // otherwise the field stays -1.
            wparCpuLimit = Util.getIntValue("WPAR_cpu_limit%", infoMap, -1);
            wparMemLimit = Util.getIntValue("WPAR_mem_limit%", infoMap, -1);
            sharedPoolId = Util.getIntValue("SHAREDPOOL_pool_id", infoMap, -1);
            sharedPoolVarProcCapacityWeight = Util.getIntValue("SHAREDPOOL_var_proc_capacity_weight", infoMap, -1);
            sharedPoolPhysCpusPool = Util.getIntValue("SHAREDPOOL_phys_cpus_pool", infoMap, -1);
            sharedPoolEntitledPoolCapacity = Util.getFloatValue("SHAREDPOOL_entitled_pool_capacity", infoMap, -1);
            // Memory byte counts use the long parser; a value with a decimal point or surrounding
            // spaces is rejected and gives -1.
            ameTrueMemoryBytes = Util.getLongValue("AME_true_memory_Bytes", infoMap, -1);
            ameExpandedMemoryBytes = Util.getLongValue("AME_expanded_memory_Bytes", infoMap, -1);
            ameTargetMemexpFactr = Util.getFloatValue("AME_target_memexp_factr", infoMap, -1);
            ameCurrentMemexpFactr = Util.getFloatValue("AME_current_memexp_factr", infoMap, -1);
            ameCmcsTotalTime = Util.getLongValue("AME_cmcs_total_time", infoMap, -1);
        }
    }

    @Override
    public String getVirtualizationPlatform() {
        // Constant string; no refresh is needed.
        return "PowerVM";
    }
    
    @Override
    public String getDescription() {
        checkState();
        return cpuDdescription;
    }
    
    @Override
    public int getProcessorMHz() {
        checkState();
        return cpuProcessorMHz;
    }
    
    @Override
    public String getVersion() {
        checkState();
        return cpuVersion;
    }

    @Override
    public String getLParName() {
        checkState();
        return lparName;
    }

    @Override
    public String getLParType() {
        checkState();
        return lparType;
    }

    @Override
    public String getLParMode() {
        checkState();
        return lparMode;
    }

    @Override
    public String getLParSmt() {
        checkState();
        return lparSmt;
    }

    @Override
    public float getLParEntitlement() {
        checkState();
        return lparEnt;
    }

    @Override
    public int getLParLcpu() {
        checkState();
        return lparLcpu;
    }

    @Override
    public int getLParThreads() {
        checkState();
        return lparThreads;
    }

    @Override
    public int getLParVcpu() {
        checkState();
        return lparVcpu;
    }

    @Override
    public String getLParAms() {
        checkState();
        return lparAms;
    }

    @Override
    public String getLParAme() {
        checkState();
        return lparAme;
    }

    @Override
    public String getLParPowerSaving() {
        checkState();
        return lparPowerSaving;
    }

    @Override
    public String getWParType() {
        checkState();
        return wparType;
    }

    @Override
    public String getWParName() {
        checkState();
        return wparName;
    }

    @Override
    public int getWParId() {
        checkState();
        return wparId;
    }

    @Override
    public String getWParCpuRset() {
        checkState();
        return wparCpuRset;
    }

    @Override
    public String getWParCpuXrset() {
        checkState();
        return wparCpuXrset;
    }

    @Override
    public String getWParCpuLimits() {
        checkState();
        return wparCpuLimits;
    }

    @Override
    public String getWParMemLimits() {
        checkState();
        return wparMemLimits;
    }

    @Override
    public int getWParCpuLimit() {
        checkState();
        // Returns -1 when the WPAR_cpu_limit% entry is absent or not a plain integer.
        return wparCpuLimit;
    }

    @Override
    public int getWParMemLimit() {
        checkState();
        return wparMemLimit;
    }

    @Override
    public int getSharedPoolId() {
        checkState();
        return sharedPoolId;
    }

    @Override
    public int getSharedPoolVarProcCapacityWeight() {
        checkState();
        return sharedPoolVarProcCapacityWeight;
    }

    @Override
    public int getSharedPoolPhysCpusPool() {
        checkState();
        return sharedPoolPhysCpusPool;
    }

    @Override
    public float getSharedPoolEntitledPoolCapacity() {
        checkState();
        return sharedPoolEntitledPoolCapacity;
    }

    @Override
    public long getAmeTrueMemoryBytes() {
        checkState();
        return ameTrueMemoryBytes;
    }

    @Override
    public long getAmeExpandedMemoryBytes() {
        checkState();
        return ameExpandedMemoryBytes;
    }

    @Override
    public float getAmeTargetMemexpFactr() {
        checkState();
        return ameTargetMemexpFactr;
    }

    @Override
    public float getAmeCurrentMemexpFactr() {
        checkState();
        return ameCurrentMemexpFactr;
    }

    @Override
    public long getAmeCmcsTotalTime() {
        checkState();
        return ameCmcsTotalTime;
    }

    @Override
    public ObjectName getObjectName() {
        // Built on each call with the same name as the other virtualization beans here.
        return sun.management.Util.newObjectName("sap.management:type=Virtualization");
    }
}
