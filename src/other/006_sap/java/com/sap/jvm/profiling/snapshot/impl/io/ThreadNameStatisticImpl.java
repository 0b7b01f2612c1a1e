/*
 * Sums IOOperations per thread name, with UTF8 string keys, unlike the id-keyed thread statistic.
 * create feeds an IOValueIterator over the resource name into a ThreadNameStatisticCreator, which
 * fills an empty statistic in place. The reader constructor and write delegate to
 * ValueStatisticImpl's read and write with fixed progress texts. These are the same texts the
 * id-keyed variant shows.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.IOOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadNameStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.io.ThreadNameStatistic;

import java.io.IOException;

public final class ThreadNameStatisticImpl extends
		ValueStatisticImpl<UTF8String, IOOperations> implements
		ThreadNameStatistic {
	protected ThreadNameStatisticImpl(ResourceName name) {
		// The reader constructor and create both start here, so read and write always use the same
		// columns and serializer.
		super(name, new UTF8StringColumn(), new IOOperationsColumnImpl(),
				new IOOperationsSerializer());
	}

	public ThreadNameStatisticImpl(ResourceReader reader, ResourceName name,
			ProgressReporter reporter) throws IOException {
		this(name);
		this.read(reader, I18n
				.___2("Reading the thread statistic ... (<%> %)"), reporter);
	}

	public static ThreadNameStatisticImpl create(ResourceName name,
			ProgressReporter reporter) throws IOException {
		IOValueIterator it = new IOValueIterator(name, reporter,
				I18n.___2("Creating the thread statistic ... (<%> %)"));
		// Starts empty; fillInStatistic adds every value from the iterator under its thread name.
		ThreadNameStatisticImpl result = new ThreadNameStatisticImpl(name);
		new ThreadNameStatisticCreator<IOOperations>().fillInStatistic(result,
				it);
		return result;
	}

	public void write(ResourceWriter writer,ProgressReporter reporter) throws IOException {
		write(writer, I18n.___2("Writing the thread statistic ... (<%> %)"), reporter);
	}

}
