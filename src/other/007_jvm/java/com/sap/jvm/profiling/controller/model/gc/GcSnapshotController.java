/*
 * A snapshot controller over a GcSnapshot that creates the GC views. These are a value statistic,
 * event statistics for reference handling, generational and custom event sets, and time series
 * with or without a selection; every factory may throw IOException.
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
    GcValueStatisticController getGcValueStatisticController() throws IOException;
    GcEventValueStatisticController getRefHandlingEventValueStatisticController() throws IOException;
    GcEventValueStatisticController getGenerationalGCEventValueStatisticController() throws IOException;
    /**
     * Builds an event statistic for the given set of GcEventType values and the given list of
     * group ids.
     */
    GcEventValueStatisticController getCustomGCEventValueStatisticController(Set<GcEventType> subEvents,
            List<String> groupIds) throws IOException;
    GcTimeSeriesController getTimeSeriesController() throws IOException;
    GcTimeSeriesController getTimeSeriesController(GcTimeSeriesSelection selection) throws IOException;
}
