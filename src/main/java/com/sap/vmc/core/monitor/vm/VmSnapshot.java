/*
 * Getter-only view that hands out one category of a VM's data per method; nothing here fixes how
 * or when a snapshot is taken.
 */
package com.sap.vmc.core.monitor.vm;

import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;

/**
 * The memory, time, state, debug and profiling information of a VM, taken at one moment.
 */
public interface VmSnapshot {
    VmMemoryInfo getMemoryInfo();
    VmTimeInfo getTimeInfo();
    VmStateInfo getStateInfo();
    VmDebugInfo getDebugInfo();
    VmProfilingInfo getProfilingInfo();
}
