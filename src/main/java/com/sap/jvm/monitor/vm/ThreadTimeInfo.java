/*
 * Part of a thread snapshot; all three times are longs.
 */
package com.sap.jvm.monitor.vm;

/**
 * CPU, system and user time of a thread.
 */
public interface ThreadTimeInfo {
    long getCpuTime();
    long getSystemTime();
    long getUserTime();
}
