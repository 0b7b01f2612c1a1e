/*
 * Holds timing statistics with ThreadIdAndName keys and TimeAndDist values, which are either read
 * from a stored resource or built from performance events by ThreadIdStatisticCreator. Both paths
 * start with the protected constructor, which hands the columns and serializer to
 * ValueStatisticImpl. Reading and writing use the inherited read and write with fixed localized
 * progress texts.
 */
package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ThreadIdAndNameColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadIdStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.tbs.ThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

public class ThreadIdStatisticImpl extends ValueStatisticImpl<ThreadIdAndName, TimeAndDist> implements ThreadIdStatistic {

	protected ThreadIdStatisticImpl(ResourceName resourceName) {
		// The key column is ThreadIdAndNameColumnImpl; the value column and serializer are the
		// same ones the other TimeAndDist statistics in this package use.
		super(resourceName, new ThreadIdAndNameColumnImpl(), new TimeAndDistColumnImpl(), new TimeAndDistSerializer());
	}

	public ThreadIdStatisticImpl(ResourceReader reader, ResourceName resourceName, ProgressReporter reporter) throws IOException {
		this(resourceName);
		// This is the same text as in ThreadNameStatisticImpl, so both statistics show the same
		// reading message.
		String readText = I18n.___2("Reading the thread statistic ... (<%> %)");
		this.read(reader, readText, reporter);
	}

	public static ThreadIdStatisticImpl create(ResourceName resourceName, ProgressReporter reporter) throws IOException{
		PerformanceValueIterator it = PerformanceValueIterator.getEventIterator(resourceName, reporter, I18n.___2("Creating the thread statistic ... (<%> %)"));
		ThreadIdStatisticImpl result = new ThreadIdStatisticImpl(resourceName);
		ThreadIdStatisticCreator<TimeAndDist> creator = new ThreadIdStatisticCreator<TimeAndDist>();
		// The creator consumes the whole iterator and adds entries to result, which is returned
		// only after that.
		creator.fillInStatistic(result, it);
		return result;
	}

	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		// The text is fixed here; it is not derived from the resource name as in the annotation
		// statistic.
		String writeText = I18n.___2("Writing the thread statistic ... (<%> %)");
		write(writer, writeText, reporter);
	}

}
