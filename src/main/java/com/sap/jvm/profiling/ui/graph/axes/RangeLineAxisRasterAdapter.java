/*
 * Hook that may replace a computed raster step, given the axis minimum and maximum.
 */
package com.sap.jvm.profiling.ui.graph.axes;

public interface RangeLineAxisRasterAdapter {

	public long adaptRasterSize(long calculatedValue, long min, long max);
}
