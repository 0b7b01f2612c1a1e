/*
 * Entry point from one allocation snapshot to its views. Each getter opens one controller: called
 * or calling method trees; class, thread and method parameter statistics; filter-based statistics
 * and trees; or a time series. Every getter declares IOException. The controllers it returns offer
 * further selection, regrouping and filtering through CalledAllocationController.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public interface AllocationSnapshotController extends SnapshotController<AllocationSnapshot, TypedModel> {
	CalledMethodTreeController getCalledMethodTreeController() throws IOException;
	ClassStatisticController getClassStatisticController() throws IOException;
	CalledMethodStatisticController getCalledMethodStatisticController() throws IOException;
	/**
	 * The filter-based views take their MethodFilter array up front; the tree variant below takes
	 * the same argument.
	 */
	CalledFilterStatisticController getCalledFilterStatisticController(MethodFilter[] filters) throws IOException;
	CalledFilterTreeController getCalledFilterTreeController(MethodFilter[] filters) throws IOException;
	ThreadIdStatisticController getThreadIdStatisticController() throws IOException;
	ThreadNameStatisticController getThreadNameStatisticController() throws IOException;
	/**
	 * Thread annotation statistics need a slot id. The called variant reports it back through
	 * CalledThreadAnnotationStatisticController.getSlot.
	 */
	ThreadAnnotationStatisticController getThreadAnnotationStatisticController(int slotId) throws IOException;

	MethodParameterStatisticController getMethodParameterStatisticController() throws IOException;
	CallingMethodTreeController getCallingMethodTreeController() throws IOException;
	TimeSeriesController getTimeSeriesController() throws IOException;
}
