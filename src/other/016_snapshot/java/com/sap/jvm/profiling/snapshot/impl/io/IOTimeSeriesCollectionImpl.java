/*
 * Builds time series from the I/O event stream: the number of open files and per-unit rates of
 * bytes, operations and time for reads and writes. create() attaches the single event iterator
 * before createTimeSeries runs, because getValuesForValue reads that iterator on every call. The
 * open-file series is a running total that carries over between calls.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.impl.util.series.AbstractValueTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.io.IOTimeSeriesCollection;

import java.io.IOException;

public class IOTimeSeriesCollectionImpl 
extends AbstractValueTimeSeriesCollection<IOOperations>
implements IOTimeSeriesCollection
{
	/**
	 * This is the running opens-minus-closes count, so values must be fed in event order.
	 */
	private long openFiles = 0;
	
	private IOValueIterator iterator = null;
	
	public IOTimeSeriesCollectionImpl(ResourceName name)
	throws IOException
	{
		super(name);
	}
	
	public IOTimeSeriesCollectionImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
	throws IOException
	{
		super(name, reader, reporter, I18n._s("Reading the time series ... (<%> %)"));
	}
	
	public static IOTimeSeriesCollectionImpl create(ResourceName name, ProgressReporter reporter)
	throws IOException
	{
		IOTimeSeriesCollectionImpl result = new IOTimeSeriesCollectionImpl(name);
		// The iterator must be assigned before createTimeSeries, since getValuesForValue reads the
		// synthetic open count from it.
		result.iterator = IOValueIterator.getEventIterator(name, reporter, I18n._s("Creating the time series ... (<%> %)"));		
		result.createTimeSeries(result.iterator);
		return result;
	}
	
	@Override
	protected void getValuesForValue(long[] values, long elapsed, IOOperations value)
	{	
		openFiles += value.getOpenCount() - value.getCloseCount();
		// The open-file series adds the iterator's synthetic open events to the running count. For
		// example, 2 synthetic opens, 5 opens and 1 close give 6.
		values[0] = iterator.getNrOfSyntheticOpenEvents() + openFiles;
		// Each rate scales the value by 1000 before dividing by elapsed to keep precision in long
		// division. For example, 5000 bytes over an elapsed of 2000 gives 2500. elapsed must not
		// be zero, because long division by zero throws ArithmeticException.
		values[1] = value.getReadBytes() * 1000 / elapsed;
		values[2] = value.getReadOperations() * 1000 / elapsed;
		values[3] = value.getReadTime() * 1000 / elapsed;
		values[4] = value.getWrittenBytes() * 1000 / elapsed;
		values[5] = value.getWriteOperations() * 1000 / elapsed;
		values[6] = value.getWriteTime() * 1000 / elapsed;
	}
}
