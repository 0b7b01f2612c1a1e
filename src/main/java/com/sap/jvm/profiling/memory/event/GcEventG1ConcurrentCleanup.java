/*
 * Concurrent-phase event reporting the count of regions to be cleaned and the non-perm bytes
 * freed.
 */
package com.sap.jvm.profiling.memory.event;

public interface GcEventG1ConcurrentCleanup extends GcEventConcurrentPhase {

	int getRegionsToBeCleanedCount();
	
	long getBytesFreedInNonPerm();
}
