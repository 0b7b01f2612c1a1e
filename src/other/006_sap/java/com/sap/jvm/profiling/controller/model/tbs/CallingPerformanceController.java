/*
 * Defines navigation for calling-side views, mirroring the called contract with fewer routes. T is
 * the concrete view, so filterByMethod, addFilterInliner and removeInlining return the caller's
 * own controller type. Several methods declare only ResourceController as their result, so callers
 * need a cast or instanceof check to reach a narrower type.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public interface CallingPerformanceController<T extends ResourceController> extends PerformanceController<T> {
	
	CallingMethodTreeController getSelectedCallingMethodTree(IncludeType includeType) throws IOException;
	
	/**
	 * Typed only as ResourceController, unlike the thread-name variant below, which returns
	 * CallingThreadNameStatisticController.
	 */
	ResourceController getSelectedCallingThreadIdStatistic(IncludeType includeType) throws IOException;
	
	CallingThreadNameStatisticController getSelectedCallingThreadNameStatistic(IncludeType includeType) throws IOException;
	
	ResourceController getSelectedCallingThreadAnnotationStatistic(int slot, IncludeType includeType) throws IOException;
	
	/**
	 * Called-side views are reachable here too, giving a route from the caller perspective back to
	 * the callee one.
	 */
	CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType includeType) throws IOException;
	
	CalledMethodTreeController getSelectedCalledMethodTree(IncludeType includeType) throws IOException;	
	
	CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType includeType) throws IOException;
		
	CallingMethodStatisticController asCallingMethodStatistic() throws IOException;
	
	ResourceController asCallingMethodStatisticByClass() throws IOException;
	
	ResourceController asCallingMethodStatisticByClassLoader() throws IOException;
	
	ResourceController asCallingMethodStatisticByPackage() throws IOException;
	
	ResourceController asCallingMethodStatisticByPackageTree() throws IOException;
	
	ResourceController asThreadIdStatistic() throws IOException;
	
	/**
	 * Unlike the asThreadNameStatistic in CalledPerformanceController, this returns the Calling
	 * thread-name controller.
	 */
	CallingThreadNameStatisticController asThreadNameStatistic() throws IOException;
	
	T filterByMethod(MethodFilter[] method) throws IOException;
	
	T addFilterInliner(MethodFilter[] ignoredMethod) throws IOException;
	
	T removeInlining() throws IOException;
	
	CompiledVsInterpretedController getCompiledVsInterpretedController(boolean aggregate) throws IOException;
	
	DetailedCompiledVsInterpretedController getDetailedCompiledVsInterpretedController(boolean aggregate) throws IOException;
	
	void createSnapshot(IncludeType inIncludeType, ProgressReporter reporter) throws IOException;
	
}
