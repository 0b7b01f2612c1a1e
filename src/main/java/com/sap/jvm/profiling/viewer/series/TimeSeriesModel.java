package com.sap.jvm.profiling.viewer.series;

import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * The model for a {@link TimeSeriesViewer}.
 */
public interface TimeSeriesModel
{
	/**
	 * Creates a copy of this model that is not attached to other profiling viewers.
	 */
	TimeSeriesModel copy(final ModelViewer viewer);
	
	/**
	 * The viewer that this model is attached to or null. 
	 */
	ModelViewer getViewer();

	/**
	 * Creates time series data in the background.
	 */
	void createData();
	
	/**
	 * Whether the time series data was already created. 
	 */
	boolean dataCreated();

	/**
	 * The title for the viewer. 
	 */
	String getTitle();
	
	/**
	 * The nr of areas that are created within the viewer.
	 */
	int getNrOfAreas();
	
	/**
	 * The nr of graphs that are created for the presented area.
	 * 
	 * @param area area index
	 */
	int getAreaSize(int area);
	
	/**
	 * The name of the area or null.
	 * 
	 * @param area area index
	 */
	String getAreaName(int area);
	
	/**
	 * Whether the area is visible by default.
	 * 
	 * @param area area index
	 */
	boolean isAreaVisible(int area);
	
	/**
	 * Whether the graph is visible by default.
	 * 
	 * @param area area index
	 * @param graph graph index
	 * */
	boolean isGraphVisible(int area, int graph);
	
	/**
	 * Attaches a listener for the model.
	 */
	void addListener(TimeSeriesModelListener listener);
	
	/**
	 * Removes a listener from the model.
	 * 
	 * @return Whether this listener was removed.
	 */
	boolean removeListener(TimeSeriesModelListener listener);
	
	/**
	 * The renderer for the time series area at the given time stamp.
	 *  
	 * @param area the index for the area for which the provider should be returned
	 * @param at the time stamp at which the provider should work. This can go beyond the
	 * time range of the profiling. 
	 */
	TimeSeriesRenderer getGraphProvider(int area, long at);
	
	/**
	 * The graph at the given time stamp.
	 * @param area area index.
	 * @param graph graph index.
	 * @param at the time stamp at which the provider should work. 
	 * 
	 * @return A {@link LineGraphProvider} instance defining the time series graph at the given 
	 * time stamp. 
	 */
	Object getGraph(int area, int graph, long at);
	
	/**
	 * The name of the graph. 
	 */
	String getGraphName(int area, int graph);
	
	/**
	 * The tool tip provider for the graph area.
	 * 
	 * @return A {@link LineGraphToolTipProvider} instance that returns the tool tip for the 
	 * 	currently hovered graph.
	 */
	Object getToolTipProvider();

	/**
	 * The minimal X position (lowest time stamp) for which data is presented.
	 */
	long getMinX();
	
	/**
	 * The maximal X position (highest time stamp) for which data is presented.
	 */
	long getMaxX();
	
	/**
	 * The starting time of the profiling. 
	 */
	long getProfilingStart();
	
	/**
	 * Whether we are showing an absolute time or time relative to the profiling start on the x axis.
	 */
	boolean isShowingAbsoluteTime();
	
	/**
	 * Switches between showing and absolute time on the x axis and a relative one.
	 */
	void setShowAbsoluteTime(boolean showAbsoluteTime);

	/**
	 * Allows to set whether a more precise value is added to each value bar, in addition to the value
	 * range (e.g. whether "20-29" vs. "20-29 (25)" should be rendered).
	 */
	void setDetailedValueBar(boolean detailedValueBar);

	/**
	 * Whether the detailed value bar is activated. 
	 */
	boolean hasDetailedValueBar();

	/**
	 * Whether there exists a selection.
	 */
	boolean hasSelection();
	
	/**
	 * The beginning of the current selection.
	 * @see #hasSelection()
	 */
	long getSelectedStartTimeStamp();
	
	/**
	 * The end of the current selection.
	 * @see #hasSelection()
	 */
	long getSelectedEndTimeStamp();
	
	/**
	 * Clears the current selection.
	 */
	void clearSelection();
	
	/**
	 * Changes the current selection. 
	 */
	void setSelection(long start, long end);
	
	/**
	 * Sets a range which is initially defined as the visible one on to of the default minimal and 
	 * maximal positions.
	 */
	void setVisibleRange(long start, long end);
	
	/**
	 * The beginning of the visible time range defined by the model. If this range is the same as
	 * the range given by {@link #getMinX()} and {@link #getMaxX()} returns -1 and -1.
	 */
	long getVisibleRangeStart();

	/**
	 * The end of the visible time range defined by the model. If this range is the same as
	 * the range given by {@link #getMinX()} and {@link #getMaxX()} returns -1 and -1.
	 */
	long getVisibleRangeEnd();
}
