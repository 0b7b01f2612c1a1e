/*
 * Callbacks a TimeSeriesModel sends when data creation ends, the areas change or the selection
 * moves.
 */
package com.sap.jvm.profiling.viewer.series;

public interface TimeSeriesModelListener {
	public void dataCreated(TimeSeriesModel model, Exception ex);
	
	public void areasChanged(TimeSeriesModel model);

	public void selectionChanged(TimeSeriesModel model, boolean valid, long minX, long maxX);
}
