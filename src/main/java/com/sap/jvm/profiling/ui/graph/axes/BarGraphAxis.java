/*
 * Draws the horizontal axis of a bar chart from a shared XYGraphAxesModel. calculateRaster splits
 * the visible x range into one slot per raster step and stores the slots. repaint then draws the
 * axis line, a tick at each slot's right edge and one caption per slot, so calculateRaster must
 * run before repaint. Captions come from an optional provider or from the bar index. They are
 * angled 45 degrees when the chart enables vertical titles; otherwise they are centred, shortened
 * and given a tool tip when needed. The class also builds text for accessibility.
 */
package com.sap.jvm.profiling.ui.graph.axes;

import com.sap.jvm.profiling.ui.graph.BarGraphChart;
import com.sap.jvm.profiling.ui.graph.dataset.BarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

public class BarGraphAxis {
	private static final int LABEL_ANGLE = 45;
	private XYGraphAxesModel axesModel;
	private Color color=Color.GRAY;
	private ArrayList<Rectangle> barsAreas=new ArrayList<Rectangle>();
	private BarGraphAxisCaptionProvider captionProvider;
	private BarGraphChart chart;
	

	public BarGraphAxis(XYGraphAxesModel axesModel,BarGraphChart chart) {
		super();
		this.axesModel = axesModel;
		this.chart=chart;
		color=chart.getRenderer().getDefaultForeground();
	}
	
	public List<Rectangle> calculateRaster(int width, int height) {
		// The start is minX rounded to a raster multiple. Java's % keeps the sign, so negative
		// minima step back once more, e.g. min -2.5 with raster 1 gives -2.5 % 1 = -0.5, then -2,
		// then -3.
		double offset = axesModel.getMinX() % axesModel.getXAxisRasterSize();
		offset = axesModel.getMinX() - offset;
		if(axesModel.getMinX()<0) {
			offset-= axesModel.getXAxisRasterSize();
		}
		// The same list is cleared and refilled on each call, so a list returned earlier changes
		// when this runs again.
		barsAreas.clear();
		while(offset < axesModel.getMaxX()) {
			int xOffset = axesModel.getXPosition(width, offset);
			// A slot's pixel width is the distance to the next step's pixel position, so rounding
			// in getXPosition can make neighbouring widths differ by a pixel.
			int xWidth = axesModel.getXPosition(width, offset + axesModel.getXAxisRasterSize()) - xOffset;
			barsAreas.add(new Rectangle(xOffset, height, xWidth, height));
			offset+=axesModel.getXAxisRasterSize();
		}
		return barsAreas;
	}

	public void repaint(Rectangle graphArea, Rectangle axisXArea, Rectangle axisXClippArea, Renderer renderer) {
		renderer.setForeground(color);
		renderer.setPaintArea(axisXArea, axisXClippArea);
		
		//draw main X-axis without any steps
		renderer.drawLine(0, axisXArea.height - 1, axisXArea.width, axisXArea.height - 1);
		//draw each bar x-axis position
		for(Rectangle rec: barsAreas) {
			// Each tick rises half a font height above the bottom line, at the right edge of its
			// slot.
			renderer.drawLine(rec.x_end, axisXArea.height - 1, rec.x_end, axisXArea.height - renderer.getFontHeight()/2);
		}
		
		renderer.setDefaultColors();
		// Tool tips are added again while the captions are painted, so the old ones are removed
		// first.
		chart.removeAllToolTips();
		double value;
		//draw each bar values
		for(Rectangle rec: barsAreas) {
			//get the current bar index
			value=axesModel.getXValue(axisXArea.width, rec.x);
			// The slot's left pixel is mapped back to an x value and rounded to give the bar
			// index.
			int barIdx=(int)Math.round(value);
			//get the "real" caption for the current bar index, use the provider
			String caption=(captionProvider!=null)?captionProvider.provideBarIndexCaption(barIdx):String.valueOf(barIdx);
			//paint the caption
			paintCaption(rec, caption,renderer);
		}
	}

	public int getMinDimension(Renderer renderer) {
		return renderer.getFontHeight();
	}
	
	/**
	 * Return the axis label height needed for
	 * bar labels on an angle of 45 degree, 
	 * which will be drawn, if vertical bar titles are enabled.
	 * 
	 * @param renderer
	 * @return
	 */
	public int getVerticalTitleDimension(Renderer renderer){
		// Starts at two font heights and grows to the widest caption plus 10 pixels, over every
		// index of every data set.
		int maxTextLength=renderer.getFontHeight()*2;
		// iterator: all data sets ...
		for(BarGraphDataSet set:chart.getAllGraphs()) {
			// ... and all x-axis values
			for(int i=0;i<set.getSize();i++) {
				//get the caption for the current index -> consider the captionProvider
				String caption=(captionProvider!=null)?captionProvider.provideBarIndexCaption(i):String.valueOf(i);
				if(caption!=null) {
					int textLength=renderer.getStringWidth(caption)+10;
					if(textLength>maxTextLength) {
						maxTextLength=textLength;
					}
				}
			}
		}
		double rad=Math.PI/4d;
		// A label at 45 degrees rises by sin(45°) times its length plus cos(45°) times half the
		// font height. For example, 100 pixels with font height 14 gives round(70.71 + 4.95) = 76,
		// plus 7 returns 83.
		int labelHeight=(int)Math.round(Math.sin(rad)*maxTextLength+Math.cos(rad)*renderer.getFontHeight()/2);
		return labelHeight+renderer.getFontHeight()/2;
	}
	
	private void paintCaption(Rectangle rec, String caption, Renderer renderer) {
		if(caption!=null) {
			int availableHeight=renderer.getHeight()-2;

			int fontHeight=renderer.getFontHeight();
			int halfHeight=fontHeight/2;
			// At least one line is allowed, even when the renderer is shorter than one font
			// height.
			int maxLines=Math.max(1, availableHeight/fontHeight);
			String[] lines=caption.split("[\n]");
			if(lines.length>maxLines){
				lines[maxLines-1]="";
			}
			String text;
			int newLineIdx=caption.indexOf('\n');
			// Only the text before the first newline is drawn, marked with "..." to show that more
			// follows.
			if(newLineIdx!=-1){
				text=caption.substring(0, newLineIdx)+"...";
			}else{
				text=caption;
			}
			int textWidth=renderer.getStringWidth(text);
			int posX=rec.x+rec.width/2;
			int posY=renderer.getHeight()-2-halfHeight;

			if(chart.isVerticalBarTitelsEnabled()) {
				double rad=Math.PI/4d;
				// Moves the start left and up by the text width projected at 45 degrees, with a
				// half-height correction, so the rotated text ends near the slot centre.
				int offX=(int)Math.round(-Math.cos(rad)*textWidth-Math.sin(rad)*halfHeight);
				int offY=(int)Math.round(-Math.sin(rad)*textWidth+Math.cos(rad)*halfHeight);
				renderer.drawString(text, posX+offX, posY+offY, -LABEL_ANGLE);
			}else {
				int availableWidth=rec.width-4;
				// A caption wider than the slot minus 4 pixels is shortened. Its full text, like
				// that of any multi-line caption, becomes a tool tip for the slot.
				if(textWidth>availableWidth){
					chart.addAxisCaptionToolTip(rec, caption);
					text=getShortText(renderer, text, availableWidth);
					textWidth=renderer.getStringWidth(text);
				}else if(newLineIdx>-1){
					chart.addAxisCaptionToolTip(rec, caption);
				}
				renderer.drawString(text, posX - textWidth/2, renderer.getHeight()/2-1+halfHeight);
			}
		}
	}
	
	/**
	 * Return a prefix of <code>text</code> followed by "...",
	 * grown until its width reaches <code>size</code>.
	 * @param renderer
	 * @param text
	 * @param size
	 * @return
	 */
	public String getShortText(Renderer renderer, String text, int size) {
		String txt="...";
		int n=1;
		int length=text.length()-1;
		// The prefix grows one character at a time and holds at most length minus two characters.
		// "abcd" can reach "ab...", while text of two characters or fewer yields just "...". The
		// result may overshoot size by the last character added.
		while(renderer.getStringWidth(txt)<size && n<length) {
			txt=text.substring(0, n)+"...";
			n++;
		}
		return txt;
	}

	public void setColor(Color color) {
		this.color = color;
	}
	
	public void setAxisCaptionProvider(BarGraphAxisCaptionProvider provider) {
		this.captionProvider=provider;
	}


	public String getAccessibeValueText(int idx) {
		if(captionProvider!=null){
			// Any failure of the provider, Throwable included, turns into "undefined value".
			try {
				return captionProvider.provideBarIndexCaption(idx);
			} catch(Throwable th) {
				return "undefined value";
			}
		}
		return String.valueOf(idx);
	}

	public String getAccessibleText() {
		StringBuilder result=new StringBuilder();
		result.append("horizontal axis, ");
		// The x range bounds are truncated toward zero to pick the indices that are named.
		int min=(int)axesModel.getMinX();
		int max=(int)axesModel.getMaxX();
		result.append(" from ");
		result.append(getAccessibeValueText(min));
		result.append(", to ");
		result.append(getAccessibeValueText(max));
		return result.toString();
	}
}
