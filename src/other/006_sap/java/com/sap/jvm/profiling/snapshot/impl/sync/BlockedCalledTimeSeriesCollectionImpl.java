package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.series.AbstractValueTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * The implementation of the {@link BlockedCalledTimeSeriesCollection} interface.
 */
public class BlockedCalledTimeSeriesCollectionImpl extends
		AbstractValueTimeSeriesCollection<TimeAndCount> implements
		BlockedCalledTimeSeriesCollection {

	/**
	 * An empty {@link BlockedCalledTimeSeriesCollectionImpl} to be filled in later.
	 * 
	 * @param name The name of the resource.
	 * @throws IOException 
	 */
	public BlockedCalledTimeSeriesCollectionImpl(ResourceName name) throws IOException {
		// Creates an empty collection. create fills the series from the events afterwards.
		super(name);
	}
	
	/**
	 * Create an instance of {@link BlockedCalledTimeSeriesCollectionImpl} by reading
	 * its data from a resource.
	 * 
	 * @param reader Used for reading the data.
	 * @param name The name of the resource.
	 * @param progressReporter The progress reporter the is used to
	 *            report the progress.
	 * @throws IOException 
	 */
	public BlockedCalledTimeSeriesCollectionImpl(ResourceReader reader,
			ResourceName name, 
			ProgressReporter progressReporter) throws IOException {
		super(
				name, 
				reader, 
				progressReporter, 
				I18n.___2("Reading the time series ... (<%> %)"));
	}
	
	/**
	 * Create an instance of {@link BlockedCalledTimeSeriesCollectionImpl}.
	 * 
	 * @param name The name of the resource.
	 * @param progressReporter The progress reporter the is used to
	 *            report the progress.
	 * @return The created instance, not null.
	 * @throws IOException 
	 */
	public static BlockedCalledTimeSeriesCollectionImpl create(
			ResourceName name, 
			ProgressReporter progressReporter) throws IOException {
		BlockedCalledTimeSeriesCollectionImpl result = new BlockedCalledTimeSeriesCollectionImpl(name);
		SynchronizationEventIteratorImpl iterator = new SynchronizationEventIteratorImpl(
				name,
				progressReporter,
				I18n.___2("Creating the time series ... (<%> %)"), 
				false);
		// Builds the series from the events into the collection created above. getValuesForValue
		// converts each value into rates.
		result.createTimeSeries(iterator);
		return result;
	}

	/**
	 * Fills values[0] with the count and values[1] with the duration, both as rates per second.
	 * Multiplying by 1000 before dividing keeps integer precision: 3 events over 2000 ms give
	 * 3*1000/2000 = 1, where dividing first would give 0. elapsed must not be zero, or the long
	 * division throws ArithmeticException.
	 */
	@Override
	protected void getValuesForValue(long[] values, long elapsed,
			TimeAndCount timeAndCount) {
		// count and duration per second
		values[0] = timeAndCount.getCount()
				* 1000L / elapsed;
		values[1] = timeAndCount.getDuration()
				* 1000L / elapsed;
	}

}
