/*
 * A time-series resource controller with the selection-aware GC contract. It can hand out its
 * selection as a GcTimeSeriesSelection and derive another time-series controller from such a
 * selection.
 */
package com.sap.jvm.profiling.controller.model.gc;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;
import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesSelection;

import java.io.IOException;

public interface GcTimeSeriesController extends TimeSeriesResourceController,
        GcControllerWithSelection<GcTimeSeriesController>
{
    public GcTimeSeriesSelection getTimeSeriesSelection(boolean selectedIdsOnly);
    /**
     * Unlike getTimeSeriesSelection, this derivation declares IOException.
     */
    public GcTimeSeriesController getSelectedTimeSeriesController( GcTimeSeriesSelection selector )
        throws IOException;
}
