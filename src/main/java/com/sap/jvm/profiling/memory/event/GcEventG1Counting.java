/*
 * Concurrent-phase event whose only addition to its parent is an iteration count.
 */
package com.sap.jvm.profiling.memory.event;

public interface GcEventG1Counting extends GcEventConcurrentPhase {
	
	int getNrOfIterations();
}
