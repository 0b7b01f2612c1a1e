package com.sap.jvm.profiling.snapshot.mpt;

import com.sap.jvm.profiling.snapshot.util.TimeSeriesCollection;

/**
 * Collection of all information about time series 
 * gathered during Method Parameter Tracing.
 * <p/>
 * The series containing per-second-data represent the real
 * aggregation values.
 * The other series represent all methods at a certain point in time.
 *
 */
public interface MptTimeSeriesCollection extends TimeSeriesCollection {

    /** Description for the time series <code>INVOCATION_COUNT_PER_SECOND</code> */
    int INVOCATION_COUNT_PER_SECOND = 0;
    
    /** Description for the time series <code>CPU_TIME_PER_SECOND</code> */
    int CPU_TIME_PER_SECOND = 1;
    
    /** Description for the time series <code>ELAPSED_TIME_PER_SECOND</code> */
    int ELAPSED_TIME_PER_SECOND = 2;
    
    /** Description for the time series <code>ONGOING_CALLS</code> */
    int ONGOING_CALLS = 3;

    /** Number of time series types. */
    int NR_OF_SERIES = 4;
}
