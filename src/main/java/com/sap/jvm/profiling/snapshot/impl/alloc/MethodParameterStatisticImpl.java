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

/**
 * The statistic which groups the allocations by {@link MptSpecName}.
 */
public class MethodParameterStatisticImpl
		  extends
		  SelfTotalAndOtherValueStatisticImpl<MptSpecName, BytesAndObjects, InvocationDist>
		  implements MethodParameterStatistic {

	/**
	 * Keyed by MptSpecName. The value columns match the other invocation-style statistics: self
	 * and total BytesAndObjects plus an InvocationDist column, each value kind with its own
	 * serializer.
	 */
	protected MethodParameterStatisticImpl(ResourceName name) {
		super(name, new MptSpecNameColumn(), new BytesAndObjectsColumnImpl(),
			  new BytesAndObjectsColumnImpl(), new BytesAndObjectsSerializer(),
			  new InvocationDistColumnImpl(), new InvocationDistSerializer());
	}

	/**
	 * @param reader the source we read from
	 * @param name the name of the statistic
	 * @param reporter for progress reporting
	 * @throws IOException if an IO error occurred
	 */
	public MethodParameterStatisticImpl(ResourceReader reader, ResourceName name,
										ProgressReporter reporter) throws IOException {
		// The empty constructor must run before read so the columns exist.
		this(name);
		read(reader, I18n.___2("Reading the method parameter statistic ... (<%> %)"), reporter);
	}

	/**
	 * @param name the name of the statistic
	 * @param reporter for progress reporting
	 * @return new instance
	 * @throws IOException if an IO error occurred
	 */
       public static MethodParameterStatisticImpl create(ResourceName name, ProgressReporter reporter)
                        throws IOException {
		// Built from one event iterator, not an array of iterators, so all rows come from a single
		// pass.
		AllocationValueIterator it =
			  AllocationValueIterator.getEventIterator(name, reporter,
						I18n.___2("Creating the method parameter statistic ... (<%> %)"));
		MethodParameterStatisticImpl result = new MethodParameterStatisticImpl(name);
		// The statistic is complete before it is returned. An IOException from the iterator
		// propagates instead.
		new MethodParameterStatisticCreator<BytesAndObjects>().fillInStatistic(result, it);
		return result;
	}

	/**
	 * @param writer the target we write to
	 * @param reporter for progress reporting
	 * @throws IOException if an IO error occurred
	 */
	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		// Must stay symmetric with the reading constructor.
		write(writer, I18n.___2("Writing the method parameter statistic ... (<%> %)"), reporter);
	}
}
