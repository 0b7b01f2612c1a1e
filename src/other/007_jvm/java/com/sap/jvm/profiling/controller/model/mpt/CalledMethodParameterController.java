/*
 * Extends the method parameter operations with navigation from the current selection to related
 * views. These are the other and own parameter statistics, the calling method tree, parameter
 * values, invocation, thread and annotation statistics, and time series. Each factory may throw
 * IOException, and T is the concrete controller type.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.IOException;

public interface CalledMethodParameterController<T extends ResourceController> extends MethodParameterController<T> {

    /**
     * Reports whether the current view has any selected entry.
     */
    boolean isAnySelected();

    MethodParameterStatisticController getSelectedOtherMethodParameterStatistic() throws IOException;

    CallingMethodTreeController getSelectedCallingMethodTree() throws IOException;

    ParameterValuesStatisticController getSelectedParameterValuesStatistic() throws IOException;
    
    MethodParameterStatisticController getSelectedMethodParameterStatistic() throws IOException;

    MethodInvocationStatisticController getSelectedInvocationStatistic() throws IOException;

    ThreadIdStatisticController getSelectedThreadIdStatistic() throws IOException;

    ThreadNameStatisticController getSelectedThreadNameStatistic() throws IOException;

    /**
     * The int slot chooses which thread annotation statistic to build.
     */
    ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(int slot) throws IOException;

    ThreadIdStatisticController asThreadIdStatistic() throws IOException;

    ThreadNameStatisticController asThreadNameStatistic() throws IOException;

    TimeSeriesController getSelectedTimeSeries() throws IOException;

    /**
     * Takes an IncludeType together with a ProgressReporter for the snapshot run.
     */
    void createSnapshot(IncludeType type, ProgressReporter progressReporter) throws IOException;

    boolean hasHeartBeat();

}
