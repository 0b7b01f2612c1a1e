package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.PackageNameColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticByPackageCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.tbs.CallingMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

/**
 * Statistic of TimeAndDist values keyed by package name, with one key column and two TimeAndDist
 * value columns.
 */
public class CallingMethodStatisticByPackageImpl extends SelfAndTotalValueStatisticImpl<PackageName, TimeAndDist> implements CallingMethodStatisticByPackage {

	/**
	 * Protected method called from features.
	 * 
	 * @param name Resource name.
	 */
	protected CallingMethodStatisticByPackageImpl(ResourceName name) {
		// The package name column is built without the session, unlike the class and method
		// columns.
		super(name, new PackageNameColumn(), new TimeAndDistColumnImpl(), new TimeAndDistColumnImpl(), new TimeAndDistSerializer());
	}
	
	/**
	 * Constructor called from the snapshot reader.
	 * 
	 * @param reader Resource reader.
	 * @param name Resource name.
	 * @param reporter Reports the progress of the iterator.
	 * @throws IOException Thrown if there is a problem creating the temporally resources.
	 */
	public CallingMethodStatisticByPackageImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
		// this(name) sets up the columns before read fills them from the reader.
		this(name);
		read(reader, I18n.___2("Reading the method statistic by package ... (<%> %)"), reporter);		
	}
	
	/**
	 * Create a statistic from the given iterator.
	 * 
	 * @param name
	 * @param reporter Reports the progress of the iterator.
	 * @return A method statistic.
	 * @throws IOException Thrown if there is a problem creating the temporally resources.
	 */
	public static CallingMethodStatisticByPackageImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
		// The message is passed to the reporter while the iterators are consumed.
		PerformanceValueIterator[] its = PerformanceValueIterator.getIterators(name, reporter, I18n.___2("Creating the method statistic by package ... (<%> %)"), false);
		CallingMethodStatisticByPackageImpl result = new CallingMethodStatisticByPackageImpl(name);
		// The statistic is only filled once the creator has consumed all iterators.
		new CallingMethodStatisticByPackageCreator<TimeAndDist>().fillInStatistic(result, its);
		return result;
	}
	
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		write(writer, I18n.___2("Writing the method statistic by package ... (<%> %)"), reporter);
	}
	
}
