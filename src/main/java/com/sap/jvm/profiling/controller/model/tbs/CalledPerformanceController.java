/*
 * Operations shared by the Called-family controllers. T is the model type a controller presents,
 * and R is the controller's own type, so filterByMethod, addFilterInliner and removeInlining hand
 * back a controller of the same kind. Methods named getSelected take an IncludeType and return a
 * controller for another view. Methods named as take no arguments and present the current data as
 * another view. Apart from the two queries inherited from PerformanceController, every method
 * declares IOException.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public interface CalledPerformanceController<T extends TypedModel, R extends ResourceController<T>> extends PerformanceController<T, R> {

	CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType includeType) throws IOException;

	CalledMethodTreeController getSelectedCalledMethodTree(IncludeType includeType) throws IOException;

	CalledThreadIdStatisticController getSelectedCalledThreadIdStatistic(IncludeType includeType) throws IOException;
	
	CalledThreadNameStatisticController getSelectedCalledThreadNameStatistic(IncludeType includeType) throws IOException;
	
	/**
	 * Annotation statistics take a slot ahead of the IncludeType;
	 * getSelectedThreadAnnotationStatistic follows the same pattern.
	 */
	CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(int slot, IncludeType includeType) throws IOException;
	
	/**
	 * Filter-based views take a MethodFilter array together with the IncludeType and return a
	 * dedicated filter controller; filterByMethod instead returns R.
	 */
	CalledFilterStatisticController getSelectedCalledFilterStatistic(MethodFilter[] filters, IncludeType includeType) throws IOException;
	
	CalledFilterTreeController getSelectedCalledFilterTree(MethodFilter[] filters, IncludeType includeType) throws IOException;
	
	CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType includeType) throws IOException;

	CallingMethodTreeController getSelectedCallingMethodTree(IncludeType includeType) throws IOException;	
	
	ThreadIdStatisticController getSelectedThreadIdStatistic(IncludeType includeType) throws IOException;
	
	ThreadNameStatisticController getSelectedThreadNameStatistic(IncludeType includeType) throws IOException;
	
	ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(int slot, IncludeType includeType) throws IOException;
		
	CalledMethodStatisticByClassController asCalledMethodStatisticByClass() throws IOException;

	CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader() throws IOException;
	
	CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage() throws IOException;

	CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree() throws IOException;

	CalledThreadIdStatisticController asCalledThreadIdStatistic() throws IOException;
	
	ThreadNameStatisticController asThreadNameStatistic() throws IOException;
	
	CalledThreadNameStatisticController asCalledThreadNameStatistic() throws IOException;
	
	ThreadIdStatisticController asThreadIdStatistic() throws IOException;
	
	CalledMethodStatisticController asCalledMethodStatistic() throws IOException;

	/**
	 * Returns R rather than a fixed type, so filtering, adding an inliner or removing inlining
	 * keeps the caller on the same kind of controller; for example, a CalledMethodTreeController
	 * stays a CalledMethodTreeController.
	 */
	R filterByMethod(MethodFilter[] filters) throws IOException;

	R addFilterInliner(MethodFilter[] filters) throws IOException;
	
	R removeInlining() throws IOException;
	
	MethodParameterStatisticController getSelectedMethodParameterStatistic(IncludeType includeType) throws IOException;
	
	ParameterValueStatisticController getSelectedParameterValueStatistic(IncludeType includeType) throws IOException;
	
	MethodInvocationStatisticController getSelectedMethodInvocationStatistic(IncludeType includeType) throws IOException;
	
	/**
	 * The boolean picks between two variants of the value-set view; the compiled-vs-interpreted
	 * getters below take a boolean named includeAnnotationStatistic instead.
	 */
	NativeVsNonNativeController getNativeVsNonNativeController(boolean threadLevel) throws IOException;
	
	CompiledVsInterpretedController getCompiledVsInterpretedController(boolean includeAnnotationStatistic) throws IOException;
	
	DetailedCompiledVsInterpretedController getDetailedCompiledVsInterpretedController(boolean includeAnnotationStatistic) throws IOException;
	
	/**
	 * The only void method here; it is driven by the IncludeType, receives a ProgressReporter, and
	 * signals failure only through IOException.
	 */
	void createSnapshot(IncludeType includeType, ProgressReporter progress) throws IOException;
	
	CalledTimeSeriesController getSelectedCalledTimeSeriesController(IncludeType includeType) throws IOException;
	
	TimeSeriesController getSelectedTimeSeriesController(IncludeType includeType) throws IOException;
	
}
