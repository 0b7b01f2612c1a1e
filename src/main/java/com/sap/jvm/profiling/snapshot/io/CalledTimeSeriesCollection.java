package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.snapshot.util.TimeSeriesCollection;

/**
 * The file timeseries collection, containing various graphs,
 * encoded with int.
 */
public interface CalledTimeSeriesCollection extends TimeSeriesCollection {
  /**
   * Indices of the time series
   */

  /**
   * The id for the number of open files.
   */
  int OPEN_FILES = 0;

  /**
   * The id for the number of bytes read per second.
   */
  int READ_BYTES_PER_SECOND = 1;

  /**
   * The id for the number of read operations per second.
   */
  int READ_OPERATIONS_PER_SECOND = 2;

  /**
   * The id for the number of nanoseconds spent reading per second.
   */
  int READ_TIME_PER_SECOND = 3;

  /**
   * The id for the number of bytes written per second.
   */
  int WRITTEN_BYTES_PER_SECOND = 4;

  /**
   * The id for the number of write operations per second.
   */
  int WRITE_OPERATIONS_PER_SECOND = 5;

  /**
   * The id for the number of nanoseconds spent writing per second.
   */
  int WRITE_TIME_PER_SECOND = 6;

  /**
   * The number of series in the collection.
   */
  int NR_OF_SERIES = 7;
}
