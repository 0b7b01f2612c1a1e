package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/*
 * Return controller for allocations call relation
 */
public interface CallingAllocationController<T extends TypedModel, R extends ResourceController<T>>
		extends AllocationController<T, R> {
	
	// ////////////////////////////////////////////////////////////////////////////
	// statistics
	
	/**
	 * @return Calling Class Statistic windows' controller
	 */
	CallingClassStatisticController getSelectedCallingClassStatistic(
			IncludeType includeType) throws IOException;

	/*
	 * Return Calling Array Length Histogram windows' controller
	 */
	ArrayLengthHistogramController getCallingArrayLengthHistogram()
			throws IOException;
	
	/**
	 * @return calling array length statistic controller for selected array length
	 * @throws IOException
	 */
	ResourceController<?> getSelectedCallingArrayLengthStatistic(
			IncludeType includeType) throws IOException;

	/**
	 * @return calling thread id statistic controller for selected thread id
	 * @throws IOException
	 */
	ResourceController<?> getSelectedCallingThreadIdStatistic(
			IncludeType includeType) throws IOException;

	/**
	 * @return calling thread name statistic controller for selected thread name
	 * @throws IOException
	 */
	CallingThreadNameStatisticController getSelectedCallingThreadNameStatistic(
			IncludeType includeType) throws IOException;

	/**
	 * @return calling thread annotation statistic controller for selected thread annotation
	 */
	ResourceController<?> getSelectedCallingThreadAnnotationStatistic(
			int slot, IncludeType includeType) throws IOException;

	/**
	 * @return Called methods statistic controller
	 */
	CalledMethodStatisticController getSelectedCalledMethodStatistic(
			IncludeType includeType) throws IOException;

	/**
	 * @return Called methods tree controller
	 */
	CalledMethodTreeController getSelectedCalledMethodTree(
			IncludeType includeType) throws IOException;

	/**
	 * @return Calling methods statistic controller
	 */
	CallingMethodStatisticController getSelectedCallingMethodStatistic(
			IncludeType includeType) throws IOException;

	/**
	 * @return Calling methods tree controller
	 */
	CallingMethodTreeController getSelectedCallingMethodTree(
			IncludeType includeType) throws IOException;
	
	/**
	 * @return calling methods statistic windows' controller
	 */
	CallingMethodStatisticController asCallingMethodStatistic()
			throws IOException;

	/*
	 * Return calling methods statistic by class windows' controller
	 */
	ResourceController<?> asCallingMethodStatisticByClass()
			throws IOException;

	/*
	 * Return calling methods statistic by class loader windows' controller
	 */
	ResourceController<?> asCallingMethodStatisticByClassLoader()
			throws IOException;

	/*
	 * Return calling methods statistic by package windows' controller
	 */
	ResourceController<?> asCallingMethodStatisticByPackage()
			throws IOException;

	/*
	 * Return calling methods statistic by package tree windows' controller
	 */
	ResourceController<?> asCallingMethodStatisticByPackageTree()
			throws IOException;

	/**
	 * @return Thread ID windows' controller
	 */
	ResourceController<?> asThreadIdStatistic()
			throws IOException;

	/**
	 * @return Thread or Thread Name windows' controller
	 */
	CallingThreadNameStatisticController asThreadNameStatistic()
			throws IOException;

	// ////////////////////////////////////////////////////////////////////////////
	// filters
	
	/**
	 * @return allocation view filtered by allocated class
	 */
	R filterByAllocatedClass(ClassFilter[] classFilter)
			throws IOException;

	/**
	 * @return allocation view filtered by methodFilter
	 */
	R filterByMethod(MethodFilter[] methodFilters)
			throws IOException;

	/**
	 * @return allocation view filtered with heap allocations only
	 */
	R filterHeapAllocations()
			throws IOException;
	
	/**
	 * @return allocation view filtered with stack allocations only
	 */
	R filterStackAllocations()
			throws IOException;

	/**
	 * @return allocation view inline specified methods
	 */
	R addFilterInliner(MethodFilter[] methodFilter)
			throws IOException;
	
	/**
	 * @return allocation view remove inlined
	 */
	R removeInlining()
			throws IOException;

	// ////////////////////////////////////////////////////////////////////////////
	// snapshot

	void createSnapshot(IncludeType includeType, ProgressReporter progress)
			throws IOException;
}
