/*
 * Declares the GC queries that the GC value statistic, event statistic and time series controllers
 * all inherit. These cover GcStatistic lookups by id, the selected, first and last ids, the full
 * and concurrent id lists, the GC type, and snapshot creation with progress reporting.
 */
package com.sap.jvm.profiling.controller.model.gc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesSelection;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.IOException;
import java.util.List;

public interface GcController<T extends ResourceController<?>> {

    GcStatistic[] getSelectedGcsInformation();
    long[] getSelectedGcIds();
    GcStatistic getGcInformation(long gcId);
    GcStatistic[] getGcInformation(long[] gcId);
    long getFirstGcId();
    long getLastGcId();
    List<Long> getFullGcIds();
    List<Long> getConcGcIds();
    GcValueStatisticController getSelectedGcValueStatistic() throws IOException;
    GcTimeSeriesController getSelectedTimeSeriesController() throws IOException;
    /**
     * Works like the no-argument form, but the view is shaped by the given GcTimeSeriesSelection.
     */
    GcTimeSeriesController getSelectedTimeSeriesController(GcTimeSeriesSelection selection) throws IOException;
    GcType getGcType();
    void createSnapshot(ProgressReporter reporter) throws IOException;
}
