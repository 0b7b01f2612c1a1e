/*
 * Sets up a time-series view of blocking rates. It builds one group and one area that plots
 * blocking count per second and blocking time per second as two lines with distinct colors.
 * General time series are then added after them. The collection it reads is named from this
 * provider's resource name with the last element replaced.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import static com.sap.jvm.profiling.i18n.I18n.___2;
import static com.sap.jvm.profiling.i18n.I18n._t;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTBS;

import com.sap.jvm.profiling.presentation.graph.ProfilingColors;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTimePerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBlockedEventsPerSecond;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

/**
 * Time series provider for blocking of the called data
 */
public final class BlockingCalledTimeSeriesProvider extends TypedTimeSeriesProvider {

	/**
	 * Constructor with the given resource name
	 * @param resourceName name of the resource
	 */
	public BlockingCalledTimeSeriesProvider(final ResourceName resourceName) {
		super(resourceName, _t(XTBS, "Blocking Rates"), "views/graph.gif", "sync/blocking");
		// The count line uses a darker shade of the synchronization color, while the time line
		// reuses the allocation color, so the two lines can be told apart.
		final String syncColor = Color.darker(ProfilingColors.SYNCHRONIZATION_COLOR).getString();
		final String allocationColor = ProfilingColors.ALLOCATION_COLOR.getString();
		// getCollectionName is called from inside the constructor, so it may only rely on state
		// that is available once the super call returns, which it does through getResourceName.
		setCurrent(getCollectionName(), 2);
		addGroup("sync", ___2("Blocking Synchronization Rates"));

		addArea(_t(XTBS, "Blocking Synchronization"), "sync/blocking", ___2("Shows the number of blocking events and the corresponding blocking time"));
		// Line for the number of blocking events per second, with values typed as
		// NrOfBlockedEventsPerSecond.
		addLine(0, 0, 1, ___2("Blocking Count per second"), syncColor, NrOfBlockedEventsPerSecond.class);
		// Line for the time spent blocked per second, with values typed as ElapsedTimePerSecond.
		addLine(1, 0, 1, ___2("Blocking Time per second"), allocationColor, ElapsedTimePerSecond.class);
		// Runs after the blocking area is defined, so the general series are added in addition to
		// it.
		addGeneralTimeSeries();
	}

	@Override
	protected ResourceName getCollectionName() {
		// Replaces the last element of this provider's resource name with the element that creates
		// the blocking time-series collection.
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCalledTimeSeriesCollection());
	}
}
