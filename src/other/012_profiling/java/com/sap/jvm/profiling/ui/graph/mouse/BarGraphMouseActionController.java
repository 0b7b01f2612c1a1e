/*
 * Adds to the shared press state the bar currently under the pointer.
 */
package com.sap.jvm.profiling.ui.graph.mouse;

import com.sap.jvm.profiling.ui.graph.BarGraphRenderer;

public class BarGraphMouseActionController extends AbstractMouseActionController {

	private BarGraphRenderer.DisplayedBar hoveredBar;

	/**
	 * Returns true when a bar is now hovered and false when the hover was cleared by passing null.
	 */
	public boolean setHoveredBar(BarGraphRenderer.DisplayedBar bar) {
		hoveredBar = bar;
		if (hoveredBar != null) {
			return true;
		}

		return false;
	}

	public BarGraphRenderer.DisplayedBar getHoveredBar() {
		return hoveredBar;
	}
}
