package com.sap.jvm.profiling.memory.event;

/**
 * Skipped Serial GC NewGeneration event
 */
public interface GcEventSkippedSerialNewGc extends GcEventSkippedGc {

}
