/*
 * A statistic keyed by MethodInvocationId. Each entry holds a self and a total BytesAndObjects
 * value plus an InvocationDist value. It is either read back from a resource or built by
 * MethodInvocationStatisticCreator from a single event iterator over the allocation data, not from
 * the array of iterators the other statistics use.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.MethodInvocationStatistic;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfTotalAndOtherValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.BytesAndObjectsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.InvocationDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.MethodInvocationIdColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.MethodInvocationStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.InvocationDistSerializer;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.MethodInvocationId;

import java.io.IOException;

public class MethodInvocationStatisticImpl
		extends
		SelfTotalAndOtherValueStatisticImpl<MethodInvocationId, BytesAndObjects, InvocationDist>
		implements MethodInvocationStatistic {

	/**
	 * Column and serializer order: key column, two bytes-and-objects columns with their
	 * serializer, then the InvocationDist column with its serializer.
	 */
	protected MethodInvocationStatisticImpl(ResourceName name) {
		super(name, new MethodInvocationIdColumn(),
				new BytesAndObjectsColumnImpl(),
				new BytesAndObjectsColumnImpl(),
				new BytesAndObjectsSerializer(),
				new InvocationDistColumnImpl(),
				new InvocationDistSerializer());
	}

	/**
	 * Read and write each report progress through a message whose placeholders are filled while
	 * they run.
	 */
	public MethodInvocationStatisticImpl(ResourceReader reader,
			ResourceName name, ProgressReporter reporter) throws IOException {
		this(name);
		this.read(reader, I18n._s("Reading the method invocation statistic ... (<%> %)"), reporter);
	}

	public static MethodInvocationStatisticImpl create(ResourceName name,
			ProgressReporter reporter) throws IOException {
		// Only one event iterator is obtained here, so the statistic is built in a single
		// sequential scan.
		AllocationValueIterator it = AllocationValueIterator
				.getEventIterator(name, reporter, I18n._s("Creating the method invocation statistic ... (<%> %)"));
		final MethodInvocationStatisticImpl result = new MethodInvocationStatisticImpl(
				name);
		new MethodInvocationStatisticCreator<AllocationValueIterator>()
				.fillInStatistic(result, it);
		return result;
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
		this.write(writer, I18n._s("Writing the method invocation statistic ... (<%> %)"), reporter);
	}

}
