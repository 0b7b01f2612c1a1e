/*
 * Builds a blocking-rate chart with one group and one area holding two lines. One line is the
 * blocking count, drawn in a darkened synchronization color, and the other is the blocking time,
 * drawn in the light allocation color. Everything is registered in the constructor, and
 * addGeneralTimeSeries runs last. The collection is found by swapping the last resource-name
 * element for a blocking-called time series collection element.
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

public final class BlockingCalledTimeSeriesProvider extends TypedTimeSeriesProvider {

	public BlockingCalledTimeSeriesProvider(final ResourceName resourceName) {
		super(resourceName, I18n._t(I18n.TextType.XTBS, "Blocking Rates"), "views/graph.gif", "sync/blocking");
		
		// Both colors are turned into strings here because addLine takes its color in string form.
		final String greenByteString = Color.darker(ProfilingColors.SYNCHRONIZATION_COLOR).getString();
		final String blueByteString = ProfilingColors.ALLOCATION_LIGHT_COLOR.getString();
		
		setCurrent(getCollectionName(), 2);
		addGroup("sync", I18n.___2("Blocking Synchronization Rates"));
		addArea(
			I18n._t(I18n.TextType.XTBS, "Blocking Synchronization"), 
			"sync/blocking",
			I18n.___2("Shows the number of blocking events and the corresponding blocking time")
			);
		addLine(
			0, 0, 1, 
			I18n.___2("Blocking Count"), greenByteString, NrOfBlockedEvents.class
		);
		addLine(
			1, 0, 1, 
			I18n.___2("Blocking Time"), blueByteString, ElapsedTime.class
		);
		
		addGeneralTimeSeries();
	}

	@Override
	protected ResourceName getCollectionName() {
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCalledTimeSeriesCollection());
	}
}
