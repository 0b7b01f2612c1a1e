package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.util.TimeSeriesCollection;

/**
 * Collection of time series for network operations.
 *
 */
public interface NetTimeSeriesCollection extends TimeSeriesCollection {
   
    /**
     * Index of the time series of number of opened net sockets.
     */
    int OPEN_SOCKETS             = 0;
    
    /**
     * Index of the time series of read bytes per second.
     */
    int READ_BYTES_PER_SECOND          = 1;
    
    /**
     * Index of the time series of read operations per second.
     */
    int READ_OPERATIONS_PER_SECOND     = 2;
    
    /**
     * Index of the time series of consumed reading time per second.
     */
    int READ_TIME_PER_SECOND           = 3;
    
    /**
     * Index of the time series of written bytes per second.
     */
    int WRITTEN_BYTES_PER_SECOND       = 4;
    
    /**
     * Index of the time series of write operations per second.
     */
    int WRITE_OPERATIONS_PER_SECOND    = 5;
    
    /**
     * Index of the time series of consumed writing time per second.
     */
    int WRITE_TIME_PER_SECOND          = 6;
    
    /**
     * Number of available time series.
     */
    int NR_OF_SERIES = 7;
    
}
