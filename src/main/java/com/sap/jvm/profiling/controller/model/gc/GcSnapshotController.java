package com.sap.jvm.profiling.controller.model.gc;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesSelection;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;

import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * Entry point for every GC view of one snapshot. Each getter may read snapshot data, which is why
 * each declares IOException.
 */
public interface GcSnapshotController extends SnapshotController<GcSnapshot, TypedModel> {
    public GcValueStatisticController getGcStatisticController()
        throws IOException;
    public GcReportController getGcReportController()
        throws IOException;
    public GcReportController getGcConfigurationReportController()
        throws IOException;

    /**
     * The reference handling and generational views share one type, so callers can handle them
     * alike.
     */
    public GcEventValueStatisticController getRefHandlingEventStatisticController()
        throws IOException;
    public GcEventValueStatisticController getGenerationalGcEventStatisticController()
            throws IOException;
    /**
     * Builds the same event table type as the fixed getters above, from caller-chosen event types
     * and names.
     */
    public GcEventValueStatisticController getCustomGCEventValueStatisticController( Set<GcEventType> parent, List<String> name )
        throws IOException;

    /**
     * This function retrieves a new GC Time Series Controller for all GCs found.
     */
    public GcTimeSeriesController getTimeSeriesController()
        throws IOException;

    /**
     * This function retrieves the time series controller including the provided selection
     * @param selection the selection to apply to the time series
     */
    public GcTimeSeriesController getTimeSeriesController(GcTimeSeriesSelection selection )
        throws IOException;
}
