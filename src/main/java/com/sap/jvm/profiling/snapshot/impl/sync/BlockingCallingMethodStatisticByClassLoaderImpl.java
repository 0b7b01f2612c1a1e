package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationBlockingEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClassLoaderColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticByClassLoaderCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * This class implements records for blocked method durations for which for each method the class loader is shown.
 */
public class BlockingCallingMethodStatisticByClassLoaderImpl
extends
	SelfAndTotalValueStatisticImpl<ClassLoaderObject,TimeAndCount>
implements
	BlockingCallingMethodStatisticByClassLoader {

	/**
	 * Protected creator for sub classing.
	 *
	 * @param resourceName The name
	 */
	protected BlockingCallingMethodStatisticByClassLoaderImpl(
			ResourceName resourceName) {
		// Keys are class loaders. Unlike the class and method columns, this column is built
		// without the session. The two value columns carry the self and total values.
		super(
				resourceName,
				new ClassLoaderColumn(),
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
	BlockingCallingMethodStatisticByClassLoaderImpl(
		final ResourceReader raReader,
		final ResourceName resourceName,
		final ProgressReporter progressReporter)
	throws IOException {
		// Installs columns and serializer first, because read depends on them.
		this(resourceName);
		// Note the argument order of message then progress reporter, which differs from the tree
		// classes' read.
		read(
			raReader,
			I18n.___2("Reading the blocking calling method statistic by class loader ... (<%> %)"),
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
	public static BlockingCallingMethodStatisticByClassLoaderImpl create(
		final ResourceName resourceName,
		final ProgressReporter progressReporter)
	throws IOException {

		// A single-element array, because the creator accepts several iterators. The iterator
		// reads the blocking events of this resource name.
		SynchronizationBlockingEventIteratorImpl[]
		tools = new SynchronizationBlockingEventIteratorImpl[]{
			new SynchronizationBlockingEventIteratorImpl(
				resourceName,
				progressReporter,
				I18n.___2("Creating the blocking calling method statistic by class loader ... (<%> %)"))
		};
		BlockingCallingMethodStatisticByClassLoaderImpl
		result = new BlockingCallingMethodStatisticByClassLoaderImpl(
			resourceName);

		// Aggregates the events per class loader into the freshly built, empty statistic.
		new CallingMethodStatisticByClassLoaderCreator<TimeAndCount>().fillInStatistic(result, tools);

		return result;
	}

	public void write(
		final ResourceWriter writer,
		final ProgressReporter progressReporter) throws IOException {
		// Calls the inherited three-argument write that takes a message, not this method, so there
		// is no recursion.
		this.write(
			writer,
			I18n.___2("Writing the blocking calling method statistic by class loader ... (<%> %)"),
			progressReporter);

	}

}
