/*
 * Time series collection with two series, addressed by the index constants below.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.snapshot.util.TimeSeriesCollection;

public interface BlockedCalledTimeSeriesCollection extends TimeSeriesCollection {

	static final int BLOCK_COUNT = 0;
	static final int BLOCKED_TIME = 1;
	
	/**
	 * Equals the number of index constants above, so valid series indices are 0 and 1.
	 */
	static final int NR_OF_SERIES = 2;

}
