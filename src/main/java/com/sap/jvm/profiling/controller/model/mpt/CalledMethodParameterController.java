/*
 * Called-side contract for method parameter views. Beyond reporting row selection, it opens
 * follow-up controllers for the selected row, and each of these methods is declared to throw
 * IOException. The getSelected methods cover the other-parameter, calling-tree, value, parameter,
 * invocation, thread id, thread name, annotation-slot and time-series views. Two further methods
 * return thread id and thread name controllers without the selected prefix.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.IOException;

public interface CalledMethodParameterController<T extends TypedModel, R extends ResourceController<T>>
	extends
		MethodParameterController<T, R> {

	/**
	 * Describes if a row is selected.
	 * 
	 * Example: in CalledMethodStatisticController a method is
	 * selected.
	 */
	boolean isAnySelected();

	MethodParameterStatisticController getSelectedOtherMethodParameterStatistic()
			throws IOException;

	CallingMethodTreeController getSelectedCallingMethodTree()
			throws IOException;

	ParameterValueStatisticController getSelectedParameterValueStatistic()
			throws IOException;

	MethodParameterStatisticController getSelectedMethodParameterStatistic()
			throws IOException;

	MethodInvocationStatisticController getSelectedInvocationStatistic()
			throws IOException;

	ThreadIdStatisticController getSelectedThreadIdStatistic()
			throws IOException;

	ThreadNameStatisticController getSelectedThreadNameStatistic()
			throws IOException;

	/**
	 * Thread annotation
	 */
	ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(
			int slot) throws IOException;

	ThreadIdStatisticController asThreadIdStatistic()
			throws IOException;

	ThreadNameStatisticController asThreadNameStatistic()
			throws IOException;

	TimeSeriesController getSelectedTimeSeries()
			throws IOException;

	/**
	 * Both createSnapshot methods in this package take a ProgressReporter; only this called-side
	 * one also takes an IncludeType.
	 */
	void createSnapshot(IncludeType cit, ProgressReporter progressReporter)
			throws IOException;

	boolean hasHeartBeat();
}
