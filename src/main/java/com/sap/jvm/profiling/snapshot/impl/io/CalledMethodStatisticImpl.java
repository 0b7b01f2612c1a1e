/*
 * Builds, loads and saves a flat statistic that maps each called MethodObject to I/O-operation
 * values. The protected constructor wires a method column, two I/O-operation value columns and the
 * I/O-operation serializer. The reading constructor fills them from a stored resource. create
 * fills a new instance from raw I/O values through CalledMethodStatisticCreator.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.IOOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.MethodColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.io.CalledMethodStatistic;
import com.sap.jvm.profiling.snapshot.io.IOOperations;

import java.io.IOException;

public final class CalledMethodStatisticImpl extends SelfAndTotalValueStatisticImpl<MethodObject, IOOperations> implements CalledMethodStatistic {

	protected CalledMethodStatisticImpl(ResourceName resourceName) {
		// The method column is given the resource name's session, so the name must carry one when
		// this statistic is built.
		super(resourceName, new MethodColumn(resourceName.getSession()), new IOOperationsColumnImpl(), new IOOperationsColumnImpl(), new IOOperationsSerializer());
	}
	
	public CalledMethodStatisticImpl(ResourceReader resourceReader, ResourceName resourceName, ProgressReporter reporter) throws IOException{
		// Chains first so the columns exist before the base class reads into them.
		this(resourceName);
		super.read(resourceReader, I18n.___2("Reading the method statistic ... (<%> %)"), reporter);
	}

	public static CalledMethodStatisticImpl create(ResourceName resourceName, ProgressReporter reporter) throws IOException {
		// Opens the raw I/O value iterators for this resource under the method-statistic creation
		// label.
		IOValueIterator[] resourceIters = IOValueIterator.getIterators(resourceName, reporter, I18n.___2("Creating the method statistic ... (<%> %)"), false);
		CalledMethodStatisticImpl result = new CalledMethodStatisticImpl(resourceName);
		CalledMethodStatisticCreator<IOOperations> creator;
		creator = new CalledMethodStatisticCreator<IOOperations>();
		// The creator is built without a combiner and fills the result directly from the
		// iterators.
		creator.fillInStatistic(result, resourceIters);
		return result;
	}
	
	@Override
	public void write(ResourceWriter resourceWriter, ProgressReporter reporter) throws IOException {
		write(resourceWriter, I18n.___2("Writing the method statistic ... (<%> %)"), reporter);
	}

}
