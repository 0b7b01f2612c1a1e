/*
 * Tracks a horizontal selection of axis values made by dragging on the rendered graph, converting
 * pixels to values through the shared axis model. The borders are stored as double min and max,
 * and a selection counts only while enabled and min differs from max, so resetSelection collapses
 * it by setting min to max. A drag begins with startSelection, or with setMinAsStart or
 * setMaxAsStart to move one border, and continues with select(int). adaptSelectionToRaster can
 * then snap the result to a fixed period or an anchor list, and drawSelection paints the shaded
 * band.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisModel;
import com.sap.jvm.profiling.ui.graph.axes.RasterAnchorsList;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

public class RangeLineTableRangeSelector {
	
	private Renderer renderer;
	private RangeLineAxisModel axisModel;
	private boolean enabled;
	private double min;
	private double max;
	private int startPos;
	/**
	 * A raster of -1 turns periodic snapping off and a null anchor list turns anchor snapping off;
	 * enabling either mode clears the other.
	 */
	private double raster = -1;
	private RasterAnchorsList selectionAnchors = null;
	
	public RangeLineTableRangeSelector(Renderer renderer, RangeLineAxisModel axisModel) {
		this.renderer = renderer;
		this.axisModel = axisModel;
	}
	
	public void enableRasterSelection(double rasterPeriod){
		// A period of zero is rejected as well as negative ones.
		if (rasterPeriod<=0){
			throw new IllegalArgumentException("The selection raster could not be a negative value.");
		}
		selectionAnchors = null;
		raster = rasterPeriod;
	}
	
	public void enableRasterSelection(RasterAnchorsList anchors){
		disableRasterSelection();
		if (anchors!=null){
			selectionAnchors = anchors;
		}
	}

	public void disableRasterSelection(){
		raster = -1;
		selectionAnchors = null;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public boolean isSelected(){
		return this.enabled && this.min!=this.max;
	}
	
	public void enable(boolean enable){
		this.enabled = enable;
	}

	
	public boolean resetSelection() {
		if (isSelected()){
			this.min = this.max;
			return true;
		} else {
			return false;
		}
	}

	public boolean select(long minValue, long maxVale) {
		if (enabled){
			if (min>max){
				throw new IllegalArgumentException("The min selection border cannot be greater then the max border.");
			}
			this.min = minValue;
			this.max = maxVale;
			return true;
		}
		return false;
	}
	
	/**
	 * With an existing selection only min moves to the press point and max is kept; otherwise both
	 * borders collapse onto it.
	 */
	public void startSelection(int pos){
		this.startPos = pos;
		if (isSelected()){
			min = axisModel.getMin()+axisModel.toValue(startPos);
		} else {
			max = min = axisModel.getMin()+axisModel.toValue(startPos);
		}
	}
	
	/**
	 * Anchoring the drag at the min border pixel makes the next select(int) keep min fixed while
	 * the other border follows the mouse.
	 */
	public void setMinAsStart(){
		startPos = axisModel.getPixelPosition(min);
	}

	public void setMaxAsStart(){
		startPos = axisModel.getPixelPosition(max);
	}

	public boolean select(int selectedPos){
		// Moves of 5 pixels or less from the start are ignored, so a click does not create a
		// selection.
		if (enabled && Math.abs(selectedPos-startPos)>5){
			int posMin;
			int posMax = selectedPos;
			
			// Clamps the drag to the drawable width. Example: with startPos 100, a drag to 40 sets
			// min from pixel 40 and max from pixel 100.
			if (posMax<2){
				posMax = 2;
			} else if (posMax>renderer.getWidth()) {
				posMax = renderer.getWidth()-1;
			}
			
			// Dragging left of the start swaps the ends; dragging right puts min at the start and
			// updates max.
			if (posMax<startPos){
				posMin = posMax;
				posMax = startPos;
				min = axisModel.getMin()+axisModel.toValue(posMin);
				max = axisModel.getMin()+axisModel.toValue(posMax);
			} else {
				posMin = startPos;
				min = axisModel.getMin()+axisModel.toValue(posMin);
				max = axisModel.getMin()+axisModel.toValue(posMax);
			}
			return true;
		}
		return false;
	}

	/**
	 * Hover tests are strict: inside means between the borders, and a border counts as hovered
	 * within 2 pixels.
	 */
	public boolean isHovered(int pos){
		if (isSelected()){
			int posMin = axisModel.getPixelPosition(min);
			int posMax = axisModel.getPixelPosition(max);
			return (pos > posMin && pos < posMax);
		}
		return false;
	}
	
	public boolean isMinBorderHovered(int pos) {
		if (isSelected()){
			int posMin = axisModel.getPixelPosition(min);
			return (Math.abs(pos-posMin)<3);
		}
		return false;
	}

	public boolean isMaxBorderHovered(int pos) {
		if (isSelected()){
			int posMax = axisModel.getPixelPosition(max);
			return (Math.abs(pos-posMax)<3);
		}
		return false;
	}

	/**
	 * Returns whether a band was drawn, so the caller knows the selection is visible.
	 */
	boolean drawSelection(Rectangle graph, int topOffset){
		if (enabled){
			if (isSelected()){
				int minPixel = axisModel.getPixelPosition(min);
				int maxPixel = axisModel.getPixelPosition(max);
				renderer.setPaintArea(graph);
				renderer.setFillColor(Color.GRAY);
				renderer.setAlpha(15);
				renderer.fillRectangle(minPixel,graph.height - topOffset,maxPixel-minPixel,graph.height - topOffset);
				renderer.setAlpha(255);
				renderer.setLineStyle(Renderer.LineType.LINE_DOT);
				renderer.setForeground(Color.GRAY);
				renderer.drawLine(minPixel, graph.height - topOffset, minPixel, 0);
				renderer.drawLine(maxPixel, graph.height - topOffset, maxPixel, 0);
				renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
				renderer.setDefaultColors();
				
				renderer.setPaintArea(null);
				return true;
			}
		}
		return false;
	}
	/**
	 * If the raster is enable then min border should be lover - to snap 
	 * to the nearest raster step.
	 * 
	 * @return - whether the selection has been snapped
	 */
	public boolean adaptSelectionToRaster(){
		// Example with raster 10: min 23 becomes 20 and max 47 becomes 50, while exact multiples
		// are kept.
		if (raster>0){
			min = min % raster==0?min:min-min%raster;
			max = max % raster==0?max:max+raster-max%raster;
			return true;
		} else if (selectionAnchors!=null){
			// Min snaps to the anchor at or below it and max to the anchor at or above it, so
			// snapping only widens the selection.
			min = selectionAnchors.getValueAt(find(selectionAnchors, min, true));  
			max = selectionAnchors.getValueAt(find(selectionAnchors, max, false));
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Binary search over the anchor values that returns the index of an exact match. Otherwise
	 * high ends on the last value below val and low on the first above, and the choice is clamped
	 * into the list. Example: anchors 0,10,20 with val 15 give 1 for nextLow and 2 otherwise; val
	 * 25 gives 2 either way.
	 */
	private long find(RasterAnchorsList list, double val, boolean nextLow) {
	    long low = 0;
	    long high = list.getLength()-1;
	    
	    while (low <= high) {
	        long mid = (low + high) >> 1;
	        double midVal = list.getValueAt(mid);
	        
	        double cmp = midVal - val;

	        if (cmp < 0)
	            low = mid + 1;
	        else if (cmp > 0)
	            high = mid - 1;
	        else
	            return mid; // key found
	    }
	    long result = nextLow?high:low;
    	return result < 0?0:(result>list.getLength()-1?list.getLength()-1:result);
	}
	
	/**
	 * The casts truncate the stored doubles toward zero.
	 */
	public long getMin() {
		return (long) min;
	}
	
	public long getMax() {
		return (long) max;
	}

}
