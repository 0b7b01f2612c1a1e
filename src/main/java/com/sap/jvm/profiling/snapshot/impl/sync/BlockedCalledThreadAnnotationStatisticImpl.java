package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.ThreadAnnotationUtil;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledCallingThreadAnnotationStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * The implementation of the {@link BlockedCalledThreadAnnotationStatistic} interface.
 */
public class BlockedCalledThreadAnnotationStatisticImpl extends
		SelfAndTotalValueStatisticImpl<UTF8String, TimeAndCount> implements BlockedCalledThreadAnnotationStatistic {

	/**
	 * Derived once from the resource name in the constructor, so instances built by reading and by
	 * creating both carry it.
	 */
	private final int slot;

	/**
	 * An empty {@link BlockedCalledThreadAnnotationStatisticImpl} to be filled in later.
	 * 
	 * @param name The name of the resource.
	 */
	protected BlockedCalledThreadAnnotationStatisticImpl(ResourceName name) {
		// String keys, then two time-and-count columns and their serializer. These must match the
		// layout that read expects from stored resources.
		super(name, new UTF8StringColumn(), 
				new TimeAndCountColumnImpl(), 
				new TimeAndCountColumnImpl(), 
				new TimeAndCountSerializer());
		// Set after super so the final field is assigned on every construction path.
		this.slot = SnapshotResouceUtil.getAnnotationSlot(name);
	}

	/**
	 * Create an instance of {@link BlockedCalledThreadAnnotationStatisticImpl} by reading
	 * its data from a resource.
	 * 
	 * @param reader Used for reading the data.
	 * @param name The name of the resource.
	 * @param progressReporter Used for reporting the progress.
	 * @throws IOException
	 */
	public BlockedCalledThreadAnnotationStatisticImpl(ResourceReader reader,
			ResourceName name, 
			ProgressReporter progressReporter) throws IOException {
		// The other constructor must set up the columns before read decodes rows. The progress
		// text is chosen from the resource name.
		this (name);
		this.read(reader, 
				ThreadAnnotationUtil.getReadText(name), 
				progressReporter);
	}

	/**
	 * Create an instance of {@link BlockedCalledThreadAnnotationStatisticImpl}.
	 * 
	 * @param name The name of the resource.
	 * @param progressReporter Used for reporting the progress.
	 * @return The created instance.
	 * @throws IOException
	 */
	public static BlockedCalledThreadAnnotationStatisticImpl create(
			ResourceName name, 
			ProgressReporter progressReporter) throws IOException {
		// Unlike the tree and calling-method creators, this creator takes a single iterator rather
		// than an array.
		SynchronizationEventIteratorImpl it = new SynchronizationEventIteratorImpl(
				name, 
				progressReporter,
				ThreadAnnotationUtil.getCreateText(name), 
				false);
		BlockedCalledThreadAnnotationStatisticImpl result = new BlockedCalledThreadAnnotationStatisticImpl(name);
		new CalledCallingThreadAnnotationStatisticCreator<TimeAndCount>().fillInStatistic(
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
		// Resolves to the inherited three-argument overload. Calling write with only two arguments
		// here would recurse into this method.
		this.write(writer, 
				ThreadAnnotationUtil.getWriteText(this.getResourceName()), 
				progressReporter);
	}

	public int getAnnotationSlot() {
		return slot;
	}
	
}
