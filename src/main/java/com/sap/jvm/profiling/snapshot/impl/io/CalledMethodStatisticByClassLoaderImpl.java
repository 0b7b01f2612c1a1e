/*
 * Builds, loads and saves a method statistic grouped by class loader, mapping each
 * ClassLoaderObject to I/O-operation values. The protected constructor sets up a class-loader key
 * column, two I/O-operation value columns and the I/O-operation serializer. The reading
 * constructor then fills them from a stored resource. create fills a new instance from raw I/O
 * values with CalledMethodStatisticByClassLoaderCreator, and write saves it with its own progress
 * label.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClassLoaderColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.IOOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticByClassLoaderCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.io.CalledMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.io.IOOperations;

import java.io.IOException;

public final class CalledMethodStatisticByClassLoaderImpl extends SelfAndTotalValueStatisticImpl<ClassLoaderObject, IOOperations> implements CalledMethodStatisticByClassLoader {
	
	protected CalledMethodStatisticByClassLoaderImpl(ResourceName resourceName) {
		// Unlike the class and method columns, the class-loader column is constructed without the
		// resource name's session.
		super(resourceName, new ClassLoaderColumn(), new IOOperationsColumnImpl(), new IOOperationsColumnImpl(), new IOOperationsSerializer());
	}

	public CalledMethodStatisticByClassLoaderImpl(ResourceReader resourceReader, ResourceName resourceName, ProgressReporter reporter) throws IOException {
		// Chains first so the columns and serializer are ready before the base class reads into
		// them.
		this(resourceName);
		super.read(resourceReader, I18n.___2("Reading the method statistic by class loader ... (<%> %)"), reporter);
	}
	
	public static CalledMethodStatisticByClassLoaderImpl create(ResourceName resourceName, ProgressReporter reporter) throws IOException {
		// Opens the raw I/O value iterators for this resource, reporting progress under the
		// class-loader creation label.
		IOValueIterator[] resourceIters = IOValueIterator.getIterators(resourceName, reporter, I18n.___2("Creating the method statistic by class loader... (<%> %)"), false);
		CalledMethodStatisticByClassLoaderImpl result = new CalledMethodStatisticByClassLoaderImpl(resourceName);
		CalledMethodStatisticByClassLoaderCreator<IOOperations> creator;
		creator = new CalledMethodStatisticByClassLoaderCreator<IOOperations>();
		// The creator takes no combiner; it fills the result straight from the iterators.
		creator.fillInStatistic(result, resourceIters);
		return result;
	}
	
	@Override
	public void write(ResourceWriter resourceWriter, ProgressReporter reporter) throws IOException {
		write(resourceWriter, I18n.___2("Writing the method statistic by class loader ... (<%> %)"), reporter);
	}
}
