/*
 * Callbacks that listeners of a TimeSeriesModel receive when data creation ends, possibly with an
 * exception, and when areas, selection or visible range change.
 */
package com.sap.jvm.profiling.viewer.series;

public interface TimeSeriesModelListener
{
	void dataCreated(final TimeSeriesModel model, final Exception throwed);

	void areasChanged(final TimeSeriesModel model);
		
	void selectionChanged(final TimeSeriesModel model, final boolean hasSelection, final long selectionStart, final long selectionEnd);

	void visibleRangeChanged(final TimeSeriesModel model, final long newRangeStart, final long newRangeEnd);

}
