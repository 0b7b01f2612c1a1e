package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationBlockingEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.MethodColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingMethodStatistic;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * This class implements records for blocked method durations
 * for which for each method the count of blocks and the overall
 * duration of blockings of this method is shown.
 *
 */
public class BlockingCallingMethodStatisticImpl
	extends SelfAndTotalValueStatisticImpl<MethodObject,TimeAndCount>
	implements BlockingCallingMethodStatistic {

	/**
	 * Protected creator for sub classing.
	 *
	 * @param resourceName The name
	 */
	protected BlockingCallingMethodStatisticImpl(
		ResourceName resourceName) {
		// Keys are methods, and the method column needs the session. The two value columns carry
		// the self and total values, stored through the serializer.
		super(
			resourceName,
			new MethodColumn(resourceName.getSession()),
			new TimeAndCountColumnImpl(),
			new TimeAndCountColumnImpl(),
			new TimeAndCountSerializer()
		);
	}

	/**
	 * Reading constructor.
	 *
	 * @param raReader
	 *            Reader from which the instance data is read.
	 * @param resourceName
	 *            Name of the resource to which the instance data is written.
	 * @param progressReporter
	 *            The progress reporter allows canceling and reporting the progress.
	 *
	 * @throws IOException
	 *             if there is an IO problem.
	 */
	public
	BlockingCallingMethodStatisticImpl(
		final ResourceReader raReader,
		final ResourceName resourceName,
		final ProgressReporter progressReporter)
	throws IOException {
		// Columns and serializer must be set up before read parses the data.
		this(resourceName);

		// Message before progress reporter, the reverse of the tree classes' read.
		read(
			raReader,
			I18n.___2("Reading the blocking calling method statistic ... (<%> %)"),
			progressReporter);
	}

	/**
	 * Create the instance of this statistic with the given _session.
	 * @param resourceName - a resourceName for the statistic
	 * @param progressReporter The progress reporter allows canceling and reporting the progress.
	 *
	 * @return the instance of this statistic
	 * @throws IOException - if reading the data fails
	 */
	public static BlockingCallingMethodStatisticImpl create(
		final ResourceName resourceName,
		final ProgressReporter progressReporter)
	throws IOException {

		// The creator takes an array of iterators. This one holds a single iterator over the
		// blocking events of the same resource name.
		SynchronizationBlockingEventIteratorImpl[] tools =
			new SynchronizationBlockingEventIteratorImpl[] {
			new SynchronizationBlockingEventIteratorImpl(
					resourceName,
					progressReporter,
					I18n.___2("Creating the blocking calling method statistic ... (<%> %)"))
			};
		BlockingCallingMethodStatisticImpl result =
			new BlockingCallingMethodStatisticImpl(resourceName);

		// Aggregates the events per method into the empty result.
		new CallingMethodStatisticCreator<TimeAndCount>().fillInStatistic(result, tools);

		return result;
	}

	public void write(
		final ResourceWriter writer,
		final ProgressReporter progressReporter) throws IOException {
		// Resolves to the inherited write that takes a message. The class declares only this
		// two-argument form, so the call does not recurse.
		this.write(
			writer,
			I18n.___2("Writing the blocking calling method statistic ... (<%> %)"),
			progressReporter);

	}
}
