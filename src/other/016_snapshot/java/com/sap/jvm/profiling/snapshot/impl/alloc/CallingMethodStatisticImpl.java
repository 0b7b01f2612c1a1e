/*
 * A per-method allocation statistic holding a self and a total BytesAndObjects value for each
 * method. It is either read back from a serialized resource or built by scanning the allocation
 * value iterators with CallingMethodStatisticCreator. The method column is bound to the resource's
 * session, and two separate bytes-and-objects columns hold the two values.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CallingMethodStatistic;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.BytesAndObjectsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.MethodColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;

import java.io.IOException;

public final class CallingMethodStatisticImpl extends
		SelfAndTotalValueStatisticImpl<MethodObject, BytesAndObjects> implements
		CallingMethodStatistic {
	
	/**
	 * Creates an empty statistic. The reading constructor fills it from a reader, and create fills
	 * it from allocation data.
	 */
	protected CallingMethodStatisticImpl(ResourceName name) {
		super(name, new MethodColumn(name.getSession()), new BytesAndObjectsColumnImpl(), new BytesAndObjectsColumnImpl(), new BytesAndObjectsSerializer());
	}

	public CallingMethodStatisticImpl(ResourceReader reader, ResourceName name,
			ProgressReporter reporter) throws IOException {
		this(name);
		// The message's placeholders are filled with progress while the resource is read.
		read(reader, I18n._s("Reading the method statistic ... (<%> %)"), reporter);
	}
	
	public static CallingMethodStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
		// All iterators returned here are handed together to the creator, which aggregates their
		// values into the result.
		AllocationValueIterator[] its = AllocationValueIterator.getIterators(name, reporter, I18n._s("Creating the method statistic ... (<%> %)"), false);
		final CallingMethodStatisticImpl result = new CallingMethodStatisticImpl(name);
		new CallingMethodStatisticCreator<AllocationValueIterator>().fillInStatistic(result, its);
		return result;
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
		// Delegates to the inherited write that takes a progress message.
		write(writer, I18n._s("Writing the method statistic ... (<%> %)"), reporter);
	}

}
