/*
 * Publishes partition and shared-pool attributes of a Linux PowerVM host as a management bean.
 * checkState pulls a string map from VirtualizationMBeanProvider.getPlatformAttributes and parses
 * each entry into a typed field. Every attribute getter except getVirtualizationPlatform and
 * getObjectName calls checkState first, so callers within one refresh window see the same
 * snapshot. Missing or unparsable entries become "" for strings and -1 for numbers.
 */
package com.sap.jvm.management.impl;

import com.sap.jvm.management.PowerLinuxVirtualizationMXBean;

import java.util.Map;

import javax.management.ObjectName;

public class PowerLinuxVirtualization implements PowerLinuxVirtualizationMXBean {
    public static final int TIME_RESOLUTION = 1000; //time resolution between updates of the information (in [ms])

    private Map<String,String> infoMap;
    /**
     * Starts at 0, so the first checkState call always sees a gap far above TIME_RESOLUTION and
     * fetches.
     */
    private long lastCheck = 0;
    private String lparType;
    private String lparMode;
    private float lparEnt;
    private int lparLcpu;
    private int lparThreads;
    private int lparVcpu;
    private int sharedPoolId;
    private int sharedPoolVarProcCapacityWeight;
    private float sharedPoolPhysCpusPool;

    /**
     * Synchronized so that concurrent callers cannot both decide to refresh and interleave writes
     * to lastCheck and the fields.
     */
    private synchronized void checkState() {
        /* checks for state of attributes and updates them if necessary. */
        long actTime = System.currentTimeMillis();
        // Strictly greater than: with lastCheck 10000, a call at 11000 keeps the old values and a
        // call at 11001 refetches.
        if (actTime - lastCheck > TIME_RESOLUTION) {
            lastCheck = actTime;
            // The whole map is replaced, and each field is re-derived from it, so a key missing
            // from the new map resets its field to the default rather than keeping the previous
            // value.
            infoMap = VirtualizationMBeanProvider.getPlatformAttributes();
            lparType = Util.getStringValue("LPAR_type", infoMap, "");
            lparMode = Util.getStringValue("LPAR_mode", infoMap, "");
            // The int literal -1 widens to -1.0f as the float default.
            lparEnt = Util.getFloatValue("LPAR_ent", infoMap, -1);
            lparLcpu = Util.getIntValue("LPAR_lcpu", infoMap, -1);
            lparThreads = Util.getIntValue("LPAR_threads", infoMap, -1);
            lparVcpu = Util.getIntValue("LPAR_vcpu", infoMap, -1);
            sharedPoolId = Util.getIntValue("SHAREDPOOL_pool_id", infoMap, -1);
            sharedPoolVarProcCapacityWeight = Util.getIntValue("SHAREDPOOL_var_proc_capacity_weight", infoMap, -1);
            sharedPoolPhysCpusPool = Util.getFloatValue("SHAREDPOOL_phys_cpus_pool", infoMap, -1);
        }
    }

    @Override
    public String getVirtualizationPlatform() {
        return "Linux PowerVM";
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
    public float getSharedPoolPhysCpusPool() {
        checkState();
        return sharedPoolPhysCpusPool;
    }

    @Override
    public ObjectName getObjectName() {
        // Built fresh on each call, with the same name the other virtualization beans here use.
        return sun.management.Util.newObjectName("sap.management:type=Virtualization");
    }
}
