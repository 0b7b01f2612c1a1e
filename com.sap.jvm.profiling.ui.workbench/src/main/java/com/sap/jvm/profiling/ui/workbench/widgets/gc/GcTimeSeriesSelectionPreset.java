/*
 * A named preset that wraps one GcTimeSeriesSelection, the graph layout that the dialog saves and
 * restores; it never reports a default.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesSelection;
import com.sap.jvm.profiling.ui.widgets.common.Preset;

public class GcTimeSeriesSelectionPreset extends Preset {
	
	private final GcTimeSeriesSelection selection;
	
	public GcTimeSeriesSelectionPreset(String name, boolean userPreset, GcTimeSeriesSelection selection) {
		super(name, userPreset);
		this.selection = selection;
	}
	
	public GcTimeSeriesSelection getSelection() {
		return this.selection;
	}

	@Override
	public boolean hasDefault() {
		return false;
	}
	
}
