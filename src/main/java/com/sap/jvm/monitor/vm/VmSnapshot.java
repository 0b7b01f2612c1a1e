/*
 * Each part is a separate info object; ExtendedVmSnapshot adds thread and monitor data on top.
 */
package com.sap.jvm.monitor.vm;

/**
 * The memory, time, state, start and debug information of a VM, taken at one moment.
 */
public interface VmSnapshot {
    VmMemoryInfo getMemoryInfo();
    VmTimeInfo getTimeInfo();
    VmStateInfo getStateInfo();
    VmStartInfo getStartInfo();
    VmDebugInfo getDebugInfo();
}
