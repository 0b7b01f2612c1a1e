/*
 * A statistic keyed by MptSpecName. Each entry holds a self and a total BytesAndObjects value plus
 * an InvocationDist value. It is built by MethodParameterStatisticCreator from one event iterator
 * over the allocation data, or read back from a resource in the layout that write produces.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.MethodParameterStatistic;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfTotalAndOtherValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.BytesAndObjectsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.InvocationDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.MptSpecNameColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.MethodParameterStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.InvocationDistSerializer;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.MptSpecName;

import java.io.IOException;

public class MethodParameterStatisticImpl
		extends
		SelfTotalAndOtherValueStatisticImpl<MptSpecName, BytesAndObjects, InvocationDist>
		implements MethodParameterStatistic {

	/**
	 * The columns and serializers have the same layout as the other invocation statistics. Only
	 * the key column, MptSpecNameColumn, differs, and unlike the parameter-value key column it
	 * takes no session.
	 */
	protected MethodParameterStatisticImpl(ResourceName name) {
		super(name, new MptSpecNameColumn(),
				new BytesAndObjectsColumnImpl(),
				new BytesAndObjectsColumnImpl(),
				new BytesAndObjectsSerializer(),
				new InvocationDistColumnImpl(),
				new InvocationDistSerializer());
	}

	/**
	 * Reads the persisted contents, reporting progress through the localized message.
	 */
	public MethodParameterStatisticImpl(ResourceReader reader,
			ResourceName name, ProgressReporter reporter) throws IOException {
		this(name);
		this.read(reader, I18n._s("Reading the method parameter statistic ... (<%> %)"), reporter);
	}

	public static MethodParameterStatisticImpl create(ResourceName name,
			ProgressReporter reporter) throws IOException {
		// A single event iterator is obtained, rather than the array used by the class and method
		// statistics.
		AllocationValueIterator it = AllocationValueIterator
				.getEventIterator(name, reporter, I18n._s("Creating the method parameter statistic ... (<%> %)"));
		final MethodParameterStatisticImpl result = new MethodParameterStatisticImpl(
				name);
		new MethodParameterStatisticCreator<AllocationValueIterator>()
				.fillInStatistic(result, it);
		return result;
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
		this.write(writer, I18n._s("Writing the method parameter statistic ... (<%> %)"), reporter);
	}

}
