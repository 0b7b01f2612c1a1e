/*
 * Builds the bar graph renderer for an entry and column inside a chart container.
 */
package com.sap.jvm.profiling.viewer.graph;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer;

public interface BarGraphRendererProvider {
  
  BarGraphRenderer getRenderer(int entry, int column, GraphChartContainer chartContainer);

}
