/*
 * Initial-marking phase event giving thread count, parallel and partial-GC flags, non-perm used
 * and committed bytes afterwards, and load arrays.
 */
package com.sap.jvm.profiling.memory.event;

/**
 * GC initial marking.
 */
public interface GcEventG1InitialMarking extends GcEventConcurrentPhase {

	int getNrOfThreads();
	
	boolean isParallel(); 
	
	boolean isPartOfPartialGc(); 
	
	long getBytesInNonPermAfter();

	long getCommittedBytesInNonPermAfter();
	
	double[] getSystemLoadAverage();

  	double[] getVirtualCpuUtilization();
}
