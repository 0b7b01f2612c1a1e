package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.MethodColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.tbs.CallingMethodStatistic;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

/**
 * Statistic of TimeAndDist values keyed by method, with one key column and two TimeAndDist value
 * columns.
 */
public class CallingMethodStatisticImpl extends SelfAndTotalValueStatisticImpl<MethodObject, TimeAndDist> implements CallingMethodStatistic {
	
	/**
	 * Protected method called from features.
	 * 
	 * @param name Resource name.
	 */
	protected CallingMethodStatisticImpl(ResourceName name) {
		// The method column needs the session of the resource name; the value columns share one
		// serializer.
		super(name, new MethodColumn(name.getSession()), new TimeAndDistColumnImpl(), new TimeAndDistColumnImpl(), new TimeAndDistSerializer());
	}

	/**
	 * Constructor called from the snapshot reader.
	 * 
	 * @param reader Resource reader.
	 * @param name Resource name.
	 * @param reporter Reports the progress of the iterator.
	 * @throws IOException Thrown if there is a problem creating the temporally resources.
	 */
	public CallingMethodStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
		// The columns are created by this(name) first so read can fill them.
		this(name);
		read(reader, I18n.___2("Reading the method statistic ... (<%> %)"), reporter);		
	}
	
	/**
	 * Create a statistic from the given iterator.
	 * 
	 * @param name
	 * @param reporter Reports the progress of the iterator.
	 * @return A method statistic.
	 * @throws IOException Thrown if there is a problem creating the temporally resources.
	 */
	public static CallingMethodStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
		// The message is passed to the reporter while the iterators are consumed.
		PerformanceValueIterator[] its = PerformanceValueIterator.getIterators(name, reporter, I18n.___2("Creating the method statistic ... (<%> %)"), false);
		CallingMethodStatisticImpl result = new CallingMethodStatisticImpl(name);
		// The result holds no rows until the creator has consumed all iterators.
		new CallingMethodStatisticCreator<TimeAndDist>().fillInStatistic(result, its);
		return result;
	}
	
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		write(writer, I18n.___2("Writing the method statistic ... (<%> %)"), reporter);
	}

}
