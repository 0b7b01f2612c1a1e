/*
 * A cursor advanced by next that exposes a stack index, its TimeAndDist and progress counters.
 */
package com.sap.jvm.profiling.snapshot.tbs;

public interface StackIterator  {
	
	long getProgress();
	
	long getMaxProgress();

	boolean next();
	
	int getStackIndex();
	
	TimeAndDist getTimeAndDist();
	
}
