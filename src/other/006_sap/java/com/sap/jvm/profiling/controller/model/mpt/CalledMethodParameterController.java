/*
 * Declares the called-side contract for method parameter views. It covers a selection check,
 * getters that open a further view for the current selection, whole-view conversions to thread
 * statistics, snapshot creation and a heartbeat check. Every view getter and createSnapshot may
 * throw IOException.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.IOException;

public interface CalledMethodParameterController<T extends ResourceController> extends MethodParameterController<T> {

	public boolean isAnySelected();

	/**
	 * Shares its return type with getSelectedMethodParameterStatistic, yet the two are separate
	 * entry points.
	 */
	public MethodParameterStatisticController getSelectedOtherMethodParameterStatistic() throws IOException;

	public CallingMethodTreeController getSelectedCallingMethodTree() throws IOException;

	public ParameterValueStatisticController getSelectedParameterValueStatistic() throws IOException;

	public MethodParameterStatisticController getSelectedMethodParameterStatistic() throws IOException;

	public MethodInvocationStatisticController getSelectedInvocationStatistic() throws IOException;

	public ThreadIdStatisticController getSelectedThreadIdStatistic() throws IOException;

	public ThreadNameStatisticController getSelectedThreadNameStatistic() throws IOException;

	public ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(int slot) throws IOException;

	/**
	 * Named without Selected, unlike the thread getters above it.
	 */
	public ThreadIdStatisticController asThreadIdStatistic() throws IOException;

	public ThreadNameStatisticController asThreadNameStatistic() throws IOException;

	public TimeSeriesController getSelectedTimeSeries() throws IOException;

	/**
	 * Needs an IncludeType as well as a progress reporter, whereas the calling-side createSnapshot
	 * takes only the reporter.
	 */
	public void createSnapshot(IncludeType includeType, ProgressReporter progressReporter) throws IOException;

	public boolean hasHeartBeat();
}
