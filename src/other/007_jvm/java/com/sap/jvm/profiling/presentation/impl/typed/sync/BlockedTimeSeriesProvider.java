/*
 * Builds a chart of blocked synchronization over time. The constructor registers one group and one
 * area, then two lines: block count and blocked time, each tied to its own entry type. It then
 * adds the general series. The data comes from a collection resource that sits beside this
 * provider's own resource name.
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
 * The {@link com.sap.jvm.profiling.presentation.typed.TimeSeriesProvider TimeSeriesProvider} for displaying blocking
 * information.
 * 
 */
public final class BlockedTimeSeriesProvider extends TypedTimeSeriesProvider {

    public BlockedTimeSeriesProvider(ResourceName name) {
        super(name, I18n._t(I18n.TextType.XTBS, "Blocked Rates"), "views/graph.gif", "sync/blocked");
        
        // The colors are passed to addLine as strings. The count line uses a darker shade of the
        // synchronization color, and the time line uses a separate light color.
        String sync = Color.darker(ProfilingColors.SYNCHRONIZATION_COLOR).getString();
        String blocked = ProfilingColors.ALLOCATION_LIGHT_COLOR.getString();

        setCurrent(getCollectionName(), 2);
        addGroup("sync", I18n.___2("Blocked Synchronization Rates"));
        addArea(I18n._t(I18n.TextType.XTBS, "Blocked Synchronization"), "sync/blocked",
                I18n.___2("Shows the number of block events and the corresponding blocked time"));
        // Both lines share the second and third arguments, 0 and 1, and differ only in the first
        // argument, the label, the color and the entry type.
        addLine(0, 0, 1, I18n.___2("Block Count"), sync, NrOfBlockedEvents.class);
        addLine(1, 0, 1, I18n.___2("Blocked Time"), blocked, ElapsedTime.class);
        addGeneralTimeSeries();
    }

    @Override
    protected ResourceName getCollectionName() {
        // Replaces the last element of this provider's name with the blocked collection element,
        // so the collection sits under the same parent. The constructor also calls this, after
        // super() has run.
        return getResourceName().stripLastElement().addElement(new Elements.CreateBlockedTimeSeriesCollection());
    }

}
