package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationBlockingEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.PackageNameColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticByPackageCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * This class implements records for blocked method durations for which for each method the package is shown.
 */
public class BlockingCallingMethodStatisticByPackageImpl
extends SelfAndTotalValueStatisticImpl<PackageName,TimeAndCount>
implements
	BlockingCallingMethodStatisticByPackage {

	/**
	 * Protected creator for sub classing.
	 *
	 * @param resourceName The name
	 */
	protected BlockingCallingMethodStatisticByPackageImpl(
			ResourceName resourceName) {
		// Keys are package names, and the package column needs no session. The two value columns
		// carry the self and total values, stored through the serializer.
		super(
				resourceName,
				new PackageNameColumn(),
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
	BlockingCallingMethodStatisticByPackageImpl(
		final ResourceReader raReader,
		final ResourceName resourceName,
		final ProgressReporter progressReporter)
	throws IOException {
		// Columns and serializer have to exist before read runs.
		this(resourceName);

		// Here the message precedes the progress reporter, unlike the read of the package tree.
		read(
			raReader,
			I18n.___2("Reading the blocking calling method statistic by package ... (<%> %)"),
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
	public static
	BlockingCallingMethodStatisticByPackageImpl create(
		final ResourceName resourceName,
		final ProgressReporter progressReporter)
	throws IOException {

		// The creator takes an array; it holds one iterator over the blocking events of the same
		// resource name.
		SynchronizationBlockingEventIteratorImpl[]
		tools = new SynchronizationBlockingEventIteratorImpl[]{
			new SynchronizationBlockingEventIteratorImpl(
				resourceName,
				progressReporter,
				I18n.___2("Creating the blocking calling method statistic by package ... (<%> %)"))
		};

		BlockingCallingMethodStatisticByPackageImpl
		result =
			new BlockingCallingMethodStatisticByPackageImpl(
				resourceName);

		// Groups the events by package into the empty result.
		new CallingMethodStatisticByPackageCreator<TimeAndCount>().fillInStatistic(
			result,
			tools);

		return result;
	}

	public void write(
		final ResourceWriter writer,
		final ProgressReporter progressReporter) throws IOException {

		// Selects the inherited overload with a message parameter; this class declares only the
		// two-argument write, so the call does not loop back here.
		this.write(
			writer,
			I18n.___2("Writing the blocking calling method statistic by package ... (<%> %)"),
			progressReporter);

	}

}
