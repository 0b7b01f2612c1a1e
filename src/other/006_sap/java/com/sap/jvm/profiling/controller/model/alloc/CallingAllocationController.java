/*
 * Operations shared by calling-side allocation views, with T the concrete view type. getSelected
 * methods derive further views from the current view under an IncludeType, as methods re-present
 * the same data, and filter methods return a narrowed view of type T so filters can be chained.
 * Every operation may throw IOException.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public interface CallingAllocationController<T extends ResourceController> extends
		AllocationController<T> {

	CallingClassStatisticController getSelectedCallingClassStatistic(IncludeType includeType) throws IOException;

	ArrayLengthHistogramController getCallingArrayLengthHistogram() throws IOException;

	/**
	 * Several calling-side getters return only ResourceController, so callers need a cast to reach
	 * a more specific view type.
	 */
	ResourceController getSelectedCallingArrayLengthStatistic(
			IncludeType includeType) throws IOException;

	ResourceController getSelectedCallingThreadIdStatistic(IncludeType includeType) throws IOException;

	CallingThreadNameStatisticController getSelectedCallingThreadNameStatistic(
			IncludeType includeType) throws IOException;
	
	ResourceController getSelectedCallingThreadAnnotationStatistic(final int slot, IncludeType includeType) throws IOException;

	/**
	 * Drill-downs to called-side method views are also offered from the calling side.
	 */
	CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType includeType) throws IOException;

	CalledMethodTreeController getSelectedCalledMethodTree(IncludeType includeType) throws IOException;

	CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType includeType) throws IOException;

	CallingMethodTreeController getSelectedCallingMethodTree(IncludeType includeType) throws IOException;

	CallingMethodStatisticController asCallingMethodStatistic() throws IOException;

	ResourceController asCallingMethodStatisticByClass() throws IOException;

	ResourceController asCallingMethodStatisticByClassLoader() throws IOException;

	ResourceController asCallingMethodStatisticByPackage() throws IOException;
	
	ResourceController asCallingMethodStatisticByPackageTree() throws IOException;

	ResourceController asThreadIdStatistic() throws IOException;

	CallingThreadNameStatisticController asThreadNameStatistic() throws IOException;
	
	/**
	 * Returns the same controller type as the receiver, so filters and drill-downs can be applied
	 * again.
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
