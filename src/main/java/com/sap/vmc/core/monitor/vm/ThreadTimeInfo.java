/*
 * Each time is returned as a long; the interface states no unit.
 */
package com.sap.vmc.core.monitor.vm;

/**
 * CPU, system, user and processing time of a thread.
 */
public interface ThreadTimeInfo {
    long getCpuTime();
    long getSystemTime();
    long getUserTime();
    long getProcessingTime();
}
