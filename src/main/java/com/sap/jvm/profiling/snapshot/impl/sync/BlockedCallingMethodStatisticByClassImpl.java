package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClassColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticByClassCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockedCallingMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * The implementation of the {@link BlockedCallingMethodStatisticByClass} interface.
 */
public class BlockedCallingMethodStatisticByClassImpl extends
		SelfAndTotalValueStatisticImpl<ClassObject, TimeAndCount> implements BlockedCallingMethodStatisticByClass {

	/**
	 * An empty {@link BlockedCallingMethodStatisticByClassImpl} to be filled in later.
	 * 
	 * @param name The name of the resource.
	 */
	protected BlockedCallingMethodStatisticByClassImpl(ResourceName name) {
		// The class column is the only one built from the session of the name. This is why name
		// must not be null here.
		super(name, 
				new ClassColumn(name.getSession()), 
				new TimeAndCountColumnImpl(), 
				new TimeAndCountColumnImpl(), 
				new TimeAndCountSerializer ());
	}

	/**
	 * Create an instance of {@link BlockedCallingMethodStatisticByClassImpl} by reading
	 * its data from a resource.
	 * 
	 * @param reader Used for reading the data.
	 * @param name The name of the resource. Must not be null.
	 * @param progressReporter The progress reporter the is used to
	 *            report the progress.
	 * @throws IOException
	 */
	public BlockedCallingMethodStatisticByClassImpl(ResourceReader reader,
			ResourceName name,
			ProgressReporter progressReporter) throws IOException {
		// The other constructor must set up the columns before read decodes any rows.
		this(name);
		this.read(reader, 
				I18n.___2("Reading the blocked calling method statistic by class ... (<%> %)"), 
				progressReporter);
	}

	/**
	 * Create an instance of {@link BlockedCallingMethodStatisticByClassImpl}.
	 * 
	 * @param name The name of the resource. Must not be null.
	 * @param progressReporter The progress reporter the is used to
	 *            report the progress.
	 * @return The created instance, not null.
	 * @throws IOException
	 */
	public static BlockedCallingMethodStatisticByClassImpl create(
			ResourceName name, 
			ProgressReporter progressReporter) throws IOException {
		// This creator takes an array of iterators. Here it always gets exactly one, over the
		// synchronization events of this resource.
		SynchronizationEventIteratorImpl[] iterators = { new SynchronizationEventIteratorImpl(
				name, 
				progressReporter, 
				I18n.___2("Creating the blocked calling method statistic by class ... (<%> %)"), 
				false)};
		// The statistic starts empty and is complete only once fillInStatistic returns.
		BlockedCallingMethodStatisticByClassImpl result = new BlockedCallingMethodStatisticByClassImpl(
				name);
		new CallingMethodStatisticByClassCreator<TimeAndCount>().fillInStatistic(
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
		// Delegates to the inherited overload that takes the progress text as its second argument.
		super.write(writer, 
				I18n.___2("Writing the blocked calling method statistic by class ... (<%> %)"), 
				progressReporter);
	}

}
