/*
 * Getter-only view of a VM's timings, all as long values; this interface does not fix their units.
 */
package com.sap.vmc.core.monitor.vm;

/**
 * Last use, CPU, system, user and processing time of a VM.
 */
public interface VmTimeInfo {
    long getLastUsedTime();
    long getCpuTime();
    long getSystemTime();
    long getUserTime();
    long getProcessingTime();
}
