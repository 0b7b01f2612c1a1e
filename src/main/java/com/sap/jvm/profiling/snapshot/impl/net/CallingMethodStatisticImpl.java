/*
 * Holds a flat statistic of network operations per calling method, with a method column bound to
 * the resource's session and two network-operations value columns. Instances come either from
 * reading a stored resource or from create. create fills a fresh statistic from the named
 * resource's network value iterators through a calling-method statistic creator. write saves it
 * with its own progress message.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.MethodColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsSerializer;
import com.sap.jvm.profiling.snapshot.net.CallingMethodStatistic;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;

import java.io.IOException;

public final class CallingMethodStatisticImpl extends SelfAndTotalValueStatisticImpl<MethodObject, NetworkOperations> implements CallingMethodStatistic {
	
	protected CallingMethodStatisticImpl(ResourceName name) {
        // The base takes a key column, then two value columns, then a serializer; each value
        // column gets its own NetworkOperationsColumnImpl instance.
        super(name,
              new MethodColumn(name.getSession()),
              new NetworkOperationsColumnImpl(),
              new NetworkOperationsColumnImpl(),
              new NetworkOperationsSerializer());
	}
	
	public CallingMethodStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
		this(name);
		// This statistic base's read takes the message before the reporter, the reverse of the
		// tree classes' read.
		read(reader, I18n._s("Reading the method statistic ... (<%> %)"), reporter);
	}
	
	public static CallingMethodStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
		final NetworkValueIterator[] its = NetworkValueIterator.getIterators(name, reporter, I18n._s("Creating the method statistic ... (<%> %)"), false);
		CallingMethodStatisticImpl result = new CallingMethodStatisticImpl(name);
		// The creator consumes the whole iterator array, so the statistic is complete when it is
		// returned.
		new CallingMethodStatisticCreator<NetworkOperations>().fillInStatistic(result, its);
		return result;
	}
	
	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		// Saves through the base write with the writing message, message before reporter as in
		// read.
		write(writer, I18n._s("Writing the method statistic ... (<%> %)"), reporter);
	}
}
