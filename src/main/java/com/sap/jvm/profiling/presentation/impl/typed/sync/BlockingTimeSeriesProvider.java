/*
 * Builds a time-series graph of blocking rates with one area holding two lines: blocking events
 * per second and blocking time per second. Its data comes from a collection whose name is derived
 * from the provider's own resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.graph.ProfilingColors;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTimePerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBlockedEventsPerSecond;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

/**
 * Time series provider for blocking synchronization time series.
 * 
 */
public final class BlockingTimeSeriesProvider extends TypedTimeSeriesProvider {

    public BlockingTimeSeriesProvider(ResourceName coordinate) {
        super(coordinate, I18n._t(I18n.TextType.XTBS, "Blocking Rates"), "views/graph.gif", "sync/blocking");
        
        Color nrOfBlockEventsColor = Color.darker(ProfilingColors.SYNCHRONIZATION_COLOR);
        Color blockedTimeColor = ProfilingColors.ALLOCATION_COLOR;
        // getCollectionName reads getResourceName, so this call has to follow the super
        // constructor that receives the coordinate.
        setCurrent(getCollectionName(), 2);
        
        // Create the areas
        addGroup("sync", I18n.___2("Blocking Synchronization Rates"));
        addArea(I18n._t(I18n.TextType.XTBS, "Blocking Synchronization"),
                "sync/blocking",
                I18n.___2("Shows the number of blocking events and the corresponding blocking time"));
        // The two lines differ only in their first argument, label, color and entry type, so both
        // belong to the area added just above.
        addLine(0, 0, 1, I18n.___2("Blocking Events per second"), nrOfBlockEventsColor.getString(), NrOfBlockedEventsPerSecond.class);
        addLine(1, 0, 1, I18n.___2("Blocking Time per second"), blockedTimeColor.getString(), ElapsedTimePerSecond.class);

        // Add the last parts
        addGeneralTimeSeries();
    }

    @Override
    protected ResourceName getCollectionName() {
        // The collection's name is the provider's name with its last element replaced by the
        // element that creates the blocking time series.
        return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingTimeSeriesCollection());
    }

}
