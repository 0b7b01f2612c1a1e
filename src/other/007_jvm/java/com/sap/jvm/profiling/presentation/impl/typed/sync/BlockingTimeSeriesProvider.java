/*
 * Defines the chart for blocking synchronization rates. The constructor registers one group, one
 * area and two lines (blocked event count and elapsed time) with the base provider, then adds the
 * general time series. The collection it reads is derived from the resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import static com.sap.jvm.profiling.i18n.I18n.___2;
import static com.sap.jvm.profiling.i18n.I18n._t;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTBS;

import com.sap.jvm.profiling.presentation.graph.ProfilingColors;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBlockedEvents;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

/**
 * <p>
 * Time series provider for blocking time series collections
 * </p>
 */
public final class BlockingTimeSeriesProvider extends TypedTimeSeriesProvider {

  public BlockingTimeSeriesProvider(final ResourceName resourceName) {
    super(resourceName, _t(XTBS, "Blocking Rates"), "views/graph.gif",
        "sync/blocking");
    // The count line gets a darkened synchronization color, and the time line gets the light
    // allocation color, so the two stay distinguishable.
    final String blockingTimeColor = Color.darker(ProfilingColors
        .SYNCHRONIZATION_COLOR).getString();
    final String blockedTimeColor = ProfilingColors.ALLOCATION_LIGHT_COLOR.getString();

    setCurrent(getCollectionName(), 2);
    addGroup("sync", ___2("Blocking Synchronization Rates"));

    addArea(_t(XTBS, "Blocking Synchronization"), "sync/blocking", ___2("Shows the number of blocking events and " +
    		"the corresponding blocking time"));
    // Both lines share the arguments 0 and 1 and differ only in their first index and entry class.
    addLine(0, 0, 1, ___2("Blocking Count"), blockingTimeColor, NrOfBlockedEvents.class);
    addLine(1, 0, 1, ___2("Blocking Time"), blockedTimeColor,
        ElapsedTime.class);

    addGeneralTimeSeries();
  }

  @Override
  protected ResourceName getCollectionName() {
    // Swaps the resource name's last element for the blocking time series collection element.
    return this.getResourceName().stripLastElement().addElement(
        new Elements.CreateBlockingTimeSeriesCollection());
  }
}
