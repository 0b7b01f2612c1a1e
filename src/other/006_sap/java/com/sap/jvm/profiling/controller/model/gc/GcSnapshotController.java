/*
 * Controller for one GcSnapshot that opens views on its garbage collection data: a value
 * statistic, two reports, event statistics and time series. Each getter may throw IOException.
 * Event statistics come preset for reference handling or generational events, or are built from
 * chosen event types and columns.
 */
package com.sap.jvm.profiling.controller.model.gc;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesSelection;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;

import java.io.IOException;
import java.util.List;
import java.util.Set;

public interface GcSnapshotController extends SnapshotController<GcSnapshot> {

    GcValueStatisticController getGcStatisticController() throws IOException;
    GcReportController getGcReportController() throws IOException;
    GcReportController getGcConfigurationReportController() throws IOException;
    GcEventValueStatisticController getRefHandlingEventStatisticController() throws IOException;
    GcEventValueStatisticController getGenerationalGcEventStatisticController() throws IOException;
    /**
     * Builds an event statistic limited to the given set of event types, showing the columns named
     * in the list.
     */
    GcEventValueStatisticController getCustomGCEventValueStatisticController(Set<GcEventType> selectedGcEventTypes, List<String> determineColumnsToShow) throws IOException;
    GcTimeSeriesController getTimeSeriesController() throws IOException;
    /**
     * Overload that shapes the time series by the passed selection instead of using the
     * no-argument default.
     */
    GcTimeSeriesController getTimeSeriesController(GcTimeSeriesSelection gcTimeSeriesSelection) throws IOException;

}
