/*
 * Sums IOOperations per thread, keyed by a combined thread id and name. create feeds an
 * IOValueIterator over the resource name into a ThreadIdStatisticCreator, which fills an empty
 * statistic in place. The reader constructor and write delegate to ValueStatisticImpl's read and
 * write with fixed progress texts. The key column, the IOOperations value column and the
 * IOOperations serializer set in the protected constructor determine the stored layout.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.IOOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ThreadIdAndNameColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadIdStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.io.ThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;

import java.io.IOException;

public final class ThreadIdStatisticImpl extends
		ValueStatisticImpl<ThreadIdAndName, IOOperations> implements
		ThreadIdStatistic {
	protected ThreadIdStatisticImpl(ResourceName name) {
		// The reader constructor and create both start here, so read and write always see the same
		// columns.
		super(name, new ThreadIdAndNameColumnImpl(), new IOOperationsColumnImpl(),
				new IOOperationsSerializer());
	}

	public ThreadIdStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
			throws IOException {
		this(name);
		this.read(reader, I18n.___2("Reading the thread statistic ... (<%> %)"), reporter);
	}

	public static ThreadIdStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
		IOValueIterator it = new IOValueIterator(name, reporter, I18n.___2("Creating the thread statistic ... (<%> %)"));
		// Starts empty; fillInStatistic adds every value from the iterator.
		ThreadIdStatisticImpl result = new ThreadIdStatisticImpl(name);
		new ThreadIdStatisticCreator<IOOperations>().fillInStatistic(result,
				it);
		return result;
	}

	public void write(ResourceWriter writer,ProgressReporter reporter) throws IOException {
		write(writer, I18n.___2("Writing the thread statistic ... (<%> %)"), reporter);
	}

}
