/*
 * Configures a time-series view of blocked synchronization, reading from a data collection whose
 * name getCollectionName derives from this provider's own resource name. The constructor first
 * passes a title, icon and path to the base class, then calls setCurrent with that collection
 * name. It then declares one group, one area and two lines (blocked events per second and blocked
 * time per second) before adding the general series.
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

public final class BlockedTimeSeriesProvider extends TypedTimeSeriesProvider {
  public BlockedTimeSeriesProvider(final ResourceName resourceName) {
    super(resourceName,
          I18n._t(I18n.TextType.XTBS, "Blocked Rates"),
          "views/graph.gif",
          "sync/blocked");
    // The events line uses a darkened synchronization colour and the time line reuses the
    // allocation colour, so the two series get different colours.
    final String lockColorString = Color.darker(ProfilingColors.SYNCHRONIZATION_COLOR).getString();
    final String allocTimeColorString = ProfilingColors.ALLOCATION_COLOR.getString();

    setCurrent(getCollectionName(), 2);

    addGroup("sync", I18n.___2("Blocked Synchronization Rates"));

    addArea(I18n._t(I18n.TextType.XTBS, "Blocked Synchronization"),
            "sync/blocked",
            I18n.___2("Shows the number of block events and the corresponding blocked time"));

    addLine(0, 0, 1, I18n.___2("Blocked Events per second"), lockColorString, NrOfBlockedEventsPerSecond.class);
    addLine(1, 0, 1, I18n.___2("Blocked Time per second"), allocTimeColorString, ElapsedTimePerSecond.class);

    addGeneralTimeSeries();
  }

  @Override
  protected ResourceName getCollectionName() {
    return getResourceName().stripLastElement().addElement(new Elements.CreateBlockedTimeSeriesCollection());
  }
}
