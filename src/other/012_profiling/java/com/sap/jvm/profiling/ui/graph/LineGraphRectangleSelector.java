/*
 * Rubber-band selection kept in data values, so it follows the axes as they move. startSelection
 * records the X, Y and secondary Y values under the press point. Each select call records the end
 * values once the pointer is more than 3 pixels away on both axes. When a raster is set,
 * adaptSelectionToRaster snaps the values to its multiples. drawSelection paints the rectangle,
 * isHovered hit-tests it, and zoom fits the axes to it and clears it.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

public final class LineGraphRectangleSelector {

	private Renderer renderer;
		
	private XYGraphAxesModel axesModel;
	
	private double startXValue;
	private double startYValue;
	private double startYValueSec;
	
	private double endXValue;
	private double endYValue;
	private double endYValueSec;
	
	/**
	 * -1 means no raster. Any positive value is a rounding period.
	 */
	private double raster = -1;
	
	private boolean enabled;
		
	public LineGraphRectangleSelector(Renderer renderer,
			XYGraphAxesModel axesModel) {
		this.renderer = renderer;
		this.axesModel = axesModel;
	}
	
	public double getStartX() {
		return startXValue;
	}
	
	public double getStartY() {
		return startYValue;
	}
	
	public double getStartYsecondary() {
		return startYValueSec;
	}
	
	public double getEndX() {
		return endXValue;
	}
	
	public double getEndY() {
		return endYValue;
	}
	
	public double getEndYsecondary() {
		return endYValueSec;
	}
	
	public void enable(boolean enable) {
		enabled = enable;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Enables selection with a fixed raster period.<br>
	 * Selected values will be rounded to this period.
	 * @param rasterPeriod
	 */
	public void enableRasterSelection(double rasterPeriod) {
		// Zero is rejected as well as negative periods.
		if (rasterPeriod <= 0) {
			throw new IllegalArgumentException("The selection raster could not be a negative value.");
		}
		raster = rasterPeriod;
	}
	
	public void disableRasterSelection() {
		raster = -1;
	}
	
	public boolean isSelected() {
		if (enabled == false) return false;
		
		// Only X and Y are compared; the secondary values do not affect whether a selection
		// exists. Resetting sets everything to 0 and so ends the selection.
		if (startXValue != endXValue || startYValue != endYValue) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * resets current selection
	 * @return true if selection was enabled and reseted
	 */
	public boolean resetSelection() {
		// When disabled or nothing is selected the values are left unchanged and false is
		// returned.
		if (!isSelected()) {
			return false;
		}

		// clear old selection
		endXValue = 0;
		startXValue = 0;
		endYValue = 0;
		startYValue = 0;
		endYValueSec = 0;
		startYValueSec = 0;

		return true;
	}
	
	public void startSelection(int x, int y) {
		startXValue = axesModel.getXValue(renderer.getWidth(), x);
		startYValue = axesModel.getYAxis().getValue(renderer.getHeight(), y);
		startYValueSec = axesModel.getYAxisSecondary().getValue(
				renderer.getHeight(), y);
	}
	
	public boolean select(int x, int y) {
		int startXPos = axesModel.getXAxis().getPosition(renderer.getWidth(), startXValue);
		int startYPos = axesModel.getYAxis().getPosition(renderer.getHeight(), startYValue);
		
		// A pointer within 3 pixels of the start on either axis is ignored and the previous end
		// values are kept. Example: start at x 100, pointer at 102, the update is rejected.
		if(Math.abs(x - startXPos) <= 3	|| Math.abs(y - startYPos) <= 3) {
			return false;
		}

		endXValue = axesModel.getXAxis().getValue(renderer.getWidth(), x);
		endYValue = axesModel.getYAxis().getValue(renderer.getHeight(), y);
		endYValueSec = axesModel.getYAxisSecondary().getValue(renderer.getHeight(), y);
		return true;
	}
	
	public boolean adaptSelectionToRaster() {
		if (raster > 0) {
			// Start X is rounded down and end X up, while start Y is rounded up and end Y down.
			// Example with raster 5: start X 12 becomes 10, end X 23 becomes 25, start Y 12
			// becomes 15, end Y 23 becomes 20.
			startXValue = startXValue % raster == 0 ? startXValue : startXValue - (startXValue % raster);
			endXValue = endXValue % raster == 0	? endXValue	: endXValue	+ raster- (endXValue % raster);
			
			startYValue = startYValue % raster == 0	? startYValue : startYValue	- (startYValue % raster) + raster;
			endYValue = endYValue % raster == 0	? endYValue	: endYValue	- (endYValue % raster);
			startYValueSec = startYValueSec % raster == 0 ? startYValueSec : startYValueSec - (startYValueSec % raster) + raster;
			endYValueSec = endYValueSec % raster == 0 ? endYValueSec : endYValueSec - (endYValueSec % raster);
			
			return true;
		}
		return false;
	}
	
	public boolean isHovered(int posX, int posY) {
		if(isSelected()) {
			// Bounds are ordered per axis so the test works for any drag direction. Edges count as
			// inside.
			int posX1 = axesModel.getXPosition(renderer.getWidth(), startXValue);
			int posX2 = axesModel.getXPosition(renderer.getWidth(), endXValue);
			int posY1 = axesModel.getYPosition(renderer.getHeight(), startYValue, false);
			int posY2 = axesModel.getYPosition(renderer.getHeight(), endYValue, false);
	
			if(posX1 < posX2) {
				if (posX < posX1 || posX > posX2) {
					return false;
				}
			} else {
				if (posX < posX2 || posX > posX1) {
					return false;
				}
			}
			
			if(posY1 < posY2) {
				if(posY < posY1 || posY > posY2) {
					return false;
				}
			} else {
				if(posY < posY2 || posY > posY1) {
					return false;
				}
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * Draws selection into renderer context.
	 * @return true when selection was drawn. false if method did not draw anything. 
	 */
	public boolean drawSelection() {
		if (isSelected()) {
		
			int posX, width;
			int posY, height;
			
			// Left edge and non-negative width come from the smaller X value. posY comes from the
			// larger Y value and height is measured from it.
			if(startXValue < endXValue) {
				posX = axesModel.getXPosition(renderer.getWidth(), startXValue);
				width = axesModel.getXPosition(renderer.getWidth(), endXValue) - posX;
			} else {
				posX = axesModel.getXPosition(renderer.getWidth(), endXValue);
				width = axesModel.getXPosition(renderer.getWidth(), startXValue) - posX;
			}
			if(startYValue < endYValue) {
				posY = axesModel.getYPosition(renderer.getHeight(), endYValue, false);
				height = posY - axesModel.getYPosition(renderer.getHeight(), startYValue, false);
			} else {
				posY = axesModel.getYPosition(renderer.getHeight(), startYValue, false);
				height = posY - axesModel.getYPosition(renderer.getHeight(), endYValue, false);
			}	
			
			renderer.setFillColor(Color.LIGHT_GRAY);
			// Translucent fill, then an opaque dotted outline. Colours and line style are restored
			// afterward so later drawing is unaffected.
			renderer.setAlpha(150);
			renderer.fillRectangle(posX, posY, width, height);
			renderer.setForeground(Color.GRAY);
			renderer.setAlpha(255);
			renderer.setLineStyle(Renderer.LineType.LINE_DOT);
			renderer.drawRectangle(posX, posY, width, height);
			renderer.setDefaultColors();
			renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
			
			return true;
			
		}
		return false;
	}

	protected boolean zoom() {
		// zoom in selection
		if (isSelected()) {
			// Called before any axis change so the pre-zoom ranges are what gets marked.
			axesModel.markUndo();
			axesModel.adjustXAxis(renderer.getWidth(), 
					startXValue < endXValue ? startXValue : endXValue,
					startXValue > endXValue ? startXValue : endXValue);
			// Each axis receives its smaller value as minimum, whichever way the drag went.
			axesModel.getYAxisSecondary().adjustAxis(
					startYValueSec < endYValueSec ? startYValueSec : endYValueSec,
					startYValueSec > endYValueSec ? startYValueSec : endYValueSec,
					renderer.getHeight());
			axesModel.adjustYAxis(renderer.getHeight(),
					startYValue < endYValue ? startYValue : endYValue,
					startYValue > endYValue ? startYValue : endYValue);
			// Cleared so isSelected returns false after zooming.
			resetSelection();

			return true;
		}
		return false;
	}
}
