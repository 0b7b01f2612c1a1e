package com.sap.jvm.profiling.memory.event;

/**
 * Skipped Parallel GC Parallel Compact event
 */
public interface GcEventSkippedParallelGcParallelCompact extends GcEventSkippedGc {

}
