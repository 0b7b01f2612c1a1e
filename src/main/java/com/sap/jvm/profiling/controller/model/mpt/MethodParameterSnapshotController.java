/*
 * Per-snapshot entry point for method parameter views: a SnapshotController over
 * MethodParameterSnapshot that returns parameter, thread id, thread name, annotation and
 * time-series controllers, each of which may throw IOException. Only the annotation getter takes
 * an argument, an int slot.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;

import java.io.IOException;

public interface MethodParameterSnapshotController
	extends
		SnapshotController<MethodParameterSnapshot, TypedModel> {

	MethodParameterStatisticController getMethodParameterStatisticController()
			throws IOException;

	ThreadIdStatisticController getThreadIdStatisticController()
			throws IOException;

	ThreadNameStatisticController getThreadNameStatisticController()
			throws IOException;

	ThreadAnnotationStatisticController getThreadAnnotationStatisticController(
			int slot) throws IOException;

	TimeSeriesController getTimeSeriesController()
			throws IOException;

}
