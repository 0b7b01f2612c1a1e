package com.sap.jvm.profiling.memory.event;

/**
 * Skipped G1 MarkSweepGc event
 */
public interface GcEventSkippedG1MarkSweepGc extends GcEventSkippedGc {

}
