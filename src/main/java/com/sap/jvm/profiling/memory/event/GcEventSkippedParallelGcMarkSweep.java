package com.sap.jvm.profiling.memory.event;

/**
 * Skipped Parallel GC MarkSweepGc event
 */
public interface GcEventSkippedParallelGcMarkSweep extends GcEventSkippedGc {

}
