/*
 * Creates the renderer for model column dataColumnIndex, which is shown in chart panel
 * viewerIndex.
 */
package com.sap.jvm.profiling.presentation.graph;

import com.sap.jvm.profiling.ui.graph.BarGraphChart;

public interface BarGraphRendererProvider
{
	public BarGraphRenderer getRenderer(int dataColumnIndex, int viewerIndex, BarGraphChart barGraphChart);
}
