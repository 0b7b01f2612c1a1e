package com.sap.jvm.profiling.ui.graph.layouting;

import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;

/**
 * Receives the new chart rectangle and the legend rectangles after layout.
 */
public interface GraphContainerChartLayoutListener {
	/**
	 * event function to distribute the new chart size of the chart widget
	 * @param chart
	 * @param legend
	 */
	public void layoutChanged(Rectangle chart, Rectangle[] legend);
}
