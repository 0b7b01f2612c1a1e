/*
 * Names the series indexes of a time series collection: count at 0, time at 1, two series in all.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.snapshot.util.TimeSeriesCollection;

public interface BlockingTimeSeriesCollection extends TimeSeriesCollection {

	int BLOCKING_COUNT = 0;
	int BLOCKING_TIME = 1;
	int NR_OF_SERIES = 2;
	
}
