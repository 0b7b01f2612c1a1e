/*
 * Drag-to-pan controller for a line graph. setStartPosition must be called first: it records the
 * press point and takes a snapshot of the X, Y and secondary Y ranges. Each move call then turns
 * the pixel distance from that start point into a value delta and applies it to the snapshot, so
 * repeated moves are not added up. An optional adapter may change each delta. The secondary Y axis
 * shifts by the same fraction of its own range.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.GraphAxisModel;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;

public final class LineGraphMoveController {

	/**
	 * Shared axes model; this controller changes it in place on every successful move.
	 */
	private XYGraphAxesModel axesModel;	
	
	private boolean enabledY;
	private boolean enabledX;
	
	/**
	 * These values are set by setStartPosition and stay fixed during a drag. Each move is measured
	 * from them.
	 */
	private int startX;
	private int startY;
	private double minX;
	private double maxX;
	private double minY;
	private double maxY;
	private double minYSecondary;
	private double maxYSecondary;
	
	private Rectangle graphArea;
	
	private LineGraphMoveAdapter adapter;
	
	public LineGraphMoveController(Rectangle graphArea, XYGraphAxesModel axesModel) {
		this.graphArea = graphArea;
		this.axesModel = axesModel;
	}
	
	public void setMoveAdapter(LineGraphMoveAdapter adapter) {
		this.adapter = adapter;
	}
	
	public void enable(boolean enable) {
		enabledY = enable;
		enabledX = enable;
	}
	
	public boolean isEnabled() {
		return enabledX || enabledY ? true : false;
	}
	
	public void enableHorizontal(boolean enable) {
		enabledX = enable;
	}
	
	public void enableVertical(boolean enable) {
		enabledY = enable;
	}
	
	public boolean isHorizontalEnabled() {
		return enabledX;
	}
	
	public boolean isVerticalEnabled() {
		return enabledY;
	}
	
	public void setStartPosition(int x, int y) {
		startX = x;
		startY = y;
		
		minX = axesModel.getMinX();
		maxX = axesModel.getMaxX();
		minY = axesModel.getMinY();
		maxY = axesModel.getMaxY();
		GraphAxisModel secondary = axesModel.getYAxisSecondary();
		minYSecondary = secondary.getMin();
		maxYSecondary = secondary.getMax();
	}
	
	public boolean move(int x, int y) {
		
		boolean hasMoved = false;
		
		if (enabledX) {
			double delta = axesModel.getXValue(graphArea.width, x)
					- axesModel.getXValue(graphArea.width, startX);
			
			if (adapter != null) {
				// The range shifts by -delta, so the adapter gets the range shift and returns the
				// allowed shift, which is negated back into a delta.
				delta = -1 * adapter.moveHorizontal(minX, maxX, delta * -1);
			}
			
			// When the delta is zero the axis is left alone, and this direction does not count
			// toward the returned flag.
			if (delta != 0) {
				axesModel.adjustXAxis(graphArea.width, minX - delta, maxX - delta);
				hasMoved = true;
			}
		}

		if (enabledY) {
			double delta = axesModel.getYValue(graphArea.height, y)
					- axesModel.getYValue(graphArea.height, startY);
			
			if (adapter != null) {
				delta = -1 * adapter.moveVertical(minY, maxY, (-1 * delta));
			}
			
			if (delta != 0) {
				axesModel.adjustYAxis(graphArea.height, minY - delta, maxY - delta);
				
				GraphAxisModel axis = axesModel.getYAxisSecondary();
				// The primary delta is converted into a fraction of the primary range, then scaled
				// to the secondary range. Example: delta 20 with ranges 100 and 10 gives a
				// secondary shift of 2.
				delta = (delta / axesModel.getYRange())	* axis.getRange();
				axis.adjustAxis(minYSecondary - delta, maxYSecondary - delta, graphArea.height);
				
				hasMoved = true;
			}
		}
		
		return hasMoved;
	}
}
