/*
 * A single accessor for a thread's memory consumption, reached through ThreadSnapshot.
 */
package com.sap.vmc.core.monitor.vm;

/**
 * Memory consumption of a thread.
 */
public interface ThreadMemoryInfo {
    long getMemoryConsumption();
}
