package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.PackageNameColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticByPackageCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockedCallingMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * The implementation of the {@link BlockedCallingMethodStatisticByPackage} interface.
 */
public class BlockedCallingMethodStatisticByPackageImpl extends
		SelfAndTotalValueStatisticImpl<PackageName, TimeAndCount> implements BlockedCallingMethodStatisticByPackage {

	/**
	 * An empty {@link BlockedCallingMethodStatisticByPackageImpl} to be filled in later.
	 * 
	 * @param name The name of the resource.
	 */
	protected BlockedCallingMethodStatisticByPackageImpl(ResourceName name) {
		// Keys are package names, followed by two time-and-count columns and their serializer. The
		// layout must match what read expects.
		super(name, new PackageNameColumn(), 
				new TimeAndCountColumnImpl(), 
				new TimeAndCountColumnImpl(), 
				new TimeAndCountSerializer ());
	}

	/**
	 * Create an instance of {@link BlockedCallingMethodStatisticByPackageImpl} by reading
	 * its data from a resource.
	 * 
	 * @param reader Used for reading the data.
	 * @param name The name of the resource. Must not be null.
	 * @param progressReporter The progress reporter the is used to
	 *            report the progress.
	 * @throws IOException
	 */
	public BlockedCallingMethodStatisticByPackageImpl(ResourceReader reader,
			ResourceName name,
			ProgressReporter progressReporter) throws IOException {
		// The other constructor must set up the columns before read decodes any rows.
		this(name);
		this.read(reader, 
				I18n.___2("Reading the blocked calling method statistic by package ... (<%> %)"), 
				progressReporter);
	}

	/**
	 * Create an instance of {@link BlockedCallingMethodStatisticByPackageImpl}.
	 * 
	 * @param name The name of the resource. Must not be null.
	 * @param progressReporter The progress reporter the is used to
	 *            report the progress.
	 * @return The created instance, not null.
	 * @throws IOException
	 */
	public static BlockedCallingMethodStatisticByPackageImpl create(
			ResourceName name, 
			ProgressReporter progressReporter) throws IOException {
		// This creator takes an array of iterators. Here it always gets exactly one, over the
		// synchronization events of this resource.
		SynchronizationEventIteratorImpl[] iterators = { new SynchronizationEventIteratorImpl(
				name, 
				progressReporter, 
				I18n.___2("Creating the blocked calling method statistic by package ... (<%> %)"), 
				false)};
		// The statistic starts empty and is complete only once fillInStatistic returns.
		BlockedCallingMethodStatisticByPackageImpl result = new BlockedCallingMethodStatisticByPackageImpl(
				name);
		new CallingMethodStatisticByPackageCreator<TimeAndCount>().fillInStatistic(
				result, iterators);
		return result;
	}

	/**
	 * Write the statistic into the resource.
	 * 
	 * @param writer Used for writing the data.
	 * @param progressReporter Used for reporting the progress.
	 * @throws IOException
	 */
	public void write(ResourceWriter writer, ProgressReporter progressReporter)
			throws IOException {
		// Resolves to the inherited three-argument overload. Dropping the text argument would make
		// this call recurse into this method.
		this.write(writer, 
				I18n.___2("Writing the blocked calling method statistic by package ... (<%> %)"), 
				progressReporter);
	}

}
