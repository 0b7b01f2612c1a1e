/*
 * Declares a next-driven iterator giving a char thread, blocked time, stack index and id.
 */
package com.sap.jvm.profiling.snapshot.sync;

public interface BlockingThreadIterator {

	boolean next();

	char getThread();

	long getBlockedTime();

	int getStackIndex();
	
	long getId();
}
