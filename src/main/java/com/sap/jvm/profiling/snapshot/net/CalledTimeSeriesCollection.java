/*
 * Names the called-network time series by the consecutive numbers 0 to 6 and gives their count, as
 * constants shared by every implementation.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.util.TimeSeriesCollection;

/**
 * Collection of time series data for called network information.
 */
public interface CalledTimeSeriesCollection extends TimeSeriesCollection {
	
	static final int OPEN_SOCKETS = 0;
	static final int READ_BYTES_PER_SECOND = 1;
	static final int READ_OPERATIONS_PER_SECOND = 2;
	static final int READ_TIME_PER_SECOND = 3;
	static final int WRITTEN_BYTES_PER_SECOND = 4;
	static final int WRITE_OPERATIONS_PER_SECOND = 5;
	static final int WRITE_TIME_PER_SECOND = 6;
	
	/**
	 * Equals the highest series number plus one, so it must grow with any added series.
	 */
	static final int NR_OF_SERIES = 7;
	
}
