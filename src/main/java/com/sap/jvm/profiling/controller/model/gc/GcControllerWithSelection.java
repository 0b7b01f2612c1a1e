/*
 * Extends the GC contract with two accessors. Each builds a controller for the current selection,
 * one for statistics and one for time series, and may throw IOException.
 */
package com.sap.jvm.profiling.controller.model.gc;

import com.sap.jvm.profiling.controller.ResourceController;

import java.io.IOException;

public interface GcControllerWithSelection<T extends ResourceController<?>> extends GcController<T>
{
    public GcValueStatisticController getSelectedGcStatistic() throws IOException;
    public GcTimeSeriesController getSelectedTimeSeriesController()
        throws IOException;
}
