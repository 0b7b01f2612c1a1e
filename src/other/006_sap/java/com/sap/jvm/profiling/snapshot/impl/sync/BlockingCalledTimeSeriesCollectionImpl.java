package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationBlockingEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.series.AbstractValueTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * Implementation of time series for blocking method calls.
 * For each time slice there is recorded the number of
 * blocking times per time slice and the number of blocking
 * operations per time slice (both are calculated per second)
 * <BR>
 * Attribute datasets:
 * <LI>Number of Blockings/second
 * <LI>Blocking Time/second
 *
 */
public class BlockingCalledTimeSeriesCollectionImpl
	extends
		AbstractValueTimeSeriesCollection<TimeAndCount>
implements
	BlockingCalledTimeSeriesCollection {
	/**
	 * Reading constructor.
	 *
	 * @param raReader
	 *            Reader from which the instance data is read.
	 * @param resourceName
	 *            Name of the resource to which the instance data is written.
	 * @param progressReporter The progress reporter allows canceling and reporting the progress.
	 *
	 * @throws IOException
	 *             if there is an IO problem.
	 */
	public
	BlockingCalledTimeSeriesCollectionImpl(
		final ResourceReader raReader,
		final ResourceName resourceName,
		final ProgressReporter progressReporter)
	throws IOException {
		// The base constructor takes the resource name before the reader, which is a different
		// order from the statistic classes.
		super(
			resourceName,
			raReader,
			progressReporter,
			I18n.___2("Reading the time series ... (<%> %)"));
	}

	/**
	 * Creates an instance.
	 *
	 * @param resourceName ResourceName
	 *
	 * @throws IOException if creating parent fails
	 */
	public
	BlockingCalledTimeSeriesCollectionImpl(
		final ResourceName resourceName)
	throws IOException {
		super(resourceName);
	}

	/**
	 * Creates an instance.
	 *
	 * @param resourceName ResourceName
	 * @param progressReporter The progress reporter allows canceling and reporting the progress.
	 *
	 * @throws IOException if something goes wrong
	 *
	 * @return A new BlockingCalledTimeSeries instance
	 */
	public static
	BlockingCalledTimeSeriesCollectionImpl create(
		final ResourceName resourceName,
		final ProgressReporter progressReporter)
	throws IOException {
		// The collection starts empty, and createTimeSeries fills it from one iterator over the
		// blocking events.
		BlockingCalledTimeSeriesCollectionImpl result =
			new BlockingCalledTimeSeriesCollectionImpl(resourceName);

		SynchronizationBlockingEventIteratorImpl
		iterator = new SynchronizationBlockingEventIteratorImpl(
			resourceName,
			progressReporter,
			I18n.___2("Creating the time series ... (<%> %)"));

		result.createTimeSeries(iterator);

		return result;
	}

	/**
	 * @see AbstractValueTimeSeriesCollection#getValuesForValue(long[], long, Object)
	 */
	@Override
	protected void
	getValuesForValue(
		final long[] values,
		final long duration,
		final TimeAndCount durationAndCount) {

		// scaled to values per second
		values[0] = durationAndCount.getCount() * 1000L / duration;
		// Index 0 is blockings per second and index 1 is blocked time per second, in the order of
		// the datasets listed for the class. Multiplying before the long division keeps precision:
		// a count of 3 over 2000 ms gives 3 * 1000 / 2000 = 1, while 3 / 2000 * 1000 would give 0.
		// Likewise, 300 blocked over 1500 gives 200. A zero duration throws ArithmeticException.
		values[1] = durationAndCount.getDuration() * 1000L / duration;
	}

}
