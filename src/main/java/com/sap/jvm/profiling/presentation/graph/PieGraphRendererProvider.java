/*
 * Creates the pie renderer for model column dataColumnIndex, counted among the visible columns as
 * viewerIndex.
 */
package com.sap.jvm.profiling.presentation.graph;

import com.sap.jvm.profiling.ui.graph.PieGraphChart;

public interface PieGraphRendererProvider
{
	public PieGraphRenderer getRenderer(int dataColumnIndex, int viewerIndex, PieGraphChart pieGraphChart);
}
