package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ThreadIdAndNameColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledCallingThreadIdStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * The implementation of the {@link BlockedCalledThreadIdStatistic} interface.
 */
public final class BlockedCalledThreadIdStatisticImpl extends
		SelfAndTotalValueStatisticImpl<ThreadIdAndName, TimeAndCount> implements BlockedCalledThreadIdStatistic {

	/**
	 * An empty {@link BlockedCalledThreadIdStatisticImpl} to be filled in later.
	 * 
	 * @param name The name of the resource.
	 */
	protected BlockedCalledThreadIdStatisticImpl(ResourceName name) {
		// Keys are thread id and name pairs, followed by two time-and-count columns and their
		// serializer. The layout must match what read expects.
		super(name, new ThreadIdAndNameColumnImpl(), 
				new TimeAndCountColumnImpl(), 
				new TimeAndCountColumnImpl(), 
				new TimeAndCountSerializer());
	}

	/**
	 * Create an instance of {@link BlockedCalledThreadIdStatisticImpl} by reading
	 * its data from a resource.
	 * 
	 * @param reader Used for reading the data.
	 * @param name The name of the resource.
	 * @param progressReporter Used for reporting the progress.
	 * @throws IOException
	 */
	public BlockedCalledThreadIdStatisticImpl(ResourceReader reader,
			ResourceName name,
			ProgressReporter progressReporter) throws IOException {
		// The other constructor must set up the columns before read decodes any rows.
		this(name);
		this.read(reader, 
				I18n.___2("Reading the blocked thread statistic ... (<%> %)"), 
				progressReporter);
	}

	/**
	 * Create an instance of {@link BlockedCalledThreadIdStatisticImpl}.
	 * 
	 * @param name The name of the resource.
	 * @param progressReporter Used for reporting the progress.
	 * @return The created instance.
	 * @throws IOException
	 */
	public static BlockedCalledThreadIdStatisticImpl create(
			ResourceName name, 
			ProgressReporter progressReporter) throws IOException {
		// A single pass over the synchronization events of this resource fills the statistic. The
		// creator gets one iterator, not an array.
		SynchronizationEventIteratorImpl it = new SynchronizationEventIteratorImpl(
				name, 
				progressReporter, 
				I18n.___2("Creating the blocked thread statistic ... (<%> %)"), 
				false);
		// The statistic starts empty and is complete only once fillInStatistic returns.
		BlockedCalledThreadIdStatisticImpl result = new BlockedCalledThreadIdStatisticImpl(
				name);
		new CalledCallingThreadIdStatisticCreator<TimeAndCount>().fillInStatistic(
				result, it);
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
				I18n.___2("Writing the blocked thread statistic ... (<%> %)"), 
				progressReporter);
	}
}
