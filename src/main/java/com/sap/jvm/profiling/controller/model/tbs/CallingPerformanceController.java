/*
 * Counterpart of CalledPerformanceController for the Calling-family controllers, with the same
 * roles for T and R: filterByMethod, addFilterInliner and removeInlining return R, the
 * controller's own type. It shares several signatures with CalledPerformanceController, such as
 * getSelectedCalledMethodTree and createSnapshot. Because of this, a Calling controller can hand
 * out Called views and the reverse.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public interface CallingPerformanceController<T extends TypedModel, R extends ResourceController<T>> extends PerformanceController<T, R> {

	CallingMethodTreeController getSelectedCallingMethodTree(IncludeType includeType) throws IOException;
	
	/**
	 * Several getters here return ResourceController<?> instead of a specific controller type, so
	 * callers get only ResourceController's operations unless they cast to a concrete controller.
	 */
	ResourceController<?> getSelectedCallingThreadIdStatistic(IncludeType includeType) throws IOException;
	
	CallingThreadNameStatisticController getSelectedCallingThreadNameStatistic(IncludeType includeType) throws IOException;
	
	ResourceController<?> getSelectedCallingThreadAnnotationStatistic(int slot, IncludeType includeType) throws IOException;
	
	CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType includeType) throws IOException;
	
	CalledMethodTreeController getSelectedCalledMethodTree(IncludeType includeType) throws IOException;
	
	CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType includeType) throws IOException;
	
	CallingMethodStatisticController asCallingMethodStatistic() throws IOException;
	
	ResourceController<?> asCallingMethodStatisticByClass() throws IOException;
	
	ResourceController<?> asCallingMethodStatisticByClassLoader() throws IOException;
	
	ResourceController<?> asCallingMethodStatisticByPackage() throws IOException;
	
	ResourceController<?> asCallingMethodStatisticByPackageTree() throws IOException;
	
	ResourceController<?> asThreadIdStatistic() throws IOException;
	
	CallingThreadNameStatisticController asThreadNameStatistic() throws IOException;
	
	R filterByMethod(MethodFilter[] filters) throws IOException;
	
	R addFilterInliner(MethodFilter[] filters) throws IOException;
	
	R removeInlining() throws IOException;
	
	CompiledVsInterpretedController getCompiledVsInterpretedController(boolean threadLevel) throws IOException;
	
	DetailedCompiledVsInterpretedController getDetailedCompiledVsInterpretedController(boolean includeAnnotationStatistic) throws IOException;
	
	/**
	 * Same signature as in CalledPerformanceController; it returns nothing and signals failure
	 * only through IOException.
	 */
	void createSnapshot(IncludeType includeType, ProgressReporter progress) throws IOException;
	
}
