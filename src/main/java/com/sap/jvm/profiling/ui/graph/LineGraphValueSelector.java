/*
 * Lets the user pick emphasized data points by hovering over the line graphs. isValueHovered scans
 * the graphs in container order and remembers the first graph and point the graph renderer reports
 * at the mouse position. drawLastHoveredValue and showToolTip reuse that remembered pair, so they
 * depend on an earlier successful hover check. getRealEmphasisedValues gathers every emphasized
 * value of the graph that maps to the same pixel column as the point, in sorted order.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineGraphValueSelector
{	
	private boolean enabled;
	private Renderer renderer;
	private LineGraphContainer container;
	private Point2D lastHoveredValue;
	private LineGraphDataSet lastHoveredGraph;
	
	public LineGraphValueSelector(Renderer renderer, LineGraphContainer container)
	{
		this.renderer= renderer;
		this.container= container;
	}
	
	public void enable(boolean enable)
	{
		this.enabled= enable;
		// Enabling forgets any earlier hover so stale points are never reported.
		if(enable)
		{
			this.lastHoveredValue= null;
			this.lastHoveredGraph= null;
		}
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
		
	public boolean isValueHovered(int x, int y)
	{
		if(!enabled) return false;
		
		// Cleared before the scan so a miss leaves no hovered value behind.
		this.lastHoveredValue= null;
		this.lastHoveredGraph= null;
		
		for(LineGraphDataSet graph : container.getAllGraphs())
		{
			Point2D val_p= container.getGraphRenderer().getVisibleEmphasizedValueAtLocation(graph, x, y);
			if(val_p != null)
			{
				this.lastHoveredValue= val_p;
				this.lastHoveredGraph= graph;
				return true;
			}
		}
		return false;
	}
	
	public void drawLastHoveredValue(XYGraphAxesModel model, int width)
	{
		List<Value2D> values= getRealEmphasisedValues(lastHoveredValue, model, width);
		container.notifyGraphSelected(lastHoveredGraph);
		container.notifyValueSelected(lastHoveredGraph, values);
	}
	
	private List<Value2D> getRealEmphasisedValues(Point2D point, XYGraphAxesModel model, int width)
	{
		return getRealEmphasisedValues(lastHoveredGraph, point, model, width);
	}
	
	public static List<Value2D> getRealEmphasisedValues(LineGraphDataSet graph, Point2D point, XYGraphAxesModel model, int width)
	{
		List<Value2D> result= new ArrayList<Value2D>();
		
		double xValue= model.getXAxis().getValue(width, point.x);
		
		long foundIdx= graph.getIndexOfXValue(xValue);
		
		Value2D v;
		// Walks back from the found index while values still map to the point's column, then
		// forward from the next index. The contains check keeps a value from being added twice.
		for(long idx= foundIdx; idx > -1; idx--)
		{
			v= graph.getValueAt(idx);
			if(point.x != model.getXAxis().getPosition(width, v.x)) break;
			if(v.emphasized && !result.contains(v)) result.add(v);
		}
		
		for(long idx= foundIdx; idx+1 < graph.getSize(); idx++)
		{
			v= graph.getValueAt(idx+1);
			if(point.x != model.getXAxis().getPosition(width, v.x)) break;
			if(v.emphasized && !result.contains(v)) result.add(v);
		}
		// The values are returned in Value2D's natural order.
		Collections.sort(result);
		return result;
	}
	
	public void showToolTip(XYGraphAxesModel model, int width, int x, int y)
	{
		List<Value2D> values= getRealEmphasisedValues(lastHoveredValue, model, width);
		renderer.provideToolTip(x, y, container.provideSelectionToolTip(lastHoveredGraph, values));
	}
}
