package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationBlockingEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticByPackageTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.PackageNameSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * This class implements records for blocked method durations for which for each method the package is shown.
 */
public class BlockingCallingMethodStatisticByPackageTreeImpl
extends SelfAndTotalValueTreeImpl<PackageName,TimeAndCount>
implements BlockingCallingMethodStatisticByPackageTree {

	/**
	 * Protected creator for sub classing.
	 *
	 * @param resourceName The name
	 */
	protected BlockingCallingMethodStatisticByPackageTreeImpl(
			ResourceName resourceName) {
		// Tree nodes are keyed by package name, and the values are time-and-count pairs. These
		// serializers fix the stored format for both read and write.
		super(
				resourceName,
				new PackageNameSerializer(),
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
	BlockingCallingMethodStatisticByPackageTreeImpl(
		final ResourceReader raReader,
		final ResourceName resourceName,
		final ProgressReporter progressReporter)
	throws IOException {
		// Serializers must be installed before read uses them.
		this(resourceName);

		// The tree's read takes the progress reporter before the message, unlike the flat package
		// statistic.
		read(
			raReader,
			progressReporter,
			I18n.___2("Reading the blocking calling method statistic by package ... (<%> %)"));
	}

	/**
	 * Create the instance of this statistic with the given _session.
	 * @param resourceName - a resourceName for the statistic
	 * @param progressReporter The progress reporter allows canceling and reporting the progress.
	 *
	 * @return the instance of this statistic
	 * @throws IOException - if reading the data fails
	 */
	public static
	BlockingCallingMethodStatisticByPackageTreeImpl create(
		final ResourceName resourceName,
		final ProgressReporter progressReporter)
	throws IOException {

		// A one-element iterator array, as the creator expects, reading the blocking events of
		// this resource name.
		SynchronizationBlockingEventIteratorImpl[]
		tools = new SynchronizationBlockingEventIteratorImpl[]{
			new SynchronizationBlockingEventIteratorImpl(
				resourceName,
				progressReporter,
				I18n.___2("Creating the blocking calling method statistic by package ... (<%> %)"))
		};

		BlockingCallingMethodStatisticByPackageTreeImpl
		result =
			new BlockingCallingMethodStatisticByPackageTreeImpl(
				resourceName);

		// The second argument is null here, whereas the method tree passes a TreePruner in this
		// position.
		new CallingMethodStatisticByPackageTreeCreator<TimeAndCount>().fillIn(
				result, null, tools);

		return result;
	}

	public void write(
		final ResourceWriter writer,
		final ProgressReporter progressReporter) throws IOException {

		// This calls the base tree write, whose parameter order is progress reporter then message.
		super.write(
			writer,
			progressReporter,
			I18n.___2("Writing the blocking calling method statistic by package ... (<%> %)"));
	}

}
