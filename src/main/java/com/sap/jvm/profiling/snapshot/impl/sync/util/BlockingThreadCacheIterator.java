/*
 * Cursor over blocking records; next must return true before reading the getters.
 */
package com.sap.jvm.profiling.snapshot.impl.sync.util;

public interface BlockingThreadCacheIterator {

	public boolean next();
	
	public char getThread();
	
	public long getBlockedTime();
	
	public int getStackTraceIndex();
	
	public long getId();
}
