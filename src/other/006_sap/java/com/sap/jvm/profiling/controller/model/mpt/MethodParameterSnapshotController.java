/*
 * Declares per-snapshot access to method parameter data. Each getter opens a statistic, thread or
 * time series view of that snapshot and may throw IOException.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;

import java.io.IOException;

public interface MethodParameterSnapshotController extends SnapshotController<MethodParameterSnapshot> {

	public MethodParameterStatisticController getMethodParameterStatisticController() throws IOException;

	public ThreadIdStatisticController getThreadIdStatisticController() throws IOException;

	public ThreadNameStatisticController getThreadNameStatisticController() throws IOException;

	/**
	 * Takes the annotation slot as an int, and the returned controller exposes its slot, key and
	 * description.
	 */
	public ThreadAnnotationStatisticController getThreadAnnotationStatisticController(int slot) throws IOException;

	public TimeSeriesController getTimeSeriesController() throws IOException;
}
