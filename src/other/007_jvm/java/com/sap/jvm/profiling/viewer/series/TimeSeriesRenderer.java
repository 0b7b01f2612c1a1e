/*
 * Supplies, for one chart area, the caption, raster and range adapters for the x axis and for two
 * y axes, plus a maximum caption string for each y axis.
 */
package com.sap.jvm.profiling.viewer.series;

import com.sap.jvm.profiling.ui.graph.axes.LineGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisAdapter;
import com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter;

public interface TimeSeriesRenderer {
	public LineGraphAxisCaptionProvider getXAxisCaptionProvider();

	public RasterCalculationAdapter getXAxisRasterAdapter();

	public RangeLineAxisAdapter getXAxisRangeAdapter();

	public LineGraphAxisCaptionProvider getYAxisCaptionProvider();

	public RasterCalculationAdapter getYAxisRasterAdapter();

	public RangeLineAxisAdapter getYAxisRangeAdapter();
	
	public String getMaxYAxisCaption();
	
	public LineGraphAxisCaptionProvider getY2AxisCaptionProvider();
	
	public String getMaxY2AxisCaption();

	public RasterCalculationAdapter getY2AxisRasterAdapter();

	public RangeLineAxisAdapter getY2AxisRangeAdapter();
	
	/**
	 * The graphs are split by y axis, so getGraphsForY2 holds the ones belonging to the second
	 * axis.
	 */
	public Object[] getGraphsForY();
	
	public Object[] getGraphsForY2();
}
