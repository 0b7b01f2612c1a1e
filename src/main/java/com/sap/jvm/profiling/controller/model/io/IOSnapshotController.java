/*
 * Per-snapshot entry point for IO views: a SnapshotController over IOSnapshot whose getters each
 * return a typed controller, and each getter may fail with IOException. The file, open-file,
 * method, thread and time-series views take no arguments. The thread annotation view is chosen by
 * an int slot, and the two filter views by an array of MethodFilter.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;

import java.io.IOException;

public interface IOSnapshotController
	extends
		SnapshotController<IOSnapshot, TypedModel> {

	FileStatisticController getFileStatisticController()
			throws IOException;

	OpenFileStatisticController getOpenFileStatisticController()
			throws IOException;

	CalledMethodStatisticController getCalledMethodStatisticController()
			throws IOException;

	CalledMethodTreeController getCalledMethodTreeController()
			throws IOException;

	ThreadIdStatisticController getThreadIdStatisticController()
			throws IOException;

	ThreadNameStatisticController getThreadNameStatisticController()
			throws IOException;

	/*
	 * Thread Annotation
	 */
	ThreadAnnotationStatisticController getThreadAnnotationStatisticController(
			int slot) throws IOException;

	/* MethodFilter */
	CalledFilterStatisticController getCalledFilterStatisticController(
			MethodFilter[] selectedMethodFilters) throws IOException;

	/**
	 * Takes the same MethodFilter array as the statistic variant above but returns a tree
	 * controller instead of a table.
	 */
	CalledFilterTreeController getCalledFilterTreeController(
			MethodFilter[] selectedMethodFilters) throws IOException;

	TimeSeriesController getTimeSeriesController()
			throws IOException;
}
