/*
 * Walks stack entries one by one, exposing progress counters, each entry's stack index and its
 * network operations.
 */
package com.sap.jvm.profiling.snapshot.net;

public interface StackIterator {

	long getProgress();
	long getMaxProgress();
	
	boolean next();
	int getStackIndex();
	NetworkOperations getNetworkOperations();
	
}
