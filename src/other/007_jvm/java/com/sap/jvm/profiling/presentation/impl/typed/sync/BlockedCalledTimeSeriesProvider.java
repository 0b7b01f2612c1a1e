/*
 * Builds a chart of blocked synchronization over time from a series collection found next to this
 * provider's resource. All setup runs in the constructor: it selects the current collection, adds
 * one group and one area, adds two lines (block count and blocked time), then adds the general
 * series. The class overrides only getCollectionName, which supplies the collection address.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.graph.ProfilingColors;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBlockedEvents;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

/**
 * Presents the number of blocked events and the corresponding blocked time over time.
 * 
 */
public final class BlockedCalledTimeSeriesProvider extends TypedTimeSeriesProvider {

    /**
     * @param resourceName
     *            resource name
     */
    public BlockedCalledTimeSeriesProvider(final ResourceName resourceName) {
        super(resourceName, I18n._t(I18n.TextType.XTBS, "Blocked Rates"), "views/graph.gif", "sync/blocked");
        Color syncColor = Color.darker(ProfilingColors.SYNCHRONIZATION_COLOR);
        String ALLOCATION_COLOR_STR = ProfilingColors.ALLOCATION_LIGHT_COLOR.getString();
        // getCollectionName is an override called while the constructor is still running. This
        // works because it reads only getResourceName, which the super call has already set up,
        // and because the class is final, so no subclass can replace it.
        this.setCurrent(this.getCollectionName(), 2);
        this.addGroup("sync", I18n.___2("Blocked Synchronization Rates"));
        this.addArea(
            I18n._t(I18n.TextType.XTBS, "Blocked Synchronization"),
            "sync/blocked",
            I18n.___2("Shows the number of block events and the corresponding blocked time"));
        // Both lines pass the same two following arguments, 0 and 1. The count line uses
        // NrOfBlockedEvents entries in a darker synchronization color, while the time line uses
        // ElapsedTime entries in the light allocation color.
        this.addLine(0, 0, 1, I18n.___2("Block Count"), syncColor.getString(), NrOfBlockedEvents.class);
        this.addLine(1, 0, 1, I18n.___2("Blocked Time"), ALLOCATION_COLOR_STR, ElapsedTime.class);
        this.addGeneralTimeSeries();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResourceName getCollectionName() {
        // The collection sits beside this provider's resource: its last name element is replaced
        // by the element that creates the blocked-called series collection.
        return this.getResourceName().stripLastElement().addElement(
            new Elements.CreateBlockedCalledTimeSeriesCollection());
    }
}
