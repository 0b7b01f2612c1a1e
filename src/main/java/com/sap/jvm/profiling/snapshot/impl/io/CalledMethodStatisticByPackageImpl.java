/*
 * Builds, loads and saves a flat method statistic grouped by package, mapping each PackageName to
 * I/O-operation values. The protected constructor sets up a package-name key column, two
 * I/O-operation value columns and the I/O-operation serializer. The reading constructor fills them
 * from a stored resource. create fills a new instance from raw I/O values through
 * CalledMethodStatisticByPackageCreator.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.IOOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.PackageNameColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticByPackageCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.io.CalledMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.io.IOOperations;

import java.io.IOException;

public final class CalledMethodStatisticByPackageImpl extends SelfAndTotalValueStatisticImpl<PackageName, IOOperations> implements CalledMethodStatisticByPackage {

	protected CalledMethodStatisticByPackageImpl(ResourceName resourceName) {
		// The package-name column, like the class-loader column, is built without a session.
		super(resourceName, new PackageNameColumn(), new IOOperationsColumnImpl(), new IOOperationsColumnImpl(), new IOOperationsSerializer());
	}

	public CalledMethodStatisticByPackageImpl(ResourceReader resourceReader, ResourceName resourceName, ProgressReporter reporter) throws IOException {
		// Chains first so the columns exist before the base class reads the stored rows into them.
		this(resourceName);
		super.read(resourceReader, I18n.___2("Reading the method statistic by package ... (<%> %)"), reporter);
	}

	public static CalledMethodStatisticByPackageImpl create(ResourceName resourceName, ProgressReporter reporter) throws IOException {
		// Opens the raw I/O value iterators; the label is what the reporter shows while they are
		// consumed.
		IOValueIterator[] resourceIters = IOValueIterator.getIterators(resourceName, reporter, I18n.___2("Creating the method statistic by package ... (<%> %)"), false);
		CalledMethodStatisticByPackageImpl result = new CalledMethodStatisticByPackageImpl(resourceName);
		CalledMethodStatisticByPackageCreator<IOOperations> creator;
		creator = new CalledMethodStatisticByPackageCreator<IOOperations>();
		// The creator is built without a combiner and fills the result directly from the
		// iterators.
		creator.fillInStatistic(result, resourceIters);
		return result;
	}

	@Override
	public void write(ResourceWriter resourceWriter, ProgressReporter reporter) throws IOException {
		// Delegates to the base statistic write with the package-statistic progress label.
		write(resourceWriter, I18n.___2("Writing the method statistic by package ... (<%> %)"), reporter);
	}
}
