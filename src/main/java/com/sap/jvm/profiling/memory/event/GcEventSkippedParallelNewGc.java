package com.sap.jvm.profiling.memory.event;

/**
 * Skipped Parallel GC NewGeneration event
 */
public interface GcEventSkippedParallelNewGc extends GcEventSkippedGc {

}
