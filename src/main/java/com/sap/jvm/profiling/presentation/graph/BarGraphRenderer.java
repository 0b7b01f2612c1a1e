/*
 * Supplies what one bar chart panel needs: the colored data set it plots, axis captions, raster
 * and y-axis adapters, and tool tips. GraphHelper.create installs these on one BarGraphChart
 * column.
 */
package com.sap.jvm.profiling.presentation.graph;

import com.sap.jvm.profiling.ui.graph.BarGraphToolTipProvider;
import com.sap.jvm.profiling.ui.graph.axes.BarGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisAdapter;
import com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter;
import com.sap.jvm.profiling.ui.graph.dataset.ColoredBarGraphDataSet;

public interface BarGraphRenderer
{
	public ColoredBarGraphDataSet getDataSet();
	
	public BarGraphAxisCaptionProvider getAxisCaptionProvider();
	
	public RasterCalculationAdapter getRasterCalculationAdapter();
	
	public BarGraphToolTipProvider getToolTipProvider();
	
	public RangeLineAxisAdapter getYAxisAdapter();
}
