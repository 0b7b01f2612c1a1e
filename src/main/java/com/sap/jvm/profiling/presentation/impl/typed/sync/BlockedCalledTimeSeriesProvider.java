/*
 * Describes a graph of blocked-synchronization rates as a time-series collection with one group,
 * one area and two lines, plus the general series that the base class adds. The constructor's
 * order matters: setCurrent declares the collection, then the group, the area and the lines are
 * added. getCollectionName is called from the constructor, after super has returned, so it relies
 * only on the resource name held by the base class.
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

public final class BlockedCalledTimeSeriesProvider extends TypedTimeSeriesProvider
{

	public BlockedCalledTimeSeriesProvider(ResourceName name)
	{
		super(name,
		      I18n._t(I18n.TextType.XTBS, "Blocked Rates"),
		      "views/graph.gif",
		      "sync/blocked");

		// The count line uses a darker shade of the synchronization color and the time line uses
		// the allocation color, so the two lines in the same area look different.
		String syncLineColorString = Color.darker(ProfilingColors.SYNCHRONIZATION_COLOR).getString();
		String allocLineColorString = ProfilingColors.ALLOCATION_COLOR.getString();

		// Declare time series collection
		this.setCurrent(getCollectionName(), 2);

		// Add area
		this.addGroup("sync", I18n.___2("Blocked Synchronization Rates"));
		// The area is registered under the same "sync/blocked" key that was passed to super.
		this.addArea(I18n._t(I18n.TextType.XTBS, "Blocked Synchronization"), "sync/blocked", I18n.___2("Shows the number of block events and the corresponding blocked time"));

		// Add lines
		this.addLine(0, 0, 1, I18n.___2("Block Count per second"), syncLineColorString, NrOfBlockedEventsPerSecond.class);
		// This line differs from the count line only in its first argument, label, color and entry
		// class, which is ElapsedTimePerSecond instead of NrOfBlockedEventsPerSecond.
		this.addLine(1, 0, 1, I18n.___2("Blocked Time per second"), allocLineColorString, ElapsedTimePerSecond.class);

		// Runs after the blocked-specific lines, so the general series follow them in the
		// collection.
		addGeneralTimeSeries();
	}

	@Override
	protected ResourceName getCollectionName()
	{
		// Names the collection as a sibling of this provider's resource.
		return this.getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCalledTimeSeriesCollection());
	}
}
