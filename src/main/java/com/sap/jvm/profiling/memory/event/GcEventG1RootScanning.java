/*
 * Concurrent root-scanning phase event giving threads, a parallel flag, and scanned root regions.
 */
package com.sap.jvm.profiling.memory.event;

/**
 * GC root scanning.
 */
public interface GcEventG1RootScanning extends GcEventConcurrentPhase {

	int getNrOfThreads();

	boolean isParallel();
	
	int getScannedRootRegions();
}
