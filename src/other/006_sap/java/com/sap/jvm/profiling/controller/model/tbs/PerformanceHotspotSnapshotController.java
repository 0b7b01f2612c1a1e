/*
 * Entry points from one PerformanceHotspotSnapshot into its views. Every returned controller
 * extends CalledPerformanceController, so further navigation continues from there. Unlike the
 * getSelected methods, these getters take no IncludeType, and each may throw IOException.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;

import java.io.IOException;

public interface PerformanceHotspotSnapshotController extends SnapshotController<PerformanceHotspotSnapshot>{
	
	CalledMethodStatisticController getCalledMethodStatisticController() throws IOException;
	
	CalledMethodTreeController getCalledMethodTreeController() throws IOException;
	
	/**
	 * The filter array has the same type as the one taken by the filtered getters of
	 * CalledPerformanceController.
	 */
	CalledFilterStatisticController getCalledFilterStatisticController(MethodFilter[] filter) throws IOException;
	
	CalledFilterTreeController getCalledFilterTreeController(MethodFilter[] filter) throws IOException;
	
	ThreadIdStatisticController getThreadIdStatisticController() throws IOException;
	
	ThreadNameStatisticController getThreadNameStatisticController() throws IOException;
	
	/**
	 * The slot chooses which thread-annotation slot the returned statistic covers.
	 */
	ThreadAnnotationStatisticController getThreadAnnotationStatisticController(int slot) throws IOException;
	
	MethodParameterStatisticController getMethodParameterStatisticController() throws IOException;
	
	CompiledVsInterpretedController getCompiledVsInterpretedController() throws IOException;
	
	TimeSeriesController getTimeSeriesController() throws IOException;
}
