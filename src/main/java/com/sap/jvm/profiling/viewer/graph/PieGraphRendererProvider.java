/*
 * Builds the pie graph renderer for an entry and column of a pie chart.
 */
package com.sap.jvm.profiling.viewer.graph;

import com.sap.jvm.profiling.ui.graph.PieGraphChart;

public interface PieGraphRendererProvider {

  PieGraphRenderer getRenderer(int entry, int column, PieGraphChart chart);

}
