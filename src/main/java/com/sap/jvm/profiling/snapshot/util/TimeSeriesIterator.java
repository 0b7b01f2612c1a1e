/*
 * Interface for stepping through timestamp and value pairs, then closing.
 */
package com.sap.jvm.profiling.snapshot.util;

public interface TimeSeriesIterator {
	public boolean advance();
	public long getTimeStamp();
	public long getValue();
	public void close();
}
