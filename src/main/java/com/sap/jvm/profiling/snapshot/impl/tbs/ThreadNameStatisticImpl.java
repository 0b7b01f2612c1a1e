/*
 * Holds timing statistics with UTF8String keys and TimeAndDist values, which are either read from
 * a stored resource or built from performance events by ThreadNameStatisticCreator. Both paths
 * start with the protected constructor, which gives ValueStatisticImpl its columns and serializer.
 * Reading and writing go through the inherited read and write with fixed localized progress texts.
 */
package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadNameStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.tbs.ThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

public class ThreadNameStatisticImpl extends ValueStatisticImpl<UTF8String, TimeAndDist> implements ThreadNameStatistic {

	protected ThreadNameStatisticImpl(ResourceName resourceName) {
		// The columns and serializer match the annotation statistic; only the creator used in
		// create differs.
		super(resourceName, new UTF8StringColumn(), new TimeAndDistColumnImpl(), new TimeAndDistSerializer());
	}

	public ThreadNameStatisticImpl(ResourceReader reader, ResourceName resourceName, ProgressReporter reporter) throws IOException {
		this(resourceName);
		String readText = I18n.___2("Reading the thread statistic ... (<%> %)");
		this.read(reader, readText, reporter);
	}

	public static ThreadNameStatisticImpl create(ResourceName resourceName, ProgressReporter reporter) throws IOException{
		// The progress text matches the one in ThreadIdStatisticImpl; the creator consumes the
		// iterator and fills result.
		PerformanceValueIterator it = PerformanceValueIterator.getEventIterator(resourceName, reporter, I18n.___2("Creating the thread statistic ... (<%> %)"));
		ThreadNameStatisticImpl result = new ThreadNameStatisticImpl(resourceName);
		ThreadNameStatisticCreator<TimeAndDist> creator = new ThreadNameStatisticCreator<TimeAndDist>();
		creator.fillInStatistic(result, it);
		return result;
	}

	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		// The same writing text as the thread id statistic, passed with the reporter to the
		// inherited write.
		String writeText = I18n.___2("Writing the thread statistic ... (<%> %)");
		write(writer, writeText, reporter);
	}

}
