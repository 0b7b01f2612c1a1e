package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.impl.util.series.AbstractValueTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.io.CalledTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.io.IOOperations;

import java.io.IOException;

/**
 * Implementation class for {@code CalledTimeSeriesCollection}s.
 */
public class CalledTimeSeriesCollectionImpl extends AbstractValueTimeSeriesCollection<IOOperations> implements CalledTimeSeriesCollection {

	/**
	 * The current number of open files (used to establish the time series).
	 */
	private long openFiles = 0L;
	
	/**
	 * The {@code IOValueIterator} currently used to establish the time series.
	 */
	private IOValueIterator iterator = null;
	
	/**
	 * Creates a new {@code CalledTimeSeriesCollectionImpl} for a corresponding snapshot resource.
	 * 
	 * @param name
	 *            the name of the resource
	 * @throws IOException
	 *             if the corresponding resource is broken
	 */
	public CalledTimeSeriesCollectionImpl(ResourceName name) throws IOException {
		super(name);
	}
	
	/**
	 * Reads this {@code CalledTimeSeriesCollectionImpl} from a snapshot resource. Reporting of progress is supported via
	 * a {@code monitor}. The method throws an {@code IOException} if the resource {@code reader} is broken or if
	 * the instance could not be read completely.
	 * 
	 * @param reader
	 *            the resource reader to read from
	 * @param name
	 *            the name of the resource to read from
	 * @param monitor
	 *            a progress monitor
	 * @throws IOException
	 *             if the corresponding resource is broken or if
	 *             the statistic could not be read completely
	 */
	public CalledTimeSeriesCollectionImpl(ResourceReader reader, ResourceName name, ProgressReporter monitor) throws IOException {
		super(name, reader, monitor, I18n.___2("Reading the time series ... (<%> %)"));
	}
	
	/**
	 * Creates a new {@code CalledTimeSeriesCollectionImpl} that is based on a corresponding snapshot resource.
	 * Reporting of progress is supported via a {@code reporter}. The method throws an {@code IOException} if
	 * the corresponding resource is broken.
	 * 
	 * @param name
	 *            the name of the resource to read from
	 * @param reporter
	 *            a progress monitor
	 * @throws IOException
	 *             if the corresponding resource is broken
	 */
	public static CalledTimeSeriesCollectionImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
		final CalledTimeSeriesCollectionImpl result = new CalledTimeSeriesCollectionImpl(name);
		// The iterator must be stored before createTimeSeries runs, because getValuesForValue
		// reads this.iterator for the synthetic open events. Reversing the two lines gives a
		// NullPointerException on the first value.
		result.iterator = IOValueIterator.getEventIterator(name, reporter, I18n.___2("Creating the time series ... (<%> %)"));
		result.createTimeSeries(result.iterator);
		return result;
	}
	
	@Override
	protected void getValuesForValue(final long[] values, final long elapsed, final IOOperations value) {
		// openFiles is a running net count carried across calls, so values must arrive in time
		// order and one instance builds only one series. For example, 3 opens and 1 close in a
		// step add 2.
		this.openFiles += value.getOpenCount() - value.getCloseCount();
		
		// The open-files value is the synthetic open events plus the net count so far, so it
		// includes files whose opens were not seen as events.
		values[OPEN_FILES] = this.iterator.getNrOfSyntheticOpenEvents() + this.openFiles;
		// The rates multiply by 1000 before dividing to keep integer precision. For example, 5000
		// bytes with elapsed 2000 gives 2500. elapsed must not be zero, or the division throws
		// ArithmeticException.
		values[READ_BYTES_PER_SECOND] = value.getReadBytes() * 1000L / elapsed;
		values[READ_OPERATIONS_PER_SECOND] = value.getReadOperations() * 1000L / elapsed;
		values[READ_TIME_PER_SECOND] = value.getReadTime() * 1000L / elapsed;
		values[WRITTEN_BYTES_PER_SECOND] = value.getWrittenBytes() * 1000L / elapsed;
		values[WRITE_OPERATIONS_PER_SECOND] = value.getWriteOperations() * 1000L / elapsed;
		values[WRITE_TIME_PER_SECOND] = value.getWriteTime() * 1000L / elapsed;
	}
}
