/*
 * Supplies the axis helpers for a time series graph: a caption provider, a raster adapter and a
 * range adapter for each of the X, Y and second Y2 axes, plus the graphs drawn against Y and
 * against Y2.
 */
package com.sap.jvm.profiling.viewer.series;

import com.sap.jvm.profiling.ui.graph.axes.LineGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisAdapter;
import com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter;

public interface TimeSeriesRenderer
{	
	LineGraphAxisCaptionProvider getXAxisCaptionProvider();
	
	RasterCalculationAdapter getXAxisRasterAdapter();
	
	RangeLineAxisAdapter getXAxisRangeAdapter();
	
	LineGraphAxisCaptionProvider getYAxisCaptionProvider();
	
	/**
	 * Takes an area index, unlike the shared Y caption provider.
	 */
	LineGraphAxisCaptionProvider getYAxisValueProvider(final int area);
	
	RasterCalculationAdapter getYAxisRasterAdapter();
	
	RangeLineAxisAdapter getYAxisRangeAdapter();
	
	String getMaxYAxisCaption();
	
	LineGraphAxisCaptionProvider getY2AxisCaptionProvider();
	
	LineGraphAxisCaptionProvider getY2AxisValueProvider(final int area);

	String getMaxY2AxisCaption();
	
	RasterCalculationAdapter getY2AxisRasterAdapter();
	
	RangeLineAxisAdapter getY2AxisRangeAdapter();
	
	Object[] getGraphsForY();
	
	Object[] getGraphsForY2();
}
