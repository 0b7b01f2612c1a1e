/*
 * Turns a sequence of network operation values into time series of open sockets and per-second
 * read and write rates. create builds the collection around a single event iterator, and the
 * inherited createTimeSeries calls back into getValuesForValue for each value in order. The socket
 * count is a running total kept between those calls, so the values must arrive in time order.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.impl.util.series.AbstractValueTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.net.CalledTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;

import java.io.IOException;

public class CalledTimeSeriesCollectionImpl
	extends AbstractValueTimeSeriesCollection<NetworkOperations>
	implements CalledTimeSeriesCollection
{
	/**
	 * Running balance of opens minus closes over all values seen so far; it starts at zero and is
	 * not reset.
	 */
	private long openSockets = 0;
	/**
	 * Set only by create, before the series is built; getValuesForValue reads it.
	 */
	private NetworkValueIterator iterator = null;

	public CalledTimeSeriesCollectionImpl(ResourceName name) throws IOException
	{
		super(name);
	}

	public CalledTimeSeriesCollectionImpl(
			ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException
	{
		super(name, reader, reporter, I18n.___2("Reading the time series ... (<%> %)"));
	}


	@Override
	protected void getValuesForValue(long[] values, long elapsedMillis, NetworkOperations value)
	{
		openSockets += value.getOpenCount() - value.getCloseCount();
		// Adds the count of synthetic open events from the iterator to the running balance. For
		// example, a balance of 2 followed by a value with 3 opens and 1 close gives 4, plus that
		// count.
		values[OPEN_SOCKETS] = iterator.getNrOfSyntheticOpenEvents() + openSockets;
		// Multiplying by 1000 before dividing gives a per-second rate with less truncation, e.g.
		// 5000 bytes in 2500 ms gives 1000*5000/2500 = 2000. elapsedMillis must be nonzero, since
		// long division by zero throws ArithmeticException.
		values[READ_BYTES_PER_SECOND] = 1000*value.getReadBytes() / elapsedMillis;
		values[READ_OPERATIONS_PER_SECOND] = 1000*value.getReadOperations() / elapsedMillis;
		values[READ_TIME_PER_SECOND] = 1000*value.getReadTime() / elapsedMillis;
		values[WRITTEN_BYTES_PER_SECOND] = 1000*value.getWrittenBytes() / elapsedMillis;
		values[WRITE_OPERATIONS_PER_SECOND] = 1000*value.getWriteOperations() / elapsedMillis;
		values[WRITE_TIME_PER_SECOND] = 1000*value.getWriteTime() / elapsedMillis;
	}

	public static CalledTimeSeriesCollectionImpl create(ResourceName name, ProgressReporter reporter)
		throws IOException
	{
		CalledTimeSeriesCollectionImpl result = new CalledTimeSeriesCollectionImpl(name);
		// The iterator must be assigned before createTimeSeries, because getValuesForValue
		// dereferences it for every value.
		result.iterator = NetworkValueIterator.getEventIterator(name, reporter,
				I18n.___2("Creating the time series ... (<%> %)"));
		result.createTimeSeries(result.iterator);
		return result;
	}
}
