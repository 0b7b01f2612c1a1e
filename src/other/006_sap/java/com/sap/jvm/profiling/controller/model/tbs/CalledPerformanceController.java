/*
 * Defines the navigation contract shared by called-side performance views: each view can open
 * other views, switch grouping, or derive a filtered copy of itself. The type parameter T is the
 * concrete view, so filterByMethod, addFilterInliner and removeInlining hand back the same kind of
 * controller the caller started with, while the getSelected and as methods return fixed controller
 * types. Every method declares IOException, so each navigation step must handle that failure.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public interface CalledPerformanceController<T extends ResourceController> extends PerformanceController<T>{
	
	CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType includeType) throws IOException;
	
	CalledMethodTreeController getSelectedCalledMethodTree(IncludeType includeType) throws IOException;
	
	CalledThreadIdStatisticController getSelectedCalledThreadIdStatistic(IncludeType includeType) throws IOException;
	
	CalledThreadNameStatisticController getSelectedCalledThreadNameStatistic(IncludeType includeType) throws IOException;
	
	/**
	 * Takes an annotation slot number as well as the IncludeType; the returned type exposes
	 * getSlot, getKey and getDescription.
	 */
	CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(int slot, IncludeType includeType) throws IOException;
	
	/**
	 * The MethodFilter array chooses the filtered methods; filterByMethod and addFilterInliner
	 * take the same array type.
	 */
	CalledFilterStatisticController getSelectedCalledFilterStatistic(MethodFilter[] filter, IncludeType includeType) throws IOException;
	
	CalledFilterTreeController getSelectedCalledFilterTree(MethodFilter[] filter, IncludeType includeType) throws IOException;
	
	/**
	 * Calling-side views are reachable from here, and CallingPerformanceController offers
	 * getSelectedCalled methods back, so both perspectives link to each other.
	 */
	CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType includeType) throws IOException;
	
	CallingMethodTreeController getSelectedCallingMethodTree(IncludeType includeType) throws IOException;
	
	ThreadIdStatisticController getSelectedThreadIdStatistic(IncludeType includeType) throws IOException;
		
	ThreadNameStatisticController getSelectedThreadNameStatistic(IncludeType includeType)throws IOException;
	
	ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(int slot, IncludeType includeType) throws IOException;
	
	/**
	 * Unlike the getSelected methods, the as methods take no IncludeType or other argument and
	 * each returns its own fixed controller type.
	 */
	CalledMethodStatisticByClassController asCalledMethodStatisticByClass() throws IOException;

	CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader() throws IOException;
	
	CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage() throws IOException;
	
	CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree() throws IOException;
	
	CalledThreadIdStatisticController asCalledThreadIdStatistic() throws IOException;
	
	/**
	 * asThreadNameStatistic and asThreadIdStatistic return the plain thread controllers, while
	 * their asCalled counterparts return the Called-prefixed ones.
	 */
	ThreadNameStatisticController asThreadNameStatistic() throws IOException;
	
	CalledThreadNameStatisticController asCalledThreadNameStatistic() throws IOException;
	
	ThreadIdStatisticController asThreadIdStatistic() throws IOException;
	
	CalledMethodStatisticController asCalledMethodStatistic() throws IOException;
	
	/**
	 * Returns T, the caller's own controller type, so filtering keeps the view kind: a
	 * CalledMethodTreeController yields another CalledMethodTreeController.
	 */
	T filterByMethod(MethodFilter[] method) throws IOException;
	
	/**
	 * Also returns T; removeInlining below takes no arguments and likewise returns the caller's
	 * own controller type.
	 */
	T addFilterInliner(MethodFilter[] ignoredMethod) throws IOException;
	
	T removeInlining() throws IOException;
	
	MethodParameterStatisticController getSelectedMethodParameterStatistic(IncludeType includeType) throws IOException;
	
	ParameterValueStatisticController getSelectedParameterValueStatistic(IncludeType includeType) throws IOException;
	
	MethodInvocationStatisticController getSelectedMethodInvocationStatistic(IncludeType inIncludeType) throws IOException;
	
	/**
	 * The boolean aggregate flag is the only argument of these three value-set views; none of them
	 * takes an IncludeType.
	 */
	NativeVsNonNativeController getNativeVsNonNativeController(boolean aggregate) throws IOException;
	
	CompiledVsInterpretedController getCompiledVsInterpretedController(boolean aggregate) throws IOException;
	
	DetailedCompiledVsInterpretedController getDetailedCompiledVsInterpretedController(boolean aggregate) throws IOException;
	
	/**
	 * Returns nothing; progress is sent to the given ProgressReporter and failure surfaces only as
	 * IOException.
	 */
	void createSnapshot(IncludeType inIncludeType, ProgressReporter reporter) throws IOException;
	
	CalledTimeSeriesController getSelectedCalledTimeSeriesController(IncludeType includeType) throws IOException;
	
	TimeSeriesController getSelectedTimeSeriesController(IncludeType includeType) throws IOException;
}
