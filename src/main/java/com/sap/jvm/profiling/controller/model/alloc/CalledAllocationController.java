/*
 * Shared navigation interface of the allocation views. The table, tree and time series controllers
 * in this package bind R to their own type. The getSelected methods open a related view for the
 * current selection, with IncludeType choosing SELF or TOTAL. The as methods open other statistic
 * views without arguments. The filter and inlining methods return R, so calls chain without casts.
 * createSnapshot takes an IncludeType and a ProgressReporter. Every method declares IOException,
 * except the three boolean queries inherited from AllocationController.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public interface CalledAllocationController<T extends TypedModel, R extends ResourceController<T>> extends AllocationController<T, R> {
	/**
	 * Selected views come in plain and Called pairs, such as getSelectedClassStatistic and
	 * getSelectedCalledClassStatistic. Each takes the IncludeType as its last argument.
	 */
	ClassStatisticController getSelectedClassStatistic(IncludeType includeType) throws IOException;
	ArrayLengthStatisticController getSelectedArrayLengthStatistic(IncludeType includeType) throws IOException;
	
	ThreadIdStatisticController getSelectedThreadIdStatistic(IncludeType includeType) throws IOException;
	ThreadNameStatisticController getSelectedThreadNameStatistic(IncludeType includeType) throws IOException;
	/**
	 * Thread annotation variants take the slot id before the IncludeType, here and in the Called
	 * form below.
	 */
	ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(int slotId, IncludeType includeType) throws IOException;
	
	CalledClassStatisticController getSelectedCalledClassStatistic(IncludeType includeType) throws IOException;
	CalledArrayLengthStatisticController getSelectedCalledArrayLengthStatistic(IncludeType includeType) throws IOException;
	
	CalledThreadIdStatisticController getSelectedCalledThreadIdStatistic(IncludeType includeType) throws IOException;
	CalledThreadNameStatisticController getSelectedCalledThreadNameStatistic(IncludeType includeType) throws IOException;
	CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(int slotId, IncludeType includeType) throws IOException;
	
	CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType includeType) throws IOException;
	CalledMethodTreeController getSelectedCalledMethodTree(IncludeType includeType) throws IOException;
	/**
	 * Opens the JRuby method tree for the current selection; its controller type, like the others,
	 * returns itself from chained calls.
	 */
	CalledJRubyMethodTreeController getSelectedCalledJRubyMethodTree(IncludeType includeType) throws IOException;
	/**
	 * Filter-based selected views take the MethodFilter array before the IncludeType.
	 */
	CalledFilterStatisticController getSelectedCalledFilterStatistic(MethodFilter[] filters, IncludeType includeType) throws IOException;
	CalledFilterTreeController getSelectedCalledFilterTree(MethodFilter[] filters, IncludeType includeType) throws IOException;
	CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType includeType) throws IOException;
	CallingMethodTreeController getSelectedCallingMethodTree(IncludeType includeType) throws IOException;
	MethodParameterStatisticController getSelectedMethodParameterStatistic(IncludeType includeType) throws IOException;
	ParameterValueStatisticController getSelectedParameterValueStatistic(IncludeType includeType) throws IOException;
	MethodInvocationStatisticController getSelectedMethodInvocationStatistic(IncludeType includeType) throws IOException;
	
	/**
	 * Histogram getters take no IncludeType. They return the value-set
	 * ArrayLengthHistogramController, which does not implement this interface, so the chaining
	 * stops there.
	 */
	ArrayLengthHistogramController getArrayLengthHistogram() throws IOException;
	ArrayLengthHistogramController getCalledArrayLengthHistogram() throws IOException;

	/**
	 * Time series selections come in Called and plain forms, like the statistic pairs above.
	 */
	CalledTimeSeriesController getSelectedCalledTimeSeriesController(IncludeType includeType) throws IOException;
	TimeSeriesController getSelectedTimeSeriesController(IncludeType includeType) throws IOException;

	/**
	 * The as methods take no selection, filter or IncludeType. They return method statistics
	 * grouped by method, class, class loader, package or package tree.
	 */
	CalledMethodStatisticController asCalledMethodStatistic() throws IOException;
	CalledMethodStatisticByClassController asCalledMethodStatisticByClass() throws IOException;
	CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader() throws IOException;
	CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage() throws IOException;
	CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree() throws IOException;
	
	/**
	 * Thread id and thread name views are offered in plain and Called forms.
	 */
	ThreadIdStatisticController asThreadIdStatistic() throws IOException;
	
	CalledThreadIdStatisticController asCalledThreadIdStatistic() throws IOException;

	ThreadNameStatisticController asThreadNameStatistic() throws IOException;
	CalledThreadNameStatisticController asCalledThreadNameStatistic() throws IOException;
	
	/**
	 * Returns R, the implementing controller's own type. For example,
	 * filterByMethod(filters).filterHeapAllocations() stays in the same controller type.
	 */
	R filterByAllocatedClass(ClassFilter[] parseClassFilter) throws IOException;
	
	R filterByMethod(MethodFilter[] parseMethodFilterString) throws IOException;
	
	/**
	 * The heap and stack allocation filters take no arguments and also return R.
	 */
	R filterHeapAllocations() throws IOException;
	
	R filterStackAllocations() throws IOException;
	
	/**
	 * Inlining changes return R as well, so they chain with the filters.
	 */
	R addFilterInliner(MethodFilter[] parseMethodFilterString) throws IOException;
	
	R removeInlining() throws IOException;

	/**
	 * Unlike Model.createSnapshot, this one takes an IncludeType and a ProgressReporter and
	 * declares IOException.
	 */
	void createSnapshot(IncludeType includeType, ProgressReporter progressReporter) throws IOException;
}
