/*
 * Sums IOOperations per thread annotation value, with UTF8 string keys, for the annotation slot
 * encoded in the resource name. create feeds an IOValueIterator over the resource name into a
 * ThreadAnnotationStatisticCreator, which fills the empty result in place. All progress texts come
 * from ThreadAnnotationUtil and are derived from the resource name. Reading and writing delegate
 * to ValueStatisticImpl with the string key column, the IOOperations value column and the
 * IOOperations serializer.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.ThreadAnnotationUtil;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.IOOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadAnnotationStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.io.ThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;

import java.io.IOException;

public final class ThreadAnnotationStatisticImpl extends
		ValueStatisticImpl<UTF8String, IOOperations> implements
		ThreadAnnotationStatistic {
	protected ThreadAnnotationStatisticImpl(ResourceName name) {
		super(name, new UTF8StringColumn(), new IOOperationsColumnImpl(),
				new IOOperationsSerializer());
	}

	public ThreadAnnotationStatisticImpl(ResourceReader reader,
			ResourceName name, ProgressReporter reporter)
			throws IOException {
		this(name);
		// this(name) must run first, because read relies on the columns and serializer it
		// installs.
		this.read(reader, ThreadAnnotationUtil.getReadText(name), reporter);
	}

	public static ThreadAnnotationStatisticImpl create(ResourceName name,
			ProgressReporter reporter) throws IOException {
		IOValueIterator it = new IOValueIterator(name, reporter,
				ThreadAnnotationUtil.getCreateText(name));
		ThreadAnnotationStatisticImpl result = new ThreadAnnotationStatisticImpl(
				name);
		new ThreadAnnotationStatisticCreator<IOOperations>()
				.fillInStatistic(result, it);
		return result;
	}

	public void write(ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
		// The text is derived from this statistic's own resource name rather than from a fixed
		// string.
		write(writer, ThreadAnnotationUtil.getWriteText(this.getResourceName()), reporter);
	}

	public int getAnnotationSlot() {
		// Derived from the resource name on every call; nothing is cached.
		return SnapshotResouceUtil.getAnnotationSlot(this.getResourceName());
	}

}
