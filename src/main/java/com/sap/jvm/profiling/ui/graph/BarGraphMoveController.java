/*
 * Scrolls the x axis by dragging. setStartPosition records the press pixel and the axis range at
 * that moment, and each move shifts that saved range by the drag distance, converted to axis
 * units. When setMoveRange has set different borders, the shifted range is clamped to them.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;

public final class BarGraphMoveController {
	
	private boolean enabled;
	
	private int startX;
	private double minX;
	private double maxX;
	
	private int minBorder;
	private int maxBorder;

	public BarGraphMoveController() {
		enable(false);
	}
	
	public void enable(boolean enable) {
		enabled = enable;
		if(!enable) {
			// Equal borders switch off clamping in move, so disabling also removes any move range.
			minBorder = maxBorder = 0;
		}
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setStartPosition(int x, XYGraphAxesModel axesModel) {
		this.startX = x;
		minX = axesModel.getMinX();
		maxX = axesModel.getMaxX();
		
		checkBorders(axesModel);
	}
	
	public boolean move(int xDisplay, XYGraphAxesModel axesModel, Rectangle graphArea) {
		boolean hasMoved = false;
		
		if(enabled) {
			//calculate movement direction
			int x = graphArea.getXinRec(xDisplay);
			
			// If pixel 100 maps to 10 and pixel 150 maps to 15, then dx is 5 and a saved range of
			// [0,20] becomes [-5,15]. With a border of 0 this is clamped to [0,20], keeping its
			// width.
			double dx = axesModel.getXValue(graphArea.width,x) - axesModel.getXValue(graphArea.width,startX);
			if(dx != 0) {
				double simMinX = minX - dx;
				double simMaxX = maxX - dx;
				
				if(minBorder != maxBorder) {
					//check boundaries if not disabled
					if(simMinX < minBorder) {
						simMaxX = minBorder + (simMaxX - simMinX);
						simMinX = minBorder;
					}
					
					if(simMaxX > maxBorder) {
						simMinX = maxBorder - (simMaxX - simMinX);
						simMaxX = maxBorder;
					}
					
					// This reads the axis range before this call's adjustment, so it is false when
					// that range already touched either border.
					hasMoved = axesModel.getMinX() != minBorder && axesModel.getMaxX() != maxBorder;
				} else {
					hasMoved = true;
				}
				
				axesModel.adjustXAxis(graphArea.width, simMinX, simMaxX);
				
			}
		}
		
		return hasMoved;
	}
	
	public void setMoveRange(int min, int max) {
		// Equal values are accepted and turn clamping off.
		if(min > max) {
			throw new IllegalStateException("Invalid scrolling range definition!!!");
		}
		
		minBorder = min;
		maxBorder = max;
	}
	
	private void checkBorders(XYGraphAxesModel axesModel) {
		if(minBorder != maxBorder) {
			// Widens the borders to cover the current range so it is never clamped away. The (int)
			// cast truncates toward zero.
			minBorder = (int) axesModel.getMinX() < minBorder ? (int) axesModel.getMinX() : minBorder;
			maxBorder = (int) axesModel.getMaxX() > maxBorder ? (int) axesModel.getMaxX() : maxBorder;
		}
	}
	
}
