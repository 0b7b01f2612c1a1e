/*
 * Operations shared by every called-side allocation view, with T the concrete view type.
 * getSelected methods derive another statistic, tree, histogram or time series from the current
 * view, each taking an IncludeType; as methods re-present the same data in another shape; filter
 * methods return a narrowed view of the same type T, so filters can be chained. Every operation
 * may throw IOException.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public interface CalledAllocationController<T extends ResourceController> extends
		AllocationController<T> {

	/**
	 * The getSelected methods without Called return plain views, while the getSelectedCalled
	 * variants below return called-side controllers that themselves support further drill-down.
	 */
	ClassStatisticController getSelectedClassStatistic(IncludeType includeType) throws IOException;

	ArrayLengthStatisticController getSelectedArrayLengthStatistic(IncludeType includeType) throws IOException;

	ThreadIdStatisticController getSelectedThreadIdStatistic(IncludeType includeType) throws IOException;

	ThreadNameStatisticController getSelectedThreadNameStatistic(IncludeType includeType) throws IOException;
	
	/**
	 * slot picks the thread annotation; the IncludeType is applied as in the other getSelected
	 * methods.
	 */
	ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(final int slot, final IncludeType includeType) throws IOException;

	CalledClassStatisticController getSelectedCalledClassStatistic(IncludeType includeType) throws IOException;

	CalledArrayLengthStatisticController getSelectedCalledArrayLengthStatistic(IncludeType includeType) throws IOException;

	CalledThreadIdStatisticController getSelectedCalledThreadIdStatistic(IncludeType includeType) throws IOException;

	CalledThreadNameStatisticController getSelectedCalledThreadNameStatistic(IncludeType includeType) throws IOException;
	
	CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(final int slot, final IncludeType includeType) throws IOException;
	
	CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType includeType) throws IOException;

	CalledMethodTreeController getSelectedCalledMethodTree(IncludeType includeType) throws IOException;

	CalledJRubyMethodTreeController getSelectedCalledJRubyMethodTree(IncludeType includeType) throws IOException;

	/**
	 * The filters decide which methods form the groups of the resulting statistic or tree.
	 */
	CalledFilterStatisticController getSelectedCalledFilterStatistic(final MethodFilter[] filter, final IncludeType includeType) throws IOException;

	CalledFilterTreeController getSelectedCalledFilterTree(final MethodFilter[] filter, final IncludeType includeType) throws IOException;

	
	CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType includeType) throws IOException;

	CallingMethodTreeController getSelectedCallingMethodTree(IncludeType includeType) throws IOException;

	MethodParameterStatisticController getSelectedMethodParameterStatistic(IncludeType includeType) throws IOException;

	ParameterValueStatisticController getSelectedParameterValueStatistic(IncludeType includeType) throws IOException;
	
	MethodInvocationStatisticController getSelectedMethodInvocationStatistic(IncludeType includeType) throws IOException;

	/**
	 * Histogram getters take no IncludeType, unlike the getSelected methods.
	 */
	ArrayLengthHistogramController getArrayLengthHistogram() throws IOException;
	
	ArrayLengthHistogramController getCalledArrayLengthHistogram() throws IOException;
	
	CalledTimeSeriesController getSelectedCalledTimeSeriesController(final IncludeType includeType) throws IOException;
	
	TimeSeriesController getSelectedTimeSeriesController(final IncludeType includeType) throws IOException;
	
	/**
	 * The as methods switch the presentation of the current view without a selection argument.
	 */
	CalledMethodStatisticController asCalledMethodStatistic() throws IOException;
	
	CalledMethodStatisticByClassController asCalledMethodStatisticByClass() throws IOException;

	CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader() throws IOException;
	
	CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage() throws IOException;
	
	CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree() throws IOException;
	
	ThreadIdStatisticController asThreadIdStatistic() throws IOException;
	
	CalledThreadIdStatisticController asCalledThreadIdStatistic() throws IOException;
	
	ThreadNameStatisticController asThreadNameStatistic() throws IOException;
	
	CalledThreadNameStatisticController asCalledThreadNameStatistic() throws IOException;

	/**
	 * Returns the same controller type as the receiver, so the result accepts the same drill-downs
	 * and further filters.
	 */
	T filterByAllocatedClass(ClassFilter[] newClassFilters) throws IOException;

	T filterByMethod(MethodFilter[] newMethodFilters) throws IOException;

	T filterHeapAllocations() throws IOException;

	T filterStackAllocations() throws IOException;

	T addFilterInliner(MethodFilter[] methodFilters) throws IOException;

	T removeInlining() throws IOException;
	
	/**
	 * Stores the current view as a snapshot under the given IncludeType, reporting progress
	 * through the reporter.
	 */
	void createSnapshot(IncludeType includeType, ProgressReporter progressReporter) throws IOException;
}
