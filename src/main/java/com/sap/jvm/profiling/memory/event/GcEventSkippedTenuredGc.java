package com.sap.jvm.profiling.memory.event;

/**
 * Skipped Tenured GC event
 */
public interface GcEventSkippedTenuredGc extends GcEventSkippedGc {

}
