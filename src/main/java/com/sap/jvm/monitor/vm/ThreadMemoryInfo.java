/*
 * Part of a thread snapshot; its only figure is a long.
 */
package com.sap.jvm.monitor.vm;

/**
 * Memory consumption of a thread.
 */
public interface ThreadMemoryInfo {
    long getMemoryConsumption();
}
