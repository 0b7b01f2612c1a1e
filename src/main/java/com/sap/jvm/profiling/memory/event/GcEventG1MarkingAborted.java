package com.sap.jvm.profiling.memory.event;

/**
 * Aborted GC marking.
 */
public interface GcEventG1MarkingAborted extends GcEventBase {
	
}
