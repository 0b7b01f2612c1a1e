/*
 * Adds CPU time, duration and page fault counters to a timestamped GC event.
 */
package com.sap.jvm.profiling.memory.event;

public interface GcDurationEventBase extends GcEventBase {
    long  getCpuTime();
    long  getDuration();
    long  getPageFaults();
    long  getMajorPageFaults();
    long  getMinorPageFaults();
}
