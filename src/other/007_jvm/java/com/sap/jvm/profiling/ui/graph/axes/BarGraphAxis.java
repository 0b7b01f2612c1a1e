/*
 * Paints the horizontal axis of a bar chart as one slot per raster step of the x range.
 * calculateRaster fills the shared barsAreas list from the axes model, and repaint then draws the
 * baseline, a tick at each slot's right end and a caption per slot, so calculateRaster must run
 * first. Repaint also clears the chart's axis tooltips and adds new ones wherever a caption is
 * shortened.
 */
package com.sap.jvm.profiling.ui.graph.axes;

import com.sap.jvm.profiling.ui.graph.BarGraphChart;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints the horizontal axis of a BarGraphChart.
 */
public class BarGraphAxis {

	private XYGraphAxesModel axesModel;
	private Color color = Color.GRAY;
	/**
	 * Filled by calculateRaster and read by repaint; the same list object is returned to callers.
	 */
	private ArrayList<Rectangle> barsAreas = new ArrayList<Rectangle>();
	private BarGraphAxisCaptionProvider captionProvider;
	
	private BarGraphChart chart;

	public BarGraphAxis(XYGraphAxesModel axesModel, BarGraphChart chart) {
		this.axesModel = axesModel;
		this.chart = chart;
		
		color = chart.getRenderer().getDefaultForeground();
	}

	public List<Rectangle> calculateRaster(int width, int height) {
		// Aligns the start to a raster multiple at or below minX, for example minX 2.5 and step 1
		// give 2.0.
		double offset = axesModel.getMinX()
				% axesModel.getXAxisRasterSize();

		offset = axesModel.getMinX() - offset;

		// Java's remainder keeps the dividend's sign, so minX -2.5 first gives -2.0; one more step
		// is then subtracted, giving -3.0.
		if (axesModel.getMinX() < 0)
			offset -= axesModel.getXAxisRasterSize();

		barsAreas.clear();
		for (; offset < axesModel.getMaxX(); offset += axesModel
				.getXAxisRasterSize()) {
			int xOffset = axesModel.getXPosition(width, offset);
			// The slot width is the pixel distance to the next raster value, so rounding in
			// getXPosition can make neighbouring widths differ by a pixel.
			int xWidth = axesModel.getXPosition(width, offset
					+ axesModel.getXAxisRasterSize())
					- xOffset;

			barsAreas.add(new Rectangle(xOffset, height, xWidth, height));
		}
		
		return barsAreas;
	}

	public void repaint(Rectangle graphArea, Rectangle axisXArea,
			Rectangle axisXClippArea, Renderer renderer) {

		renderer.setForeground(color);

		renderer.setPaintArea(axisXArea, axisXClippArea);
		renderer.drawLine(0, axisXArea.height - 1, axisXArea.width, axisXArea.height - 1);

		for (Rectangle rec : barsAreas) {
			// Draws a 5-pixel tick up from the bottom edge at the right end of each slot.
			renderer.drawLine(rec.x_end, axisXArea.height, rec.x_end, axisXArea.height - 5);
		}
		
		renderer.setDefaultColors();
		// Clears the tooltips from the previous paint so that only the captions shortened in this
		// pass get one.
		chart.removeAllToolTips();

		for (Rectangle rec : barsAreas) {
			// Maps the slot's left pixel back to an x value and rounds it to a bar index.
			int barIdx = (int)Math.round(axesModel.getXValue(axisXArea.width, rec.x));
			
			String caption = captionProvider != null ? 
					captionProvider.provideBarIndexCaption(barIdx) : String.valueOf(barIdx);
			paintCaption(rec, caption, renderer);
		}
	}
	
	private void paintCaption(Rectangle rec, String caption, Renderer renderer) {
		if (caption != null) {
			String text;
			// Only the first line of a multi-line caption is shown, followed by "...".
			int newLineIdx = caption.indexOf('\n');
			if (newLineIdx != -1)
				text = caption.substring(0, newLineIdx) + "...";
			else
				text = caption;
			int width = renderer.getStringWidth(text);
			if (width > rec.width) {
				chart.addAxisCaptionToolTip(rec, caption);
				// Estimates how many characters fit from the average character width, for example
				// 20 characters 100 px wide in a 50 px slot give 10, and the text is cut to 5
				// characters plus "...".
				int size = (int) ((double) rec.width / ((double) width / text
					.length()));
				if (size > 5) {
					text = text.substring(0, size - 5) + "...";
				} else {
					text = "...";
				}
			} else if (newLineIdx > -1) {
				// The text fits, but it was cut at a newline, so the full caption goes into a
				// tooltip.
				chart.addAxisCaptionToolTip(rec, caption);
			}
			// Centres the text in the slot at a fixed y of 20.
			renderer.drawString(text, rec.x
					+ (rec.width / 2 - renderer.getStringWidth(text) / 2), 20);
		}
	}

	public void setColor(Color color) {
		this.color = color;
	}
	
	public void setAxisCaptionProvider(BarGraphAxisCaptionProvider provider) {
		captionProvider = provider;
	}

	/**
	 * Returns a text in a user-friendly form for the index of the bar.
	 * 
	 * @param idx index of a bar
	 * @return textual presentation of the value of the bar
	 */
	public String getAccessibeValueText(int idx) {
		// Any Throwable from the provider is caught and turned into "undefined value"; without a
		// provider the plain index is used.
		return captionProvider != null ? 
			 new Object() {
				public String getValueText(int idx) {
					try {
					return captionProvider.provideBarIndexCaption(idx);
					} catch(Throwable th) {
						return "undefined value";
					}
				}
			}.getValueText(idx)
			: String.valueOf(idx);
				
	}

	/**
	 * Returns the textual description of the axis, it contains
	 * its orientation and minimum and maximum values.
	 * 
	 * @return A textual description of the axis.
	 */
	public String getAccessibleText() {
		StringBuilder result = new StringBuilder();
		result.append("horizontal axis, ");

		// The casts truncate the range ends toward zero before they are looked up as bar indices.
		int min = (int)axesModel.getMinX();
		int max = (int)axesModel.getMaxX();
		
		result.append(" from ");
		result.append(getAccessibeValueText(min));
		result.append(", to ");
		result.append(getAccessibeValueText(max));

		return result.toString();
	}	
}
