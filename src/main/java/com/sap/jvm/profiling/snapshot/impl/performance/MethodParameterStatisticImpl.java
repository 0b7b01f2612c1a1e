/*
 * Keeps a summary of TimeAndDist and InvocationDist values per MptSpecName, loaded either from a
 * stored resource or built from performance events. The protected constructor only wires the key,
 * value and other-value columns into SelfTotalAndOtherValueStatisticImpl. The reading constructor
 * fills that empty shell from a ResourceReader, while create fills it through
 * MethodParameterStatisticCreator from an event iterator. write stores the same data with a
 * progress message.
 */
package com.sap.jvm.profiling.snapshot.impl.performance;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfTotalAndOtherValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.InvocationDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.MptSpecNameColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.MethodParameterStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.InvocationDistSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.performance.MethodParameterStatistic;
import com.sap.jvm.profiling.snapshot.performance.TimeAndDist;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.MptSpecName;

import java.io.IOException;

/** This class implements profiling data summary for each method parameter specification id */
public class MethodParameterStatisticImpl
		extends SelfTotalAndOtherValueStatisticImpl<MptSpecName, TimeAndDist, InvocationDist>
		implements MethodParameterStatistic {

	/**
	 * Apart from the MptSpecName key column, the column and serializer set matches the
	 * invocation-id statistic, so both share one stored layout.
	 */
	protected MethodParameterStatisticImpl(final ResourceName name) {
		super(name, new MptSpecNameColumn(), new TimeAndDistColumnImpl(), new TimeAndDistColumnImpl(),
				new TimeAndDistSerializer(), new InvocationDistColumnImpl(), new InvocationDistSerializer());
	}
	
	/** method parameter statistic resource reading constructor */
	public MethodParameterStatisticImpl(final ResourceReader reader, final ResourceName name,
			final ProgressReporter reporter) throws IOException {
		// Delegating first gives read the columns it fills.
		this(name);
		// The message comes before the reporter in this base read.
		read(reader, I18n.___2("Reading the method parameter statistic ... (<%> %)"), reporter); //$NON-NLS-1$
	}
	
	/** method parameter statistic resource creation factory method */
	public static MethodParameterStatisticImpl create(final ResourceName name, final ProgressReporter reporter)
			throws IOException {
		// The iterator is drawn from the snapshot named by name, and its label is shown through
		// reporter while the creator consumes it.
		final PerformanceValueIterator it = PerformanceValueIterator.getEventIterator(name, reporter,
				I18n.___2("Creating the method parameter statistic ... (<%> %)")); //$NON-NLS-1$
		final MethodParameterStatisticImpl result = new MethodParameterStatisticImpl(name);
		// Every value the statistic holds comes from this single pass over the iterator.
		new MethodParameterStatisticCreator<>().fillInStatistic(result, it);
		return result;
	}

	@Override
	public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
		// Reaches the base's write overload that also takes a message, so this is not a recursive
		// call.
		write(writer, I18n.___2("Writing the method parameter statistic ... (<%> %)"), reporter); //$NON-NLS-1$
	}
	
}
