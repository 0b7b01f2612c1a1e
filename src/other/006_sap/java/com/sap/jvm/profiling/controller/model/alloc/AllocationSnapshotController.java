/*
 * Entry point into one allocation snapshot: each method returns a differently shaped controller
 * over the same snapshot (method trees, class, thread and parameter statistics, a time series).
 * Each may throw IOException while the view is built.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public interface AllocationSnapshotController extends SnapshotController<AllocationSnapshot> {
	CalledMethodTreeController getCalledMethodTreeController() throws IOException;
	
	ClassStatisticController getClassStatisticController() throws IOException;

	CalledMethodStatisticController getCalledMethodStatisticController() throws IOException;
	
	/**
	 * The MethodFilter array selects which methods the filter statistic and filter tree group by.
	 */
	CalledFilterStatisticController getCalledFilterStatisticController(final MethodFilter[] filter) throws IOException;

	CalledFilterTreeController		getCalledFilterTreeController(final MethodFilter[] filter) throws IOException;
	
	ThreadIdStatisticController getThreadIdStatisticController() throws IOException;
	
	ThreadNameStatisticController getThreadNameStatisticController() throws IOException;
	
	/**
	 * slot chooses which thread annotation the statistic is built over.
	 */
	ThreadAnnotationStatisticController getThreadAnnotationStatisticController(final int slot) throws IOException;
	
	MethodParameterStatisticController getMethodParameterStatisticController() throws IOException;
	
	CallingMethodTreeController getCallingMethodTreeController() throws IOException;
	
	TimeSeriesController getTimeSeriesController() throws IOException;

}
