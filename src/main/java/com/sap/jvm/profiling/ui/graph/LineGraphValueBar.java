/*
 * Draws a vertical value bar at one pixel column over the line graphs. The bar has a label for its
 * x value near the bottom, with a close cross, and one tip per graph giving that graph's y value
 * where it crosses the bar. Setting a tooltip provider enables the bar, setPosition shows it and
 * closeValueBar hides it. drawValueBar converts the column to an x value and reads each graph's
 * painted polygon to find its y. It stacks overlapping tips, keeps them inside the window and
 * notifies container listeners when the x value changes. Each draw also refills the text that
 * getAccessibleValueState reports.
 */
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

public final class LineGraphValueBar
{	
	private static final int TEXT_LEFT_MARGIN= 10;
	private static final int TEXT_RIGHT_MARGIN= 10;
	
	private static final int TEXT_TOP_MARGIN= 2;
	private static final int TEXT_BOTTOM_MARGIN= 2;
		
	private static final int TEXT_WIDTH_MARGIN= TEXT_LEFT_MARGIN + TEXT_RIGHT_MARGIN;
	private static final int TEXT_HIGHT_MARGIN= TEXT_BOTTOM_MARGIN + TEXT_TOP_MARGIN;
	
	private static final int CLOSE_BUTTON_SIZE= 6; 
	
	private static final int SHADOW_BORDER= 3;
	
	private boolean enabled;
	private boolean visible;
	private Renderer renderer;
	private XYGraphAxesModel axesModel;
	private LineGraphContainer container;
	private LineGraphValueBarToolTipProvider provider;
	private int pixelPos;
	private double lastXValue;	
	/**
	 * Set by setPosition and passed to listeners on the next draw whose x value differs from
	 * lastXValue; that draw then clears it.
	 */
	private boolean positionSet= false;
	
	private boolean showCloseBtn = true;
	/**
	 * Centre of the close cross, computed only while the bar label is drawn; -1 until then and
	 * after closeValueBar.
	 */
	private int closeBtnX = -1;
	private int closeBtnY = -1;
	
	public LineGraphValueBar(Renderer renderer, XYGraphAxesModel axesModel, LineGraphContainer container)
	{
		this.renderer= renderer;
		this.axesModel= axesModel;
		this.container= container;
	}
	
	public void setProvider(LineGraphValueBarToolTipProvider provider)
	{
		this.provider= provider;
		// A non-null provider is what enables the bar, so every enabled path may call provider
		// without a null check.
		this.enabled= this.provider != null;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public boolean isIn(int min, int max)
	{
		// Both bounds are exclusive, so a bar exactly on min or max counts as outside.
		return enabled && pixelPos > min && pixelPos < max; 
	}
	
	public boolean isHovered(int pos)
	{
		// A hit is within 2 pixels of the bar on either side.
		return enabled && visible && Math.abs(pos - pixelPos) < SHADOW_BORDER;
	}
	
	public boolean isCloseButtonHovered(int x, int y) {
		// Matches a square reaching 5 pixels on each side of the cross centre; it can only hit
		// after drawBarValue has placed the cross.
		return enabled && visible && showCloseBtn && Math.abs(x - closeBtnX) < CLOSE_BUTTON_SIZE && Math.abs(y - closeBtnY) < CLOSE_BUTTON_SIZE;
	}
	
	public void closeValueBar() {
		visible = false;
		// -1 keeps isIn false for any min of -1 or more until a new position is set.
		pixelPos = -1;
		closeBtnX = -1;
		closeBtnY = -1;
	}
	
	public boolean isVisible()
	{
		return enabled && visible;
	}
	
	public void setPosition(int pos)
	{
		this.pixelPos = pos;
		this.positionSet= true;
		this.visible= true;
	}
	
	public int getPosition()
	{
		return pixelPos;
	}
	
	public void checkPositionAndAdjust(int width)
	{
		// Clamps the bar into view: with width 500, 600 becomes 499 and 0 becomes 2; a position
		// exactly equal to width is left as it is.
		if(enabled) 
		{
			if(pixelPos > width)
			{
				pixelPos= width - 1;
			}
			else if(pixelPos < 2)
			{
				this.pixelPos= 2;
			}
		}		
	}
	
	public int getTipHeight() {
		return enabled && provider.isBarValueTooltipAvailable() ? renderer.getFontHeight()+TEXT_HIGHT_MARGIN+SHADOW_BORDER : renderer.getFontHeight();
	}
	
	/**
	 * Filled by drawValueBar: the first entry is the x value text and each later entry is a graph
	 * name followed by its y text.
	 */
	private List<String> valueStates = new ArrayList<String>();
	
	public String getAccessibleValueState() {
		StringBuilder result = new StringBuilder("Value Bar ");
		if(valueStates.isEmpty() == false) {
			result.append("x axis value, ");
			result.append(valueStates.get(0));
			// More than two entries means at least two y values, so the plural label is used.
			if(valueStates.size() > 2) {
				result.append(", y values, ");
			} else {
				result.append(", y value, ");
			}
			for(int i = 1; i < valueStates.size(); i++) {
				result.append(valueStates.get(i));
				result.append(", ");
			}
		}
		return result.toString();		
	}
	
	public void drawValueBar(Rectangle paintRec, Rectangle clipRec, boolean silent)
	{
		if(enabled && visible && !container.isEmpty())
		{
			renderer.setPaintArea(paintRec, clipRec);
			
			// The bar runs from y = 2 up to 4 pixels below the renderer height, with short
			// horizontal caps at both ends.
			int height= renderer.getHeight()-4;
			
			renderer.setForeground(Color.GRAY);		
			renderer.drawLine(pixelPos-1, height, pixelPos+1, height);
			renderer.drawLine(pixelPos-1, 2, pixelPos+1, 2);		
			renderer.drawLine(pixelPos, height, pixelPos, 2);
			
			renderer.setDefaultColors();
						
			double xVal= axesModel.getXValue(renderer.getWidth(), pixelPos);
			valueStates.clear();
			valueStates.add(provider.getXAxisValueText(xVal));
			
			if(provider.isBarValueTooltipAvailable()) {
				drawBarValue(pixelPos, height, valueStates.get(0));
			}		
			
			List<Rectangle> tips = new ArrayList<Rectangle>(); 
			
			List<LineGraphDataSet> allGraphs= container.getAllGraphs();
			List<Boolean> secondaryFlags= container.getSecondaryAxisFlags();
			
			GraphAxisModel yAxis;
			
			for(int graphIdx= 0; graphIdx < allGraphs.size(); graphIdx++)
			{
				LineGraphDataSet graph= allGraphs.get(graphIdx);
				// The secondary-axis flags are indexed in step with allGraphs, so each graph's y
				// pixel is converted through the axis it is plotted on.
				yAxis= secondaryFlags.get(graphIdx) ? axesModel.getYAxisSecondary() : axesModel.getYAxis();
				
				if(provider.isGraphValueToltipAvailable(graph) && graph.isXIn(xVal))
				{
					List<Point2D> list= container.getGraphRenderer().getPaintedGraphPolygon(graph);
					if(list == null || list.isEmpty()) continue;

					// findPoint gives the point at this column, or the nearest point to its left.
					int idx= findPoint(list, pixelPos);
					Point2D low= list.get(idx);
					
					int y= low.y;
					
					//check all points having same x value
					if(low.x == this.pixelPos)
					{
						// Where the polygon has a vertical run at this column, the largest y among
						// the neighbouring points on that column is used.
						int max= low.y;
						int i= 1;
						while(idx-i >= 0)
						{
							low= list.get(idx-i);
							if(low.x == pixelPos)
							{
								i++;
								max= Math.max(max, low.y);
							}
							else break;
						}
						i= 1;
						while(idx+i < list.size())
						{
							low= list.get(idx+i);
							if(low.x == pixelPos)
							{
								i++;
								max= Math.max(max, low.y);
							}
							else break;
						}
						y= max;
					}
					else if(idx + 1 < list.size())
					{
						// Linear interpolation between the found point and the next one: from
						// (100,40) to (110,60) at column 105, dy is 2 and y is 40 + 2*5 = 50.
						Point2D next= list.get(idx+1);					
						
						double dy= (double) (next.y - low.y) / (next.x - low.x);
						y= (int) (low.y + dy * (pixelPos - low.x));
					}
					
					double yValue= yAxis.getValue(renderer.getHeight(), y);
		
					// Values outside the axis range get no tip and no accessible entry.
					if(yValue >= yAxis.getMin() && yValue <= yAxis.getMax())
					{
						String text= provider.getYAxisValueText(graph, yValue);
						if(text != null) 
						{							
							tips.add(getValueTipArea(pixelPos, y, new TipEntry(text, provider.getTipColor(graph))));

						}
						valueStates.add(graph.getName() + ' ' + text);
					}										
				}
			}
			
			if(!tips.isEmpty())
			{
				// Tips are ordered by ascending y so each one is compared with the tip just below
				// it.
				Collections.sort(tips, new Comparator<Rectangle>(){					
					@Override
					public int compare(Rectangle rec1,
							Rectangle rec2)
					{
						return rec1.y-rec2.y;
					}				
				});
				
				Rectangle recLast = tips.get(0);
				for(int i = 1; i < tips.size(); i++) {
					Rectangle rec = tips.get(i);
					// When a tip overlaps the previous one horizontally and sits less than 3
					// pixels above its top, it is moved so its bottom is 3 pixels above that top.
					// The moved tip becomes the reference for the next, so a whole stack is pushed
					// up in a chain.
					if(rec.isInXRange(recLast) && rec.y_end < recLast.y + SHADOW_BORDER) {
						int newY = recLast.y + rec.height + SHADOW_BORDER;
						rec.update(rec.x, newY, rec.width, rec.height);
					}
					recLast = rec;
				}
				// Move the Tips in order to prevent them from being drawn outside of the window
				if(tips.size() > 1) {
					// The bottom edge of the first tip and the top edge of the last tip bound the
					// whole stack.
					int lowest = tips.get(0).y_end;
					int highest = tips.get(tips.size() - 1).y;
					
					int moveUpDelta = Math.max(0, -lowest);
					int moveDownDelta = Math.max(0, highest - renderer.getHeight());
					
					// The stack moves as one: a bottom at -5 with the top inside gives delta -5,
					// and subtracting it raises every tip by 5 pixels.
					int delta = moveDownDelta - moveUpDelta;
					
					if(delta != 0) {
						for(int i = 0; i < tips.size(); i++) {
							Rectangle tip = tips.get(i);
							tip.update(tip.x, tip.y-delta, tip.width, tip.height);
						}
					}
				}
				for(int i = 0; i < tips.size(); i++) {
					drawTip(tips.get(i));
				}
			}
		
			renderer.setDefaultColors();	
			// Listeners hear only of x value changes. A silent draw still records the new value
			// and clears positionSet, so the change is not reported later.
			if(xVal != lastXValue)
			{
				if(!silent) 
				{
					container.notifyValueBarListeners(renderer.getWidth(), getPosition(), positionSet);
				}
				lastXValue= xVal;
				positionSet= false;
			}
		}
	}
	
	/**
	 * Binary search on the polygon's x coordinates, which assumes they are in ascending order. It
	 * returns a matching index, otherwise the last point left of x, or 0 when every point lies to
	 * its right.
	 */
	private int findPoint(List<Point2D> list, int x)
	{
		int low = 0;
	    int high = list.size() - 1;
	    
	    while(low <= high)
	    {
	    	int mid = (low + high) >> 1;
	    	
	    	Point2D midVal= list.get(mid);
	    	
	    	
	    	double cmp= midVal.x - x;	    	
	    	if(cmp < 0)
	        {
	    		low = mid + 1;
	        }
	    	else if(cmp > 0)
	        {
	    		high = mid - 1;
	        }
	    	else
	        {
	    		return mid;
	        }
	    }
	    return low == 0 ? 0 : low-1;
	}
	
	private void drawTip(Rectangle rec)
	{			
		TipEntry tip= (TipEntry) rec.getData();
		
		renderer.setAlpha(80);
		renderer.setFillColor(Color.GRAY);
		// The grey shadow is offset 3 pixels right and 3 pixels down, behind the translucent
		// coloured box.
		renderer.fillRectangle(rec.x+SHADOW_BORDER, rec.y-SHADOW_BORDER, rec.width, rec.height);
		
		renderer.setAlpha(150);
		renderer.setFillColor(tip.color);
		renderer.fillRectangle(rec.x, rec.y, rec.width, rec.height);
		
		renderer.setDefaultColors();
		renderer.setAlpha(255);
		renderer.drawRectangle(rec.x, rec.y, rec.width, rec.height);
		
		// Text lines start just under the top edge and go down one font height each.
		int y= rec.y - TEXT_TOP_MARGIN;
		for(String text : tip.textLines)
		{
			renderer.drawString(text, rec.x+TEXT_LEFT_MARGIN, y);
			y-= renderer.getFontHeight();
		}
	}
	
	private void drawBarValue(int posX, int posY, String text) {
		if(text == null) 
		{
			return;
		}
		
		int h= renderer.getFontHeight() + TEXT_HIGHT_MARGIN;
		int w= renderer.getStringWidth(text) + TEXT_WIDTH_MARGIN;
		
		// The label is centred on the bar, and its top sits one label height plus the shadow
		// border above posY.
		int x= posX - w/2;
		int y= posY + h + SHADOW_BORDER;
		// calculate the position of the close button that is 3px away from the value bar rectangle
		if(showCloseBtn) {
			closeBtnX = x + w + SHADOW_BORDER;
			closeBtnY = y - TEXT_HIGHT_MARGIN/2 - renderer.getFontHeight()/2 +1;
			// The box is widened so the cross, placed 3 pixels right of the text area, stays
			// inside it.
			w = w + CLOSE_BUTTON_SIZE + 5;
		}

		renderer.setAlpha(80);
		renderer.setFillColor(Color.GRAY);
		renderer.fillRectangle(x+SHADOW_BORDER, y-SHADOW_BORDER, w, h);
		
		renderer.setAlpha(180);
		renderer.setFillColor(Color.TOOLTIP_ORANGE);
		renderer.fillRectangle(x, y, w, h);
		
		renderer.drawRectangle(x, y, w, h);
		
		renderer.setAlpha(255);
		renderer.drawString(text, x+TEXT_LEFT_MARGIN, y-TEXT_TOP_MARGIN);
		
		// draw close button + close button shadow
		if(showCloseBtn) {
			// The cross fills a 6-pixel square around its centre; the half-transparent lines one
			// pixel off each diagonal thicken it.
			int x1 = closeBtnX - (CLOSE_BUTTON_SIZE/2);
			int y1 = closeBtnY - (CLOSE_BUTTON_SIZE/2); 
			int x2 = x1 + CLOSE_BUTTON_SIZE;
			int y2 = y1 + CLOSE_BUTTON_SIZE;
			
			renderer.setForeground(Color.DARK_GRAY);
			renderer.setAlpha(128);
			renderer.drawLine(x1+1, y1, x2, y2-1);
			renderer.drawLine(x1, y1+1, x2-1, y2);
			
			renderer.drawLine(x1+1, y2, x2, y1+1);
			renderer.drawLine(x1, y2-1, x2-1, y1);
			
			renderer.setAlpha(255);
			renderer.drawLine(x1, y1, x2, y2);
			renderer.drawLine(x1, y2, x2, y1);
		}
	}
	
	private Rectangle getValueTipArea(int posX, int posY, TipEntry tip)
	{
		if(tip.textLines == null)
		{
			return null;
		}
		
		int lines= tip.textLines.length;		
		int h= lines*renderer.getFontHeight() + TEXT_HIGHT_MARGIN;
		int w= 0; 
		
		for(String line : tip.textLines)
		{
			w= Math.max(w, renderer.getStringWidth(line));
		}
		w+= TEXT_WIDTH_MARGIN;
		
		int y= posY;
		int x= posX;
		
		// When the space to the right edge, less the right margin, does not exceed the tip width,
		// the tip goes left of the bar. With width 800, x 700 and w 120: 90 <= 120, so x becomes
		// 700 - 129 = 571. In both cases a small triangle points from the tip towards the value.
		if(renderer.getWidth()-x-TEXT_RIGHT_MARGIN <= w)
		{
			renderer.drawPoint(x-2, y);
			renderer.drawLine(x-3, y-1, x-3, y+1);
			renderer.drawLine(x-4, y-2, x-4, y+2);
			
			x-= w+(TEXT_LEFT_MARGIN-1);
		}
		else
		{
			renderer.drawPoint(x+2, y);
			renderer.drawLine(x+3, y-1, x+3, y+1);
			renderer.drawLine(x+4, y-2, x+4, y+2);
			
			x+= (TEXT_LEFT_MARGIN-3);
		}
		
		// The rectangle's y is its top edge, raised so the tip sits just above the value point.
		y+= h-SHADOW_BORDER;
		return new Rectangle(x, y, w, h, tip);	
	}
	
	private class TipEntry
	{
		String[] textLines;
		Color color;
		
		public TipEntry(String text, Color color)
		{
			// Each line of the text becomes one row of the tip, and a missing colour falls back to
			// the tooltip yellow.
			textLines= text.split("\n");
			this.color= color == null ? Color.TOOLTIP_YELLOW : color;
		}
	}
}
