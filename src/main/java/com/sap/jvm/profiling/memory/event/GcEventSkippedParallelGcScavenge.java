package com.sap.jvm.profiling.memory.event;

/**
 * Skipped Parallel GC Scavenge event
 */
public interface GcEventSkippedParallelGcScavenge extends GcEventSkippedGc {

}
