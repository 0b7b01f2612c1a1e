/*
 * Keeps a summary of TimeAndDist and InvocationDist values per Parameter value, loaded from a
 * stored resource or built from performance events. The protected constructor sets up the columns;
 * its key column is bound to the session of the resource name. The reading constructor fills that
 * instance from a ResourceReader, and create fills it through ParameterValuesStatisticCreator from
 * one event iterator. write stores it with its own progress message.
 */
package com.sap.jvm.profiling.snapshot.impl.performance;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfTotalAndOtherValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.InvocationDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ParameterColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ParameterValuesStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.InvocationDistSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.performance.ParameterValuesStatistic;
import com.sap.jvm.profiling.snapshot.performance.TimeAndDist;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;

import java.io.IOException;

/** This class implements profiling data summary for each method parameter value */
public class ParameterValuesStatisticImpl
		extends SelfTotalAndOtherValueStatisticImpl<Parameter, TimeAndDist, InvocationDist>
		implements ParameterValuesStatistic {

	protected ParameterValuesStatisticImpl(final ResourceName name) {
		// ParameterColumn is built from name.getSession(), so the name must carry its session
		// before any reading or creation starts.
		super(name, new ParameterColumn(name.getSession()), new TimeAndDistColumnImpl(), new TimeAndDistColumnImpl(),
							new TimeAndDistSerializer(), new InvocationDistColumnImpl(), new InvocationDistSerializer());
	}
	
	/** method parameter value statistic resource reading constructor */
	public ParameterValuesStatisticImpl(final ResourceReader reader, final ResourceName name,
			final ProgressReporter reporter) throws IOException {
		// Delegating first creates the session-bound column that read then fills.
		this(name);
		// The message is passed before the reporter, matching this base read signature.
		read(reader, I18n.___2("Reading the method parameter value statistic ... (<%> %)"), reporter); //$NON-NLS-1$
	}
	
	/** method parameter value statistic resource creation factory method */
	public static ParameterValuesStatisticImpl create(final ResourceName name, final ProgressReporter reporter)
			throws IOException {
		// A single event iterator feeds every parameter value.
		final PerformanceValueIterator it = PerformanceValueIterator.getEventIterator(name, reporter,
				I18n.___2("Creating the method parameter value statistic ... (<%> %)")); //$NON-NLS-1$
		final ParameterValuesStatisticImpl result = new ParameterValuesStatisticImpl(name);
		// The creator consumes the iterator and fills the new result before it is returned.
		new ParameterValuesStatisticCreator<>().fillInStatistic(result, it);
		return result;
	}

	@Override
	public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
		// This calls the three-argument base write, not this method.
		write(writer, I18n.___2("Writing the method parameter value statistic ... (<%> %)"), reporter); //$NON-NLS-1$
	}
	
}
