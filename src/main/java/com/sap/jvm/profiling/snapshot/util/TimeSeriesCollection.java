/*
 * Interface for a snapshot resource that holds a number of time series, each fetched by its index.
 */
package com.sap.jvm.profiling.snapshot.util;

import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;
import com.sap.jvm.profiling.util.dataset.TimeSeries;

public interface TimeSeriesCollection extends SnapshotResource {
	public int getNrOfTimeSeries();
	public TimeSeries getTimeSeries(int series);
}
