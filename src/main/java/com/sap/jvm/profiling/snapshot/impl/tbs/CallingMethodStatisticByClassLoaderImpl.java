package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClassLoaderColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticByClassLoaderCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.tbs.CallingMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

/**
 * Statistic of TimeAndDist values keyed by class loader, with one key column and two TimeAndDist
 * value columns.
 */
public class CallingMethodStatisticByClassLoaderImpl extends SelfAndTotalValueStatisticImpl<ClassLoaderObject, TimeAndDist> implements CallingMethodStatisticByClassLoader {
	
	/**
	 * Protected method called from features.
	 * 
	 * @param name Resource name.
	 */
	protected CallingMethodStatisticByClassLoaderImpl(ResourceName name) {
		// Unlike the class column, the class loader column is built without the session of the
		// resource name.
		super(name, new ClassLoaderColumn(), new TimeAndDistColumnImpl(), new TimeAndDistColumnImpl(), new TimeAndDistSerializer());
	}
	
	/**
	 * Constructor called from the snapshot reader.
	 * 
	 * @param reader Resource reader.
	 * @param name Resource name.
	 * @param reporter Reports the progress of the iterator.
	 * @throws IOException Thrown if there is a problem creating the temporally resources.
	 */
	public CallingMethodStatisticByClassLoaderImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
		// The columns are created by this(name) first, so read has somewhere to put the values.
		this(name);
		read(reader, I18n.___2("Reading the method statistic by class loader ... (<%> %)"), reporter);		
	}
	
	/**
	 * Create a statistic from the given iterator.
	 * 
	 * @param name
	 * @param reporter Reports the progress of the iterator.
	 * @return A method statistic.
	 * @throws IOException Thrown if there is a problem creating the temporally resources.
	 */
	public static CallingMethodStatisticByClassLoaderImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
		// The message is handed to the reporter, which shows progress while these iterators are
		// consumed.
		PerformanceValueIterator[] its = PerformanceValueIterator.getIterators(name, reporter, I18n.___2("Creating the method statistic by class loader ... (<%> %)"), false);
		CallingMethodStatisticByClassLoaderImpl result = new CallingMethodStatisticByClassLoaderImpl(name);
		// The statistic holds no rows until the creator has consumed all iterators.
		new CallingMethodStatisticByClassLoaderCreator<TimeAndDist>().fillInStatistic(result, its);
		return result;
	}
	
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		write(writer, I18n.___2("Writing the method statistic by class loader ... (<%> %)"), reporter);
	}
			
}
