/*
 * Keeps a summary of TimeAndDist and InvocationDist values per MethodInvocationId, built either by
 * reading a stored resource or by scanning performance events. The protected constructor sets up
 * an empty statistic with its columns and serializers. The reading constructor then loads it from
 * a ResourceReader, and create fills a fresh instance through MethodInvocationStatisticCreator.
 * write hands the data back to the base class with its own progress message.
 */
package com.sap.jvm.profiling.snapshot.impl.performance;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfTotalAndOtherValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.InvocationDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.MethodInvocationIdColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.MethodInvocationStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.InvocationDistSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.performance.MethodInvocationStatistic;
import com.sap.jvm.profiling.snapshot.performance.TimeAndDist;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.MethodInvocationId;

import java.io.IOException;

/** This class implements profiling data summary for each method invocation id */
public class MethodInvocationStatisticImpl
		extends SelfTotalAndOtherValueStatisticImpl<MethodInvocationId, TimeAndDist, InvocationDist>
		implements MethodInvocationStatistic {

	/**
	 * Arguments are positional: the id key column, two TimeAndDist columns sharing one serializer,
	 * then the InvocationDist column with its serializer.
	 */
	protected MethodInvocationStatisticImpl(final ResourceName name) {
		super(name, new MethodInvocationIdColumn(), new TimeAndDistColumnImpl(), new TimeAndDistColumnImpl(),
				new TimeAndDistSerializer(), new InvocationDistColumnImpl(), new InvocationDistSerializer());
	}
	
	/** method invocation statistic resource reading constructor */
	public MethodInvocationStatisticImpl(final ResourceReader reader, final ResourceName name,
			final ProgressReporter reporter) throws IOException {
		// The columns must exist before read can fill them, so this(name) runs first.
		this(name);
		// The base read takes the message before the reporter, unlike the tree classes'
		// read(reader, reporter, message).
		read(reader, I18n.___2("Reading the method invocation statistic ... (<%> %)"), reporter); //$NON-NLS-1$
	}
	
	/** method invocation statistic resource creation factory method */
	public static MethodInvocationStatisticImpl create(final ResourceName name, final ProgressReporter reporter)
			throws IOException {
		// Walks a single event iterator over the snapshot data named by name, not an array of
		// iterators.
		final PerformanceValueIterator it = PerformanceValueIterator.getEventIterator(name, reporter,
				I18n.___2("Creating the method invocation statistic ... (<%> %)")); //$NON-NLS-1$
		final MethodInvocationStatisticImpl result = new MethodInvocationStatisticImpl(name);
		// The creator adds the iterator's events into the empty result, so the instance returned
		// is already complete.
		new MethodInvocationStatisticCreator<>().fillInStatistic(result, it);
		return result;
	}

	@Override
	public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
		// This calls the base overload that also takes the message, so it does not recurse into
		// itself.
		write(writer, I18n.___2("Writing the method invocation statistic ... (<%> %)"), reporter); //$NON-NLS-1$
	}
	
}
