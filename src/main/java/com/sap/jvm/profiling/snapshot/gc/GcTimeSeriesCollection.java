package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.snapshot.util.TimeSeriesCollection;

/**
 * Collection of the time series built from the GC statistics of a session. A series is addressed
 * by its index; GcTimeSeriesMetaData maps each index to its attribute.
 */
public interface GcTimeSeriesCollection extends TimeSeriesCollection {
}
