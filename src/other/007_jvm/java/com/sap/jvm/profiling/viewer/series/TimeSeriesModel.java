/*
 * Describes a chart model whose data is built by createData and checked with dataCreated. The data
 * is split into areas, each holding getAreaSize graphs with their own visibility. Listeners
 * registered here receive data, area and selection events. Each area supplies a
 * TimeSeriesRenderer, and the model keeps an x range plus an optional selected time range.
 */
package com.sap.jvm.profiling.viewer.series;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.viewer.ModelViewer;

public interface TimeSeriesModel {
	public ModelViewer getViewer();
	
	public TimeSeriesModel copy(ModelViewer viewer);
	
	public void createData();
	
	public boolean dataCreated();
	
	public String getTitle();
	
	public int getNrOfAreas();
	
	public int getAreaSize(int index);
	
	public String getAreaName(int index);
	
	public boolean isAreaVisible(int index);
	
	public boolean isGraphVisible(int area, int graph);
	
	public void addListener(TimeSeriesModelListener listener);
	
	public boolean removeListener(TimeSeriesModelListener listener);
	
	public TimeSeriesRenderer getGraphProvider(int area, long startTime, GraphChartContainer parent);
	
	public Object getGraph(int area, int graph, long startTime);
	
	public Object getToolTipProvider();
	
	public long getMinX();
	
	public long getMaxX();
	
	public boolean hasSelection();
	
	public long getSelectedStartTimeStamp();
	
	public long getSelectedEndTimeStamp();
	
	public void clearSelection();
	
	public void setSelection(long startTimeStamp, long endTimeStamp);
}
