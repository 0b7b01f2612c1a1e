package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.FlameGraphDataSet;

/**
 * Supplies tooltip text for one flame piece; null or empty text shows no tooltip.
 */
public interface FlameGraphToolTipProvider {
	
	/**
	 * 
	 * @param flameGraphDataSet the currently active {@link FlameGraphDataSet}
	 * @param flamePiece the flame piece associated with the tooltip
	 * @return the tooltip to display, the empty string as well as <code>null</code> mean no tooltip will be displayed
	 */
	public String provideToolTip(FlameGraphDataSet flameGraphDataSet, FlameGraphDataSet.FlamePiece flamePiece);
}
