/*
 * Adds an isConcurrent flag to GC duration events; several CMS and G1 phase interfaces here extend
 * it.
 */
package com.sap.jvm.profiling.memory.event;

public interface GcEventConcurrentPhase extends GcDurationEventBase {
    public boolean isConcurrent();
}
