/*
 * Fixes indexes 0 to 2 for three time series, with NR_OF_SERIES as their count.
 */
package com.sap.jvm.profiling.snapshot.mpt;

import com.sap.jvm.profiling.snapshot.util.TimeSeriesCollection;

public interface MptTimeSeriesCollection extends TimeSeriesCollection {
	int INVOCATION_COUNT_PER_SECOND = 0;
	int CPU_TIME_PER_SECOND = 1;
	int ELAPSED_TIME_PER_SECOND = 2;
	int NR_OF_SERIES = 3;
}
