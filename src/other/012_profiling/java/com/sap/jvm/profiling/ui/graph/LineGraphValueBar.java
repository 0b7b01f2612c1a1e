package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.GraphAxisModel;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 *	Class managing the value maker on line graphs.
 */
public final class LineGraphValueBar {

	private static final int TEXT_LEFT_MARGIN = 10;
	private static final int TEXT_RIGHT_MARGIN = 10;
	private static final int TEXT_TOP_MARGIN = 2;
	private static final int TEXT_BOTTOM_MARGIN = 2;
	private static final int TEXT_WIDTH_MARGIN = TEXT_LEFT_MARGIN + TEXT_RIGHT_MARGIN;
	private static final int TEXT_HIGHT_MARGIN = TEXT_TOP_MARGIN + TEXT_BOTTOM_MARGIN;
	
	//close btn dimension
	private static final int CLOSE_BUTTON_SIZE = 6;
	private static final int SHADOW_BORDER = 3;
	
	private boolean enabled;
	private boolean visible;
	private Renderer renderer;
	private XYGraphAxesModel axesModel;
	private LineGraphContainer container;
	private LineGraphValueBarToolTipProvider provider;
	
	private int pixelPos;
	private double lastXValue;
	private boolean positionSet = false;
	
	private boolean showCloseBtn = true;
	private int closeBtnX = -1;
	private int closeBtnY = -1;
	
	
	public LineGraphValueBar(Renderer renderer, XYGraphAxesModel axesModel, LineGraphContainer container) {
		this.renderer = renderer;
		this.axesModel = axesModel;
		this.container = container;
	}
	
	public void setProvider(LineGraphValueBarToolTipProvider provider) {
		this.provider = provider;		
		enabled = (this.provider != null);		
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Checks if the line graph position is in the given range.
	 * @param min
	 * @param max
	 * @return <code>true</code> if the line graph position is within the given range.
	 */
	public boolean isIn(int min, int max) {
		// The bounds are strict and visibility is ignored. After closeValueBar the position is -1,
		// so this is false for any min of -1 or more.
		if (enabled == true && pixelPos > min && pixelPos < max) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Checks if the line graph position is hovered.
	 * @param pos
	 * @return
	 */
	public boolean isHovered(int pos) {
		// The hover zone is narrower than SHADOW_BORDER (3) on each side. For a bar at 100 this
		// covers 98 to 102.
		if (enabled == true && visible == true && Math.abs(pos - pixelPos) < SHADOW_BORDER) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Checks if the marker's close button is hovered.
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean isCloseButtonHovered(int x, int y) {
		// The hit box is a square of ±5 pixels around the close button centre computed in
		// drawValueBar. Before the first draw the centre is (-1, -1).
		if (enabled == true && visible == true && showCloseBtn == true &&
			Math.abs(x - closeBtnX) < CLOSE_BUTTON_SIZE && Math.abs(y - closeBtnY) < CLOSE_BUTTON_SIZE) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Closes/hides the marker.
	 */
	public void closeValueBar() {
		visible = false;
		// The position is reset to -1 so that isIn no longer matches a bar that was closed.
		pixelPos = -1;
		closeBtnX = -1;
		closeBtnY = -1;
	}
	
	/**
	 * Gets the visibility of the line graph position marker.
	 * @return
	 */
	public boolean isVisible() {
		if (enabled == true && visible == true) {
			return true;
		} else {
			return false;
		}
	}	
	
	/**
	 * Sets the pixel position of the position marker.
	 * @param pos horizontal position in pixel.
	 */
	public void setPosition(int pos) {
		pixelPos = pos;
		// positionSet is handed to notifyValueBarListeners once the drawn x value changes. It is
		// cleared after that change, even when the draw is silent.
		positionSet = true;
		visible = true;
	}
	
	/**
	 * Gets the pixel position of the position marker.
	 * @return horizontal position in pixel.
	 */
	public int getPosition() {
		return pixelPos;
	}

	/**
	 * Forces position back to visible range.
	 * @param width
	 */
	public void checkPositionAndAdjust(int width) {
		if (enabled == true) {
			// Positions beyond the width go to width - 1, and positions below 2 go to 2. A
			// position equal to width is kept. With width 400, 450 becomes 399 and 0 becomes 2.
			if (pixelPos > width) {
				pixelPos = width - 1;
			} else if (pixelPos < 2 ){
				pixelPos = 2;
			}
		}
	}
	
	public int getTipHeight() {
		// The provider is null only while the bar is disabled, so the enabled check must come
		// first.
		if (enabled == true && provider.isBarValueTooltipAvailable()) {
			return renderer.getFontHeight() + TEXT_HIGHT_MARGIN + SHADOW_BORDER;
		} else {
			return renderer.getFontHeight();
		}
	}
	
	/*
	 * the list of the text for screen reader
	 */
	private List<String> valueStates = new ArrayList<String>();
	
	/**
	 * Gets the accessible value state of the value bar.
	 * @return
	 */
	public String getAccessibleValueState(){
		StringBuilder result = new StringBuilder("Value Bar ");
		// Entry 0 holds the x text and the other entries hold one y text per graph. "y values" is
		// used once there are at least two graph entries. Every y entry, including the last, is
		// followed by ", ".
		if(valueStates.isEmpty() == false ){
			result.append("x axis value, " );
			result.append(valueStates.get(0));			
			if(valueStates.size() > 2){
				result.append(", y values, ");
			} else {
				result.append(", y value, ");
			}
			for(int i=1; i<valueStates.size();i++){
				result.append(valueStates.get(i));
				result.append(", ");
			}
		} 
		return result.toString();
	}
	
	/**
	 * Draws the line graph position marker on the paint area.
	 * @param paintRec Rectangular paint area
	 * @param clipRec Rectangular clip area
	 * @param silent don't send notifications to listeners when 
	 * the position changes (used if the position is changed from 
	 * outside).
	 */
	public void drawValueBar(Rectangle paintRec, Rectangle clipRec, boolean silent) {
		// Nothing is drawn, and no listener is notified, while the bar is disabled, closed or the
		// container is empty.
		if (enabled && visible && !container.isEmpty()) {
			renderer.setPaintArea(paintRec, clipRec);
			
			// The vertical line runs from y = 2 to 4 pixels short of the height, with 3 pixel wide
			// caps at both ends.
			int height = renderer.getHeight() - 4;
			renderer.setForeground(Color.GRAY);
			renderer.drawLine(pixelPos - 1, height, pixelPos + 1, height);
			renderer.drawLine(pixelPos - 1, 2, pixelPos + 1, 2);
			renderer.drawLine(pixelPos, height, pixelPos, 2);
			renderer.setDefaultColors();
					
			double xVal = axesModel.getXValue(renderer.getWidth(), pixelPos);
			
			// draws the tip at the top
			valueStates.clear();
			valueStates.add(provider.getXAxisValueText(xVal));
			if (provider.isBarValueTooltipAvailable()) {
				drawBarValue(pixelPos, height, valueStates.get(0));
			}
			
			List<Rectangle> tips = new ArrayList<Rectangle>();			
			List<LineGraphDataSet> allGraphs = container.getAllGraphs();
			List<Boolean> secondaryFlags = container.getSecondaryAxisFlags();
			
			for (int graphIdx = 0; graphIdx < allGraphs.size(); graphIdx++) {
				LineGraphDataSet graph = allGraphs.get(graphIdx);
				// use secondary axis if applicable
				GraphAxisModel yAxis = (secondaryFlags.get(graphIdx) ? axesModel.getYAxisSecondary() : axesModel.getYAxis());
				
				if (provider.isGraphValueToltipAvailable(graph) == true && graph.isXIn(xVal)) {
					List<Point2D> list = container.getGraphRenderer().getPaintedGraphPolygon(graph);
					if (list == null || list.isEmpty()) {
						// graph was probably scrolled out of visible area...
						continue;
					}
						
					// The index is of a point on the bar's x, or else of the nearest point to its
					// left.
					int idx = findPoint(list, pixelPos);
					Point2D low = list.get(idx);
					int y = low.y;
					// Several points can share the bar's x, as on a vertical segment. The tip is
					// then placed at the largest y among them.
					if ( low.x == pixelPos) {
						// exactly on a point
						int max = low.y;
						int i = 1;
						while ((idx - i) >= 0 && (low = list.get(idx - i)).x == pixelPos) {
							i++;
							max = Math.max(max, low.y);
						}
						i = 1;
						while ((idx + i) < list.size() && (low = list.get(idx + i)).x == pixelPos) {
							i++;
							max = Math.max(max, low.y);
						}
						y = max;
					} else  if (idx + 1 < list.size()) {
						// linearly interpolate
						Point2D next = list.get(idx + 1);
						// Linear interpolation between the neighbours. With (10,100), (20,140) and
						// the bar at 15: dy = 4 and y = 120. Past the last point, y stays at the
						// last point's y.
						double dy = (double) (next.y - low.y) / (next.x - low.x);
						y = (int) (low.y + (dy * (pixelPos - low.x)));
					}
					
					double yValue = yAxis.getValue(renderer.getHeight(), y);
					// Tips and accessible entries are made only for values within the axis range.
					if (yValue >= yAxis.getMin() && yValue <= yAxis.getMax()) {
						String text = provider.getYAxisValueText(graph, yValue);
						if (text != null) {
							tips.add(getValueTipArea(pixelPos, y, new TipEntry(text, provider.getTipColor(graph))));
						}
						valueStates.add(graph.getName() + ' ' + text);
					}		
				}
			}
			
			// successor inside (vertical) range of the predecessor must be positioned
			// below...
			// realize via shifting tips
			if (!tips.isEmpty()) {
				// The tips are ordered by ascending y, so each one only needs to be compared with
				// its predecessor.
				Collections.sort(tips, new Comparator<Rectangle>() {
					@Override
					public int compare(Rectangle rec1, Rectangle rec2) {
						return rec1.y - rec2.y;
					};
				});
				
				//shift overlapping tips
				Rectangle recLast = tips.get(0);
				for (int i = 1; i < tips.size(); i++) {
					Rectangle rec = tips.get(i);
					// When a tip shares x range with its predecessor and ends below the
					// predecessor's y plus 3, it is moved to the predecessor's y + its own height
					// + 3.
					if (rec.isInXRange(recLast) && rec.y_end < (recLast.y + SHADOW_BORDER)) {
						// move rec below the predecessor
						int newY = (recLast.y + rec.height + 3);
						rec.update(rec.x, newY, rec.width, rec.height);
					}
					recLast = rec;
				}
			
				if (tips.size() > 1) {
					//value bar > 1 make sure tip shows y values at one screen
					int lowest = tips.get(0).y_end;
					int highest = tips.get(tips.size() - 1).y;
					// One common delta keeps the stacked tips' relative spacing. If the highest y
					// is 310 at height 300, every tip moves by 10.
					int moveUpDelta = Math.max(0, -lowest);
					int moveDownDelta = Math.max(0, highest-renderer.getHeight());
					int delta = moveDownDelta - moveUpDelta;
					if(delta != 0){
						//all tips should go the same delta (negative is move upwards and positive is move downwards relative to raw value)
						for (int i = 0; i < tips.size(); i++) {
							Rectangle tip = tips.get(i);
							tip.update(tip.x, tip.y - delta, tip.width, tip.height);
						}	
					}				
				}
				
				// now draw all tips
				for (int i = 0; i < tips.size(); i++) {
					drawTip(tips.get(i));
				}
			}
			
			renderer.setDefaultColors();
			
			// Listeners are told only when the x value changes. A silent draw still records the
			// new value, so the same move is not reported by a later draw.
			if (xVal != lastXValue) {
				// value bar has moved !
				
				if (silent == false) {
					// active interaction
					container.notifyValueBarListeners(renderer.getWidth(), getPosition(), positionSet);
				}
				lastXValue = xVal;				
				positionSet = false;
			}
		} 	
	}

	/**
	 * Finds graph point which matches the position the value bar points to.
	 * This method implements binary search in a sorted array.
	 * 
	 * @param list
	 * @param x
	 * @return
	 */
	private int findPoint(List<Point2D> list, int x) {
        // The list must be sorted by x ascending. With x values 0, 10, 20 and a target of 15 the
        // result is 1. A target below all points gives 0, and so does an empty list, which callers
        // exclude.
        int low = 0;
        int high = list.size() - 1;

        while (low <= high) {
            int mid = (low + high) >> 1;
            Point2D midVal = list.get(mid);
            double cmp = midVal.x - x;

            if (cmp < 0) {
            	low = mid + 1;
            } else if (cmp > 0) {
            	high = mid - 1;
            } else {
                return mid; // key found
            }
        }
        // not found return closest point
        return (low == 0 ? 0 : (low - 1));
	}
	
	/**
	 * Draws a tip at the given position
	 */
	private void drawTip(Rectangle rec) {
		TipEntry tip = (TipEntry) rec.getData();
		renderer.setAlpha(80);
		renderer.setFillColor(Color.GRAY);
		// The shadow is drawn first, offset by SHADOW_BORDER, so the translucent tip is painted
		// over it.
		renderer.fillRectangle(rec.x + SHADOW_BORDER, rec.y - SHADOW_BORDER, rec.width, rec.height);
		
		renderer.setAlpha(150);
		renderer.setFillColor(tip.color);
		renderer.fillRectangle(rec.x, rec.y, rec.width, rec.height);
		
		renderer.setDefaultColors();
		renderer.setAlpha(255);
		renderer.drawRectangle(rec.x, rec.y, rec.width, rec.height);
		// Each following text line is drawn one font height further down in y from the tip's y.
		int y = rec.y - TEXT_BOTTOM_MARGIN;
		for (String text : tip.textLines) {
			renderer.drawString(text, rec.x + TEXT_LEFT_MARGIN, y);
			y -= renderer.getFontHeight();
		}
	}
	
	/**
	 * Draw position maker tip.
	 * @param posX
	 * @param posY
	 * @param text
	 */
	private void drawBarValue(int posX, int posY, String text) {
		if (text == null) return;
		
		int h =  renderer.getFontHeight() + TEXT_HIGHT_MARGIN;
		int w = renderer.getStringWidth(text) + TEXT_WIDTH_MARGIN;
		// The box is centred on the bar. A text 50 wide gives w = 70 and x = posX - 35.
		int x = posX - w/2;
		int y = posY + h + SHADOW_BORDER;
	
		if (showCloseBtn) {
			// compute close btn location
			closeBtnX = x + w + 3;
			closeBtnY = y - 2 - (renderer.getFontHeight() / 2) + 1;
			w = w + CLOSE_BUTTON_SIZE + 5;
		}
		
		renderer.setAlpha(80);
		renderer.setFillColor(Color.GRAY);
		renderer.fillRectangle(x + SHADOW_BORDER, y - SHADOW_BORDER, w, h);
		
		renderer.setAlpha(180);
		renderer.setFillColor(Color.TOOLTIP_ORANGE);
		renderer.fillRectangle(x, y, w, h);
		renderer.drawRectangle(x, y, w, h);
		renderer.setAlpha(255);
		renderer.drawString(text, x + TEXT_LEFT_MARGIN, y - TEXT_TOP_MARGIN);
				
		if (showCloseBtn) {
			// draws close btn
			int x1 = closeBtnX - 3;
			int y1 = closeBtnY - 3;
			int x2 = x1 + (CLOSE_BUTTON_SIZE);
			int y2 = y1 + (CLOSE_BUTTON_SIZE);
			renderer.setForeground(Color.DARK_GRAY);
			renderer.setAlpha(128);
			renderer.drawLine(x1+1, y1, x2, y2-1);
			renderer.drawLine(x1, y1 + 1, x2-1, y2);
			renderer.drawLine(x1+1, y2, x2, y1+1);
			renderer.drawLine(x1, y2 - 1, x2-1, y1);
			renderer.setAlpha(255);
			renderer.drawLine(x1, y1, x2, y2);
			renderer.drawLine(x1, y2, x2, y1);
		}
			
		return;
	}

	
	private Rectangle getValueTipArea(int posX, int posY, TipEntry tip) {
		if (tip.textLines == null) return null;
		int lines = tip.textLines.length;
		
		int h = lines * renderer.getFontHeight() + TEXT_HIGHT_MARGIN;
		int w = 0;
		for (String line : tip.textLines) {
			w = Math.max(w, renderer.getStringWidth(line));
		}
		w += TEXT_WIDTH_MARGIN;
		int y = posY;
		int x = posX;
		// The tip flips to the left of the bar when the space to its right, minus the right
		// margin, is not wider than the tip. With width 500, x 450 and w 60: 40 <= 60, so x
		// becomes 381.
		if (renderer.getWidth() - x - TEXT_RIGHT_MARGIN <= w) {
			// too long -> draw tip on left side of value marker
			renderer.drawPoint(x - 2, y);
			renderer.drawLine(x-3, y-1, x-3, y+1);
			renderer.drawLine(x-4, y-2, x-4, y+2);
			x -= w + 9;
		} else {
			renderer.drawPoint(x + 2, y);
			renderer.drawLine(x+3, y-1, x+3, y+1);
			renderer.drawLine(x+4, y-2, x+4, y+2);
			x = x + 7;
		}
		y = y + h - 3;
		
		return new Rectangle(x, y, w, h, tip);
	}
	
	
	private class TipEntry {
		String[] textLines;
		Color color;
		
		public TipEntry(String text, Color color) {
			this.textLines = text.split("\n");
			// Each "\n" starts a new tip line, and a null color falls back to yellow.
			this.color = (color == null ? Color.TOOLTIP_YELLOW : color);
		}
	}	
}
