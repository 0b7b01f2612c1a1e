/*
 * Configures the allocation rate chart: one area with bytes and objects per second, a second area
 * with stack rates added only when the session supports stack allocations, then the general time
 * series. The data comes from the allocation time series collection that sits beside this
 * provider's resource. Lines are registered right after the area they belong to, so the order of
 * addArea and addLine calls decides where each line appears.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import static com.sap.jvm.profiling.i18n.I18n._t;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTBS;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytesPerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjectsPerSecond;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.Elements;

public class TimeSeriesProvider extends TypedTimeSeriesProvider {
	
	public TimeSeriesProvider(ResourceName name) {
		super(name,
				I18n._t(XTBS, "Allocation Rates"),
				"views/graph.gif",
				"allocation/rate");
		setCurrent(getCollectionName(), 4);
		addGroup("allocation", I18n.___2("Allocation Rates"));
		addArea(_t(XTBS, "Allocation Rates"), "allocation/rate", I18n.___2("Shows the rates of allocations"));
		// The stack lines below use 2 and 3 here, continuing after 0 and 1, and reuse the same
		// colours and value types.
		addLine(0, 1, 0, I18n.___2("Allocated Bytes per second"),    "f000f0", NrOfBytesPerSecond.class);
		addLine(1, 1, 0, I18n.___2("Allocated Objects per second"), "00f0f0", NrOfObjectsPerSecond.class);
		// Without stack allocation support the stack area and its two lines are left out entirely.
		if (name.getSession().getSystemInfo().supportsStackAllocations()) {
			addArea(_t(XTBS, "Stack Allocation Rates"), "allocation/stackrate", I18n.___2("Shows the rates of stack allocations"));
			addLine(2, 1, 0, I18n.___2("Allocated Stack Bytes per second"),    "f000f0", NrOfBytesPerSecond.class);
			addLine(3, 1, 0, I18n.___2("Allocated Stack Objects per second"), "00f0f0", NrOfObjectsPerSecond.class);
		}
		// Called after all allocation areas and lines have been added.
		addGeneralTimeSeries();
	}

	@Override
	protected ResourceName getCollectionName() {
		// Replaces the last name element with the allocation time series collection creator.
		return getResourceName().stripLastElement().addElement(new Elements.CreateAllocTimeSeriesCollection());
	}
	
}
