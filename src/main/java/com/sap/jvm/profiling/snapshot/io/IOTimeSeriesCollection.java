package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.snapshot.util.TimeSeriesCollection;

/**
 * Collection of all time series gathered
 * during I/O Tracing.
 *
 */
public interface IOTimeSeriesCollection extends TimeSeriesCollection {

    /** Description for the time series type <code>OPEN_FILES</code> */
    int OPEN_FILES = 0;
    
    /** Description for the time series type <code>READ_BYTES_PER_SECOND</code> */
    int READ_BYTES_PER_SECOND = 1;
    
    /** Description for the time series type <code>READ_OPERATIONS_PER_SECOND</code> */
    int READ_OPERATIONS_PER_SECOND = 2;
    
    /** Description for the time series type <code>READ_TIME_PER_SECOND</code> */
    int READ_TIME_PER_SECOND = 3;
    
    /** Description for the time series type <code>WRITTEN_BYTES_PER_SECOND</code> */
    int WRITTEN_BYTES_PER_SECOND = 4;
    
    /** Description for the time series type <code>WRITE_OPERATIONS_PER_SECOND</code> */
    int WRITE_OPERATIONS_PER_SECOND = 5;
    
    /** Description for the time series type <code>WRITE_TIME_PER_SECOND</code> */
    int WRITE_TIME_PER_SECOND = 6;
    
    /** Number of time series types. */
    int NR_OF_SERIES = 7;
}
