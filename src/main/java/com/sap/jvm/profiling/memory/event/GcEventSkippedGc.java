package com.sap.jvm.profiling.memory.event;

/**
 * Skipped GC event
 */
public interface GcEventSkippedGc extends GcEventBase {

	/**
	 * Subtypes add nothing, so only the type tells which collector skipped.
	 */
	GcSkippedReason getReason();
}
