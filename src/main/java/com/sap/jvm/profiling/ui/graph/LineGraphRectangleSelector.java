package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

/**
 * Rectangle selection on the main chart. It is stored as data values for X, primary Y and
 * secondary Y, and mapped to pixels again on every draw or hit test.
 */
public final class LineGraphRectangleSelector {
	
	/**
	 * Indicates if selector is enabled.
	 */
	private boolean enabled;
	
	private Renderer renderer;
	
	private XYGraphAxesModel axesModel;
	
	private double startXValue;

	private double startYValue;
	
	private double startYValueSec;
	
	private double endXValue;

	private double endYValue;
	
	private double endYValueSec;
	
	/**
	 * A value of 0 or less means snapping is off; -1 marks the off state.
	 */
	private double raster;
	

	public LineGraphRectangleSelector(Renderer renderer, XYGraphAxesModel axesModel) {
		this.raster = -1.0;
		this.renderer = renderer;
		this.axesModel = axesModel;
	}
	
	/**
	 * Returns the selection start-x value.
	 * @return Selector start point X value.
	 */
	public double getStartX(){
		return this.startXValue;
	}
	
	/**
	 * Returns the selection start-y value.
	 * @return Selector start point Y value.
	 */
	public double getStartY(){
		return this.startYValue;
	}
	
	/**
	 * Returns the selection start-y secondary-y-axis value.
	 * @return Selector start point Y value for secondary Y axis.
	 */
	public double getStartYsecondary(){
		return this.startYValueSec;
	}
	
	/**
	 * Returns the selection end-x value.
	 * @return Selector end point X value.
	 */
	public double getEndX(){
		return this.endXValue;
	}
	
	/**
	 * Returns the selection end-y value.
	 * @return Selector end point Y value.
	 */
	public double getEndY(){
		return this.endYValue;
	}
	
	/**
	 * Returns the selection end-y secondary-y-axis value.
	 * @return Selector end point Y value for secondary Y axis.
	 */
	public double getEndYsecondary(){
		return this.endYValueSec;
	}
	
	/**
	 * Enables/disables selector.
	 * @param enable	Enables selector in case of <code>true</code>. 
	 */
	public void enable(boolean enable){
		this.enabled = enable;
	}
	
	/**
	 * Returns the state of selector.
	 * @return State of current selector
	 */
	public boolean isEnabled(){
		return this.enabled;
	}
	
	/**
	 * Enables the snap selection functionality. 
	 * @param rasterPeriod Raster period for snap functionality.
	 */
	public void enableRasterSelection(double rasterPeriod) {
		// Zero is rejected as well, since only a raster above 0 counts as enabled.
		if (rasterPeriod <= 0) {
    		throw new IllegalArgumentException("The selection raster could not be a negative value.");
		}
		this.raster = rasterPeriod;
	}
	
	/**
	 * Disables the raster selection.
	 */
	public void disableRasterSelection() {
		this.raster = -1.0;
	}
	
	public boolean isSelected(){
		// Disabling hides the selection without clearing it. resetSelection zeroes start and end,
		// so it then counts as not selected.
		return this.enabled && (this.startXValue != this.endXValue || this.startYValue != this.endYValue);
	}
	
	/**
	 * Resets selection.
	 * 
	 * @return Returns <code>true</code> if selection was found and reset.
	 */
	public boolean resetSelection(){
		if (this.isSelected()) {
			this.endXValue = 0;
			this.startXValue = 0;
			this.endYValue = 0;
			this.startYValue = 0;
			this.endYValueSec = 0;
			this.startYValueSec = 0;
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * Starts selection.
	 * 
	 * @param x X screen value of selection starting point.
	 * @param y Y screen value of selection starting point.
	 */
	public void startSelection(int x, int y){
		this.startXValue = axesModel.getXValue(renderer.getWidth(), x);
		this.startYValue = axesModel.getYAxis().getValue(renderer.getHeight(), y );
		// The same pixel y is converted on both Y axes, so zoom can set each of them.
		this.startYValueSec = axesModel.getYAxisSecondary().getValue(renderer.getHeight(), y );
	}

	/**
	 * Selects constructed rectangle.
	 * 
	 * @param x X screen value of selection end point.
	 * @param y Y screen value of selection end point.
	 * @return <code>true</code> if selection is constructed selection.
	 */
	public boolean select(int x, int y) {
        
		int startXPos = this.axesModel.getXAxis().getPosition(renderer.getWidth(), this.startXValue);
		int startYPos = this.axesModel.getYAxis().getPosition(renderer.getHeight(), this.startYValue);
		
		// Ends within 3 px of the start in either direction are rejected, and the previous end
		// values stay. Example: start at pixel 100, so 103 is rejected and 104 accepted.
		if ((Math.abs(x - startXPos) <= 3) || (Math.abs(y - startYPos) <= 3)) {
			return false;
		}
		
		this.endXValue = this.axesModel.getXAxis().getValue(renderer.getWidth(), x);
		this.endYValue = this.axesModel.getYAxis().getValue(renderer.getHeight(), y);
		this.endYValueSec = this.axesModel.getYAxisSecondary().getValue(renderer.getHeight(), y);

        return true;
	}
	
	/**
	 * Corrects the constructed rectangle if raster based selection is enabled.
	 */
	public boolean adaptSelectionToRaster() {
		if (this.raster > 0) {
			// X start rounds down and end rounds up; Y start rounds up and end rounds down. With
			// raster 10, start 23 and end 47 give X 20..50 and Y 30..40. Java % keeps the sign, so
			// X start -23 becomes -20.
			this.startXValue = ((startXValue % raster) == 0) ? this.startXValue : this.startXValue - (this.startXValue % this.raster);
			this.endXValue = ((endXValue % raster) == 0) ? this.endXValue : this.endXValue + this.raster - (this.endXValue % this.raster);
			this.startYValue = ((startYValue % raster) == 0) ? this.startYValue : this.startYValue - (this.startYValue % this.raster) + raster;
			this.endYValue = ((this.endYValue % raster) == 0) ? this.endYValue : this.endYValue - (this.endYValue % raster);
			this.startYValueSec = ((startYValueSec % raster) == 0) ? this.startYValueSec : this.startYValueSec - (this.startYValueSec % this.raster) + raster;
			this.endYValueSec = ((this.endYValueSec % raster) == 0) ? this.endYValueSec : this.endYValueSec - (this.endYValueSec % raster);
			return true;
		}
		return false;
	}
	
	/**
	 * Checks if mouse coordinates are in rectangle.
	 * 
	 * @param posX x coordinate.
	 * @param posY y coordinate.
	 * @return <code>true</code> if x and y are in rectangle
	 */
	public boolean isHovered(int posX, int posY) {
		
		if(isSelected()){
            
            // The test is done in pixels with inclusive edges and accepts either drag direction.
            int posX1 = this.axesModel.getXPosition(renderer.getWidth(), this.startXValue);
            int posX2 = this.axesModel.getXPosition(renderer.getWidth(), this.endXValue);
            int posY1 = this.axesModel.getYPosition(renderer.getHeight(), this.startYValue, false);
            int posY2 = this.axesModel.getYPosition(renderer.getHeight(), this.endYValue, false);
            
            if (posX1 < posX2) {
                if((posX < posX1) || (posX > posX2)) {
                    return false;
                }
            } else if((posX < posX2) || (posX > posX1)){
                return false;
            }
            
            if (posY1 < posY2) {
                if((posY < posY1) || (posY > posY2)) {
                    return false;
                }
            } else if((posY < posY2) || (posY > posY1)){
                return false;
            }
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Draws the rectangle selection.
	 * @return Returns <code>true</code> if selection is drawn. 
	 */
	public boolean drawSelection() {
		if (this.isSelected()) {
			int posX, width;
			// Start and end are ordered so width and height stay non-negative whatever the drag
			// direction. posY comes from the larger Y value.
			if (startXValue < endXValue) {
				posX = this.axesModel.getXPosition(renderer.getWidth(), this.startXValue);
				width = this.axesModel.getXPosition(renderer.getWidth(), this.endXValue) - posX;
			} else {
				posX = this.axesModel.getXPosition(renderer.getWidth(), this.endXValue);
				width = this.axesModel.getXPosition(renderer.getWidth(), this.startXValue) - posX;
			}
			
			int posY, height;
			if (startYValue < endYValue) {
				posY = this.axesModel.getYPosition(renderer.getHeight(), this.endYValue, false);
				height = posY - this.axesModel.getYPosition(renderer.getHeight(), this.startYValue, false);
			} else {
				posY = this.axesModel.getYPosition(renderer.getHeight(), this.startYValue, false);
				height = posY - this.axesModel.getYPosition(renderer.getHeight(), this.endYValue, false);
			}
			
			renderer.setFillColor(Color.LIGHT_GRAY);
			// The fill is translucent so graphs show through. Alpha, colours and line style are
			// restored afterwards so later drawing is unaffected.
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
		if (isSelected()) {
			// Recorded before the axes change, so the previous view can be restored.
			this.axesModel.markUndo();
			this.axesModel.adjustXAxis(renderer.getWidth(), 
					this.startXValue < this.endXValue ? this.startXValue : this.endXValue, 
					this.startXValue > this.endXValue ? this.startXValue : this.endXValue);
			this.axesModel.getYAxisSecondary().adjustAxis(
					this.startYValueSec < this.endYValueSec ? this.startYValueSec : this.endYValueSec, 
					this.startYValueSec > this.endYValueSec ? this.startYValueSec : this.endYValueSec,
					renderer.getHeight());
			this.axesModel.adjustYAxis(renderer.getHeight(), 
					this.startYValue < this.endYValue ? this.startYValue : this.endYValue, 
					this.startYValue > this.endYValue ? this.startYValue : this.endYValue);
			
			// Cleared because the stored rectangle now spans the whole view.
			this.resetSelection();
			return true;
		}
		return false;
	}
	

}
