package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationBlockingEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClassColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticByClassCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * This class implements records for blocked method durations for which for each method the class is shown.
 */
public class BlockingCallingMethodStatisticByClassImpl
extends
	SelfAndTotalValueStatisticImpl<ClassObject, TimeAndCount>
implements
	BlockingCallingMethodStatisticByClass {

	/**
	 * Protected creator for sub classing.
	 *
	 * @param resourceName The name
	 */
	protected BlockingCallingMethodStatisticByClassImpl(
			ResourceName resourceName) {
		// Keys are classes, and the class column needs the session. The two time-and-count columns
		// carry the self and total values, and the serializer decides how each value is stored.
		super(
				resourceName,
			new ClassColumn(resourceName.getSession()),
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
	BlockingCallingMethodStatisticByClassImpl(
		final ResourceReader raReader,
		final ResourceName resourceName,
		final ProgressReporter progressReporter)
	throws IOException {
		// Columns and serializer must be in place before read parses the data.
		this(resourceName);
		// The statistic's read takes the message before the progress reporter, the reverse of the
		// tree classes.
		read(
			raReader,
			I18n.___2("Reading the blocking calling method statistic by class ... (<%> %)"),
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
	public static BlockingCallingMethodStatisticByClassImpl create(
		final ResourceName resourceName,
		final ProgressReporter progressReporter)
	throws IOException {

		// The creator expects an array of iterators. Here it gets one iterator over the blocking
		// events of the same resource name.
		SynchronizationBlockingEventIteratorImpl[]
		tools = new SynchronizationBlockingEventIteratorImpl[]{
			new SynchronizationBlockingEventIteratorImpl(
				resourceName,
				progressReporter,
				I18n.___2("Creating the blocking calling method statistic by class ... (<%> %)"))
		};
		BlockingCallingMethodStatisticByClassImpl result =
			new BlockingCallingMethodStatisticByClassImpl(resourceName);

		// Aggregates the events per class into the empty result.
		new CallingMethodStatisticByClassCreator<TimeAndCount>().fillInStatistic(
			result,
			tools);

		return result;
	}

	public void write(
		final ResourceWriter writer,
		final ProgressReporter progressReporter)
	throws IOException {
		// This resolves to the inherited overload that takes a message. The class declares only
		// the two-argument form, so the call does not recurse.
		this.write(writer,
				I18n.___2("Writing the blocking calling method statistic by class ... (<%> %)"),
				progressReporter);
	}

}
