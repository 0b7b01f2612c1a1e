/*
 * Builds, loads and saves a method statistic grouped by class, mapping each ClassObject to
 * I/O-operation values. The protected constructor wires a class column, two I/O-operation value
 * columns and the I/O-operation serializer. The reading constructor fills them from a stored
 * resource. create fills a fresh instance from raw I/O values through
 * CalledMethodStatisticByClassCreator, and write stores the result under its own progress label.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClassColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.IOOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticByClassCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.io.CalledMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.io.IOOperations;

import java.io.IOException;

public final class CalledMethodStatisticByClassImpl extends SelfAndTotalValueStatisticImpl<ClassObject, IOOperations> implements CalledMethodStatisticByClass {

	protected CalledMethodStatisticByClassImpl(ResourceName resourceName) {
		// The class column is given the session of the resource name, so the name must carry a
		// session when this statistic is built.
		super(resourceName, new ClassColumn(resourceName.getSession()), new IOOperationsColumnImpl(), new IOOperationsColumnImpl(), new IOOperationsSerializer());
	}
	
	public CalledMethodStatisticByClassImpl(ResourceReader resourceReader, ResourceName resourceName, ProgressReporter reporter) throws IOException{
		// Chaining first guarantees the columns exist before the base class reads the stored rows
		// into them.
		this(resourceName);
		super.read(resourceReader, I18n.___2("Reading the method statistic by class ... (<%> %)"), reporter);
	}
	
	public static CalledMethodStatisticByClassImpl create(ResourceName resourceName, ProgressReporter reporter) throws IOException {
		// Opens the raw I/O value iterators; the label is what the reporter shows while they are
		// consumed.
		IOValueIterator[] resourceIters = IOValueIterator.getIterators(resourceName, reporter, I18n.___2("Creating the method statistic by class ... (<%> %)"), false);
		CalledMethodStatisticByClassImpl result = new CalledMethodStatisticByClassImpl(resourceName);
		CalledMethodStatisticByClassCreator<IOOperations> creator;
		creator = new CalledMethodStatisticByClassCreator<IOOperations>();
		// Unlike the component statistic, no combiner or filters are involved: the creator is
		// built without arguments and fills the result directly.
		creator.fillInStatistic(result, resourceIters);
		return result;
	}
	
	@Override
	public void write(ResourceWriter resourceWriter, ProgressReporter reporter) throws IOException {
		write(resourceWriter, I18n.___2("Writing the method statistic by class ... (<%> %)"), reporter);
	}
	
}
