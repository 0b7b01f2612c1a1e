/*
 * A statistic keyed by method Parameter. Each entry holds a self and a total BytesAndObjects value
 * plus an InvocationDist value. It is built by ParameterValuesStatisticCreator from one event
 * iterator over the allocation data, or read back from a resource.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.ParameterValuesStatistic;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfTotalAndOtherValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.BytesAndObjectsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.InvocationDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ParameterColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ParameterValuesStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.InvocationDistSerializer;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;

import java.io.IOException;

public class ParameterValuesStatisticImpl
		extends
		SelfTotalAndOtherValueStatisticImpl<Parameter, BytesAndObjects, InvocationDist>
		implements ParameterValuesStatistic {

	/**
	 * The Parameter key column is bound to the resource's session. The remaining columns and
	 * serializers have the same layout as the other invocation statistics.
	 */
	protected ParameterValuesStatisticImpl(ResourceName name) {
		super(name, new ParameterColumn(name.getSession()),
				new BytesAndObjectsColumnImpl(),
				new BytesAndObjectsColumnImpl(),
				new BytesAndObjectsSerializer(),
				new InvocationDistColumnImpl(),
				new InvocationDistSerializer());
	}

	/**
	 * Fills an empty instance from the reader, reporting progress through the message
	 * placeholders.
	 */
	public ParameterValuesStatisticImpl(ResourceReader reader,
			ResourceName name, ProgressReporter reporter) throws IOException {
		this(name);
		this.read(reader, I18n._s("Reading the method parameter value statistic ... (<%> %)"), reporter);
	}

	public static ParameterValuesStatisticImpl create(ResourceName name,
			ProgressReporter reporter) throws IOException {
		// A single event iterator feeds the whole statistic, so creation is one sequential pass
		// over the allocation data.
		AllocationValueIterator it = AllocationValueIterator
				.getEventIterator(name, reporter, I18n._s("Creating the method parameter value statistic ... (<%> %)"));
		final ParameterValuesStatisticImpl result = new ParameterValuesStatisticImpl(
				name);
		new ParameterValuesStatisticCreator<AllocationValueIterator>()
				.fillInStatistic(result, it);
		return result;
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
		// Writes with its own progress message, in the layout the reading constructor expects.
		this.write(writer, I18n._s("Writing the method parameter value statistic ... (<%> %)"), reporter);
	}

}
