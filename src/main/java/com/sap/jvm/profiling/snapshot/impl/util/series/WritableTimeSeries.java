package com.sap.jvm.profiling.snapshot.impl.util.series;

import com.sap.jvm.profiling.resource.BasicResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.util.dataset.TimeSeries;

import java.io.IOException;

/**
 * Extends the TimeSeries interface with methods required to write a time series to a stream.
 */
public interface WritableTimeSeries extends TimeSeries {

	/**
	 * Points the series at its file (and data file) in the collection it was read from or written to.
	 */
	public void assignFile(FileCollection collection, int index, FileCollection dataCollection, int dataIndex);

	/**
	 * Stores the time series into the resource writer.
	 * 
	 * @param writer the writer.
	 * @param reporter to report the work done during writing.
	 * @throws IOException if something unexpected occurs
	 */
	public void write(BasicResourceWriter writer, ProgressReporter reporter) throws IOException;

}
