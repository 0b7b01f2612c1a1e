/*
 * All four times are longs; processing time has no thread counterpart.
 */
package com.sap.jvm.monitor.vm;

/**
 * CPU, system, user and processing time of a VM.
 */
public interface VmTimeInfo {
    long getCpuTime();
    long getSystemTime();
    long getUserTime();
    long getProcessingTime();
}
