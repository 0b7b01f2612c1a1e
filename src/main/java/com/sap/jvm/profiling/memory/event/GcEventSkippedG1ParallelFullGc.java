/*
 * Marks a skipped G1 parallel full GC event, adding no members to GcEventSkippedGc.
 */
package com.sap.jvm.profiling.memory.event;

public interface GcEventSkippedG1ParallelFullGc extends GcEventSkippedGc {

}
