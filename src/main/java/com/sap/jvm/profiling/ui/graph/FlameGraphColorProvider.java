/*
 * Supplies the colors FlameGraph paints with, for pieces and the background.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.FlameGraphDataSet;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

public interface FlameGraphColorProvider {
	/**
	 * FlameGraph asks this only for pieces whose rounded pixel width is nonzero.
	 */
	public Color getFillColor(final FlameGraphDataSet.FlamePiece p);
	
	public Color getDefaultBackground();
}
