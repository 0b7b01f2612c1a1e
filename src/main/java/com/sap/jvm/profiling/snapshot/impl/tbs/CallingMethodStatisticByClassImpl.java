package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClassColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticByClassCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.tbs.CallingMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

/**
 * Statistic of TimeAndDist values keyed by class, stored as one key column and two TimeAndDist
 * value columns.
 */
public class CallingMethodStatisticByClassImpl extends SelfAndTotalValueStatisticImpl<ClassObject, TimeAndDist> implements CallingMethodStatisticByClass {
	
	/**
	 * Protected method called from features.
	 * 
	 * @param name Resource name.
	 */
	protected CallingMethodStatisticByClassImpl(ResourceName name) {
		// The class column needs the session of the resource name; both value columns share one
		// TimeAndDist serializer.
		super(name, new ClassColumn(name.getSession()), new TimeAndDistColumnImpl(), new TimeAndDistColumnImpl(), new TimeAndDistSerializer());
	}
	
	/**
	 * Constructor called from the snapshot reader.
	 * 
	 * @param reader Resource reader.
	 * @param name Resource name.
	 * @param reporter Reports the progress of the iterator.
	 * @throws IOException Thrown if there is a problem reading the temporary resources.
	 */
	public CallingMethodStatisticByClassImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
		// The columns must be set up by this(name) before read can fill them.
		this(name);
		read(reader, I18n.___2("Reading the method statistic by class ... (<%> %)"), reporter);		
	}
	
	/**
	 * Create a statistic from the given iterator.
	 * 
	 * @param name
	 * @param reporter Reports the progress of the iterator.
	 * @return A method statistic.
	 * @throws IOException Thrown if there is a problem creating the temporally resources.
	 */
	public static CallingMethodStatisticByClassImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
		// The message is handed to the reporter, which shows progress while the iterators are
		// consumed.
		PerformanceValueIterator[] its = PerformanceValueIterator.getIterators(name, reporter, I18n.___2("Creating the method statistic by class ... (<%> %)"), false);
		CallingMethodStatisticByClassImpl result = new CallingMethodStatisticByClassImpl(name);
		// The result stays empty until the creator has consumed all iterators.
		new CallingMethodStatisticByClassCreator<TimeAndDist>().fillInStatistic(result, its);
		return result;
	}
	
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		write(writer, I18n.___2("Writing the method statistic by class ... (<%> %)"), reporter);
	}
			
}
