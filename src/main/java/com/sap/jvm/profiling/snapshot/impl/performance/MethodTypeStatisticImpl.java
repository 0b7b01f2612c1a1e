/*
 * Sums TimeAndDist values for each MethodFilter, with the filters taken from the resource name
 * itself. The protected constructor builds an empty ValueStatisticImpl with a filter key column
 * and one TimeAndDist value column. The reading constructor loads it from a ResourceReader. create
 * opens the performance iterators, pulls the filters from the name's last element and lets
 * MethodTypeStatisticCreator sum values into the new instance. write stores it again.
 */
package com.sap.jvm.profiling.snapshot.impl.performance;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.MethodFilterColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.MethodTypeStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.performance.MethodTypeStatistic;
import com.sap.jvm.profiling.snapshot.performance.TimeAndDist;
import com.sap.jvm.profiling.snapshot.performance.elements.CreateMethodTypeStatistic;

import java.io.IOException;

/**
 * This class implements the method type statistic resource from the profiling
 * backend resource snapshot. It allows to get accumulated profiling data for
 * all method defined by a method filter element.
 */
public class MethodTypeStatisticImpl extends ValueStatisticImpl<MethodFilter, TimeAndDist>
		implements MethodTypeStatistic {

	protected MethodTypeStatisticImpl(final ResourceName name) {
		// Only one value column: this statistic has no separate other-value column, unlike the
		// invocation and parameter statistics.
		super(name, new MethodFilterColumn(), new TimeAndDistColumnImpl(), new TimeAndDistSerializer());
	}
	
	/** method type statistic resource reading constructor */
	public MethodTypeStatisticImpl(final ResourceReader reader, final ResourceName name,
			final ProgressReporter reporter) throws IOException {
		// this(name) must come first so read has columns to fill.
		this(name);
		read(reader, I18n.___2("Reading the method type statistic ... (<%> %)"), reporter); //$NON-NLS-1$
	}
	
	/** method type statistic resource creation factory method */
	public static MethodTypeStatisticImpl create(final ResourceName name, final ProgressReporter reporter)
			throws IOException {
		// Uses an array of iterators from getIterators, as the tree classes do, not one event
		// iterator.
		final PerformanceValueIterator[] its = PerformanceValueIterator.getIterators(name, reporter,
				I18n.___2("Creating the method type statistic ... (<%> %)"), false); //$NON-NLS-1$
		// The cast demands that the name's last element is a CreateMethodTypeStatistic; any other
		// element type throws ClassCastException here.
		final CreateMethodTypeStatistic element = (CreateMethodTypeStatistic)name.getLastElement();
		final MethodFilter[] filters = element.getFilters();
		final MethodTypeStatisticImpl result = new MethodTypeStatisticImpl(name);
		// The filters go to the creator, which fills in one entry per filter from all the
		// iterators.
		new MethodTypeStatisticCreator<>(filters).fillInStatistic(result, its);
		return result;
	}
	
	@Override
	public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
		// Delegates to the base overload that takes the message before the reporter.
		write(writer, I18n.___2("Writing the method type statistic ... (<%> %)"), reporter); //$NON-NLS-1$
	}
	
}
