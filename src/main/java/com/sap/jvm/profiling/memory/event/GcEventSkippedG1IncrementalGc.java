package com.sap.jvm.profiling.memory.event;

/**
 * Skipped G1 IncrementalGc event
 */
public interface GcEventSkippedG1IncrementalGc extends GcEventSkippedGc {

}
