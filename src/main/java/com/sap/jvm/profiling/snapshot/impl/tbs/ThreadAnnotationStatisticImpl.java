/*
 * Holds per-annotation timing statistics with UTF8String keys and TimeAndDist values, which are
 * either read back from a stored resource or built from performance events. Both paths start with
 * the protected constructor, which hands the key column, the value column and the serializer to
 * ValueStatisticImpl. The reading constructor then calls the inherited read, and create runs an
 * event iterator through ThreadAnnotationStatisticCreator. ThreadAnnotationUtil derives every
 * progress text from the resource name.
 */
package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.ThreadAnnotationUtil;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadAnnotationStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.tbs.ThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

public class ThreadAnnotationStatisticImpl extends ValueStatisticImpl<UTF8String, TimeAndDist> implements ThreadAnnotationStatistic {

	/**
	 * Only sets up the columns and serializer; the reading constructor and create both begin here
	 * and then fill in the data.
	 */
	protected ThreadAnnotationStatisticImpl(ResourceName resourceName) {
		super(resourceName, new UTF8StringColumn(), new TimeAndDistColumnImpl(), new TimeAndDistSerializer());
	}

	public ThreadAnnotationStatisticImpl(ResourceReader reader, ResourceName resourceName, ProgressReporter reporter) throws IOException {
		this(resourceName);
		// The message depends on the resource name, so each annotation resource gets its own
		// reading text, which is passed to the inherited read with the reporter.
		String readText = ThreadAnnotationUtil.getReadText(resourceName);
		this.read(reader, readText, reporter);
	}

	public static ThreadAnnotationStatisticImpl create(ResourceName resourceName, ProgressReporter reporter) throws IOException{
		// The reporter and the create text go only to the iterator; the creator below gets just
		// the target statistic and that iterator.
		PerformanceValueIterator it = PerformanceValueIterator.getEventIterator(resourceName, reporter, ThreadAnnotationUtil.getCreateText(resourceName));
		ThreadAnnotationStatisticImpl result = new ThreadAnnotationStatisticImpl(resourceName);
		ThreadAnnotationStatisticCreator<TimeAndDist> creator = new ThreadAnnotationStatisticCreator<TimeAndDist>();
		creator.fillInStatistic(result, it);
		return result;
	}

	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		String writeText = ThreadAnnotationUtil.getWriteText(getResourceName());
		write(writer, writeText, reporter);
	}

	/**
	 * The slot comes from the resource name alone, not from the stored entries, so it is available
	 * right after construction.
	 */
	public int getAnnotationSlot() {
		ResourceName resourceName = getResourceName();
		return SnapshotResouceUtil.getAnnotationSlot(resourceName);
	}
}
