/*
 * Lays out one bar area per x raster step and paints the bar graph's horizontal axis: a baseline,
 * a tick at each bar's right end, and a caption per bar. calculateRaster must run before repaint,
 * because repaint walks the barsAreas list it fills. Captions come from the caption provider, or
 * from the bar index when there is none. They are either drawn horizontally, shortened with "..."
 * and backed by a tooltip, or rotated when vertical bar titles are enabled.
 * getVerticalTitleDimension sizes the axis for those rotated labels.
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
	/**
	 * Replaced in the constructor by the renderer's default foreground.
	 */
	private Color color = Color.GRAY;
	private ArrayList<Rectangle> barsAreas = new ArrayList<Rectangle>();
	private BarGraphAxisCaptionProvider captionProvider;
	private BarGraphChart chart;

	public BarGraphAxis(XYGraphAxesModel axesModel, BarGraphChart chart) {
		super();
		this.axesModel = axesModel;
		this.chart = chart;
		this.color = chart.getRenderer().getDefaultForeground();
	}

	public List<Rectangle> calculateRaster(int width, int height) {
		// Aligns the start to a raster multiple at or below minX. For example, minX 3.5 with step
		// 1 gives 3.0; minX -2.5 gives -2.5 - (-0.5) = -2.0, then the step is subtracted below to
		// reach -3.0.
		double offset = axesModel.getMinX() % axesModel.getXAxisRasterSize();
		offset = axesModel.getMinX() - offset;
		// correct rounding error for negative numbers on x-axis, if 0.0 is
		// between axis start and raster start
		if (axesModel.getMinX() < 0.0) // rounding error is already corrected
										// for min = 0
			offset -= axesModel.getXAxisRasterSize();
		barsAreas.clear();
		// Adds one area per raster step while its start is below maxX, so the last area may reach
		// past maxX.
		for (; offset < axesModel.getMaxX(); offset += axesModel.getXAxisRasterSize()) {
			int x_offset = axesModel.getXPosition(width, offset);
			int x_width = axesModel.getXPosition(width, offset + axesModel.getXAxisRasterSize()) - x_offset;
			barsAreas.add(new Rectangle(x_offset, height, x_width, height));
		}
		return barsAreas;
	}

	public void repaint(Rectangle graphArea, Rectangle axisXArea, Rectangle axisXClippArea, Renderer renderer) {
		renderer.setForeground(color);
		renderer.setPaintArea(axisXArea, axisXClippArea);

		renderer.drawLine(0, (axisXArea.height - 1), axisXArea.width, axisXArea.height - 1);
		for (Rectangle rec : barsAreas) {
			// Tick marks rise half a font height from the bottom row at each bar's right end.
			renderer.drawLine(rec.x_end, axisXArea.height - 1, rec.x_end, (axisXArea.height
					- renderer.getFontHeight() / 2));
		}
		renderer.setDefaultColors();
		// Tooltips are cleared and then re-added by paintCaption, so only captions from this paint
		// keep tooltips.
		chart.removeAllToolTips();
		for (Rectangle rec : barsAreas) {
			// The bar index is the data value at the bar's left pixel, rounded to the nearest
			// integer.
			final int barIdx = (int) Math.round(axesModel.getXValue(axisXArea.width, rec.x));
			String caption = captionProvider != null ? captionProvider.provideBarIndexCaption(barIdx) : String
					.valueOf(barIdx);
			paintCaption(rec, caption, renderer);
		}

	}

	public int getMinDimension(Renderer renderer) {
		return renderer.getFontHeight();
	}

	public int getVerticalTitleDimension(Renderer renderer) {
		// Starts from twice the font height, then takes the widest caption plus 10 px padding.
		int max_text_length = (int) (renderer.getFontHeight() * 2);
		for (BarGraphDataSet set : chart.getAllGraphs()) {
			for (long i = 0; i < set.getSize(); i++) {
				if (i > Integer.MAX_VALUE)
					break;
				String caption = captionProvider != null ? captionProvider.provideBarIndexCaption((int) i) : String
						.valueOf(i);
				if (caption != null) {
					int s_length = renderer.getStringWidth(caption) + 10;
					if (s_length > max_text_length) {
						max_text_length = s_length;
					}
				}
			}
		}
		// calculate height of max text
		final double rad = Math.PI / 4;
		// Vertical extent of a 45° label: sin·length + cos·fontHeight/2. For example, length 100
		// and font 12 give 70.71 + 4.24 → 75, plus the 6 px offset returned below = 81.
		final int labelHeight = (int) Math.round(Math.sin(rad) * max_text_length + Math.cos(rad) * renderer
				.getFontHeight() / 2.0);
		// half font height offset
		return labelHeight + renderer.getFontHeight() / 2;
	}

	private void paintCaption(Rectangle rec, String caption, Renderer renderer) {
		if (caption != null) {
			final int availableHeight = renderer.getHeight() - 2;
			final int fontHeight = renderer.getFontHeight();
			final int halfHeight = fontHeight / 2;
			final int maxLines = Math.max(1, availableHeight / fontHeight);
			String[] lines = caption.split("[\n]");
			if (lines.length > maxLines) {
				lines[maxLines - 1] = "";
			}
			String text = null;
			// A multi-line caption is drawn as its first line plus "...", and the full caption is
			// shown as a tooltip.
			int new_line_idx = caption.indexOf('\n');
			if (new_line_idx != -1) {
				text = caption.substring(0, new_line_idx) + "...";
			} else {
				text = caption;
			}
			int textWidth = renderer.getStringWidth(text);
			int posx = rec.x + rec.width / 2;
			int posy = renderer.getHeight() - 2 - halfHeight;
			if (chart.isVerticalBarTitelsEnabled()) {
				final double rad = Math.PI / 4;
				// For example, textWidth 100 and halfHeight 6 give offsets of -75 and -66 from the
				// bar centre for the rotated text's start.
				final int labelOffX = (int) Math.round(-Math.cos(rad) * textWidth - Math.sin(rad) * halfHeight);
				final int labelOffY = (int) Math.round(-Math.sin(rad) * textWidth + Math.cos(rad) * halfHeight);
				renderer.drawString(text, posx + labelOffX, posy + labelOffY, -(float) LABEL_ANGLE);
			} else {
				// Leaves 2 px on each side of the bar for the horizontal caption.
				int max_size = rec.width - 4;
				if (textWidth > max_size) {
					chart.addAxisCaptionToolTip(rec, caption);
					text = getShortText(renderer, text, max_size);
					textWidth = renderer.getStringWidth(text);
				} else {
					if (new_line_idx > -1) {
						chart.addAxisCaptionToolTip(rec, caption);
					}
				}
				renderer.drawString(text, posx - textWidth / 2, renderer.getHeight() / 2 - 1 + halfHeight);
			}
		}
	}

	/**
	 * Grows a prefix one character at a time and stops at the first candidate whose width reaches
	 * size. That result may be wider than size. At most length-2 characters are kept, so "abcdef"
	 * gives at best "abcd...", and texts of up to two characters give "...".
	 */
	public String getShortText(Renderer renderer, String text, int size) {
		String txt = "...";
		int n = 1;
		final int length = text.length() - 1;
		while (renderer.getStringWidth(txt) < size && n < length) {
			txt = text.substring(0, n) + "...";
			n++;
		}
		return txt;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setAxisCaptionProvider(BarGraphAxisCaptionProvider provider) {
		captionProvider = provider;
	}

	/**
	 * Any Throwable from the provider is turned into "undefined value".
	 */
	public String getAccessibeValueText(int idx) {
		if (captionProvider != null) {
			try {
				return captionProvider.provideBarIndexCaption(idx);
			} catch (Throwable e) {
				return "undefined value";
			}
		} else {
			return String.valueOf(idx);
		}
	}

	/**
	 * minX and maxX are truncated to int and used as bar indices for the spoken range.
	 */
	public String getAccessibleText() {
		StringBuilder result = new StringBuilder();
		result.append("horizontal axis, ");
		int min = (int) axesModel.getMinX();
		int max = (int) axesModel.getMaxX();
		result.append(" from ");
		result.append(getAccessibeValueText(min));
		result.append(", to ");
		result.append(getAccessibeValueText(max));
		return result.toString();
	}
}
