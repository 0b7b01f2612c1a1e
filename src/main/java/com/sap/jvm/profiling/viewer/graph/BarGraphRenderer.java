/*
 * Bundles what one bar graph needs: its colored data set, axis captions, raster and Y-axis
 * adapters, and tooltips.
 */
package com.sap.jvm.profiling.viewer.graph;

import com.sap.jvm.profiling.ui.graph.BarGraphToolTipProvider;
import com.sap.jvm.profiling.ui.graph.axes.BarGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisAdapter;
import com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter;
import com.sap.jvm.profiling.ui.graph.dataset.ColoredBarGraphDataSet;

public interface BarGraphRenderer {
  
  ColoredBarGraphDataSet getDataSet();
  
  BarGraphAxisCaptionProvider getAxisCaptionProvider();
  
  RasterCalculationAdapter getRasterCalculationAdapter();
  
  BarGraphToolTipProvider getToolTipProvider();
  
  RangeLineAxisAdapter getYAxisAdapter();

}
