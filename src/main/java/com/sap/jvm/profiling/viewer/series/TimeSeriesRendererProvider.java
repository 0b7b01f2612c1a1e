package com.sap.jvm.profiling.viewer.series;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer;

/**
 * Interface used to get the TimeSeriesRenderer for a certain time series viewer.
 */
public interface TimeSeriesRendererProvider {

	/** The renderer that should be used within the given time series graph viewer */
	TimeSeriesRenderer getRenderer(final GraphChartContainer viewer);

}
