/*
 * Paints one axis of a line graph through a Renderer: minor and major tick marks, optional dotted
 * raster lines across the graph area, the axis line, value captions and an optional title.
 * Positions, raster step and raster origin come from a GraphAxisModel, and caption texts come from
 * an optional LineGraphAxisCaptionProvider, falling back to the plain number. The constructor
 * registers a label-size callback with the model so the model can measure labels in this
 * renderer's font. repaintAxis is the entry point, and the private repaint moves the renderer's
 * paint area between the axis area and the graph area. The widest label width is cached together
 * with the model minimum and range it was measured for, and getMinDimension reports the needed
 * space from it.
 */
package com.sap.jvm.profiling.ui.graph.axes;

import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

public class LineGraphAxis {

	public static final int VERTICAL_ORIENTATION = 0;
	public static final int HOROZONTAL_ORIENTATION = 1;
	/**
	 * Label positions share values across orientations: 0 is left for a vertical axis and on top
	 * for a horizontal one, 1 is right or below, so labelPosition is read according to
	 * orientation.
	 */
	public static final int LABEL_LEFT = 0;
	public static final int LABEL_ONTOP = 0;
	public static final int LABEL_RIGHT = 1;
	public static final int LABEL_BELOW = 1;
	private static final int HORIZONTAL_LABEL_SPACING = 8;
	/**
	 * When true, horizontal labels crossing the blend borders in labelScale are faded letter by
	 * letter instead of drawn whole.
	 */
	private boolean enableLableBlending = true; // for horizontal axix
	private final GraphAxisModel model;
	private LineGraphAxisCaptionProvider provider;
	private final int orientation;
	private final int labelPosition;
	private Color raster_color = Color.LIGHT_GRAY;
	private Color scale_color = Color.GRAY;
	private boolean showRasterLines = true;
	private Font titleFont;
	/**
	 * Widest caption width in pixels seen so far, where 0 means not yet measured; it stays valid
	 * only while the model minimum and range still equal modelMin and modelRange, which
	 * getMaxLabelLength checks.
	 */
	private int maxLabelLength = 0;
	private double modelMin = 0;
	private double modelRange = 0;

	public LineGraphAxis(GraphAxisModel model, int orientation,
			int labelPosition, final Renderer renderer) {
		this.model = model;
		// Renderer defaults replace the field initialisers, so the colors follow the renderer
		// until setRasterColor is called.
		this.raster_color = renderer.getDefaultInactiveHeaderBackground();
		this.scale_color = renderer.getDefaultForeground();
		if (orientation == VERTICAL_ORIENTATION) {
			this.orientation = VERTICAL_ORIENTATION;
		} else {
			this.orientation = HOROZONTAL_ORIENTATION;
		}
		this.labelPosition = labelPosition;
		// The model calls back here to size labels: a vertical label takes one font height, a
		// horizontal one the width of the caption for the current maximum plus
		// HORIZONTAL_LABEL_SPACING, using whichever provider is set at call time.
		model.setLabelDimensionProvider(new AxisLabelDimensionProvider() {
			public int getLabelSize(double value, double rasterSize,
					double min, double max) {
				if (LineGraphAxis.this.orientation == VERTICAL_ORIENTATION) {
					return renderer.getFontHeight();
				} else {
					String label = getValueText(max, rasterSize, min, max);
					return renderer.getStringWidth(label)
							+ HORIZONTAL_LABEL_SPACING;
				}
			}
		});
	}

	public int getOrientation() {
		return orientation;
	}

	public void enableLableBlending(boolean enable) {
		this.enableLableBlending = enable;
	}

	public void setAxisCaptionProvider(LineGraphAxisCaptionProvider caption_provider) {
		// A new provider yields different caption widths, so the cached width and its key are
		// cleared and remeasured on the next paint or size query.
		this.provider = caption_provider;
		this.maxLabelLength = 0;
		this.modelMin = 0.0;
		this.modelRange = 0.0;
	}

	public void setRasterColor(Color color) {
		this.raster_color = color;
	}

	public void enableRasterLines(boolean enable) {
		this.showRasterLines = enable;
	}

	public void repaintAxis(Rectangle graphArea, Rectangle axisArea,
			Rectangle axisClipArea, Renderer renderer) {
		repaintAxis(true, true, graphArea, axisArea, axisClipArea, renderer);
	}

	public void repaintAxis(boolean showLabels, boolean showRaster,
			Rectangle graphArea, Rectangle axisArea, Rectangle axisClipArea,
			Renderer renderer) {
		// Set first so that the renderer's width and height, here and in the drawing helpers,
		// refer to the axis area.
		renderer.setPaintArea(axisArea);

		int length = (orientation == VERTICAL_ORIENTATION) ? renderer
				.getHeight() : renderer.getWidth();

		this.repaint(model.getAxisRasterSize(), model.getAxisRasterStart(), model
				.getRange(), model.getMin(), length, graphArea, axisArea,
				axisClipArea, renderer, showLabels, showRaster);
	}

	private void repaint(double rasterSize, double rasterOrigin, double range,
			double min_value, int length, Rectangle graphArea,
			Rectangle axisArea, Rectangle axisClipArea, Renderer renderer,
			boolean showLabels, boolean showRaster) {
		// Aligns the first tick to the raster grid at or before min_value; e.g. origin 0, step 10,
		// min 23 gives offset 3 and start 20, while min -23 gives a Java remainder of -3, so start
		// is -23 + 3 - 10 = -30.
		double offset = (min_value - rasterOrigin) % rasterSize;
		double start_value = (offset >= 0) ? (min_value - offset)
				: (min_value - offset - rasterSize);

		double raster_small = rasterSize / 5.0;
		// Because ticks start before min_value, one extra step is added so they still reach the
		// range end; e.g. start 20 and range 50 give to = 60 and major ticks from 20 to 70.
		double to = (start_value <= min_value) ? range + rasterSize : range;

		// draw scale lines
		renderer.setForeground(scale_color);
		if (showLabels) {
			// Minor ticks (a fifth of a step) come first, so the longer major ticks are drawn over
			// them at shared positions.
			for (double i = 0.0; i < to; i += raster_small) {
				this.drawScaleUnit(start_value + i, false, renderer);
			}
		}
		if (showLabels) {
			for (double i = 0.0; i < to; i += rasterSize) {
				this.drawScaleUnit(start_value + i, true, renderer);
			}
		}

		// raster lines
		if (showRaster) {
			// Raster lines span the graph area. drawRasterLine switches to the raster color, so
			// the scale color is restored afterwards.
			renderer.setPaintArea(graphArea);
			for (double i = 0.0; i < to; i += rasterSize) {
				this.drawRasterLine(start_value + i, renderer);
			}
			renderer.setForeground(scale_color);
		}

		// Back on the axis area clipped to axisClipArea; labelScale compares these two rectangles
		// to place the blend borders for horizontal labels.
		renderer.setPaintArea(axisArea, axisClipArea);

		// axis line
		if (showLabels) {
			this.drawAxisLine(renderer);
		}

		// caption
		renderer.setForeground(renderer.getDefaultForeground());
		if (showLabels) {
			// From here on, to is an absolute value: the end of the last tick interval.
			to += start_value;
			int i = 0;
			// Called to refresh the cache if the model moved; the width is then widened by the
			// caption at the end value, and labelScale uses it to fit vertical labels.
			getMaxLabelLength(renderer);
			String maxLabel = provider == null? String.valueOf(to) : provider.provideScaleUnitCaption(to, rasterSize, min_value, min_value + range);
			this.maxLabelLength = Math.max(this.maxLabelLength, renderer.getStringWidth(maxLabel));
			for (double ord = start_value; ord < to; ord += rasterSize) {
				String caption;
				if (provider == null) {
					caption = String.valueOf(ord);
				} else {
					caption = provider.provideScaleUnitCaption(ord, rasterSize,
							min_value, min_value + range);
				}
				// Every other label, starting with the first, is forced; unforced vertical labels
				// are dropped when their text is taller than the raster step plus 5 pixels.
				boolean force = (i++ % 2) == 0;
				this.labelScale(ord, caption, force, renderer);
			}
		}
		this.labelTitle(renderer);
	}

	/**
	 * Empty without a provider; otherwise the provider's title for the model's current bounds,
	 * which may be null.
	 */
	public String getAxisTitle() {
		if (provider == null) {
			return "";
		}
		return provider.provideAxisTitle(model.getMin(), model.getMax());
	}
	
	/**
	 * True only for a provider title that is neither null nor empty; each call asks the provider
	 * again.
	 */
	public boolean hasAxisTitle() {
		if (provider == null) {
			return false;
		}
		String title = provider.provideAxisTitle(model.getMin(), model.getMax());
		if ((title != null) && (title.length() > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * A horizontal axis needs font height + rounded three quarters of it + 2, e.g. 12 + 9 + 2 =
	 * 23. A vertical axis needs the widest label plus one font height, or two font heights plus 2
	 * with a title, e.g. font 12 and label 40 give 52, or 66 with a title.
	 */
	public int getMinDimension(Renderer renderer) {
		boolean hasTitle = hasAxisTitle();
		if (orientation == HOROZONTAL_ORIENTATION) {
			int distanceFromAxis = (int)Math.round(renderer.getFontHeight() * 0.75);
			return renderer.getFontHeight()+ distanceFromAxis + 2;
		}
		return (renderer.getFontHeight() * ((hasTitle)?2:1)) + ((hasTitle)?2:0) + getMaxLabelLength(renderer);
	}
	
	private int getMaxLabelLength(Renderer renderer) {
		if ((model.getMin() != modelMin) ||
			(model.getRange() != modelRange)) {
			maxLabelLength = 0;			
		}
		if (maxLabelLength > 0) {
			return maxLabelLength;
		}

		// Only the maximum's caption is measured here; labelScale later widens the cache with
		// every caption it draws.
		double max = model.getMax();
		String maxLabel = provider == null? String.valueOf(max) : provider.provideScaleUnitCaption(max, model.getAxisRasterSize(), model.getMin(), max);
		maxLabelLength = Math.max(maxLabelLength, renderer.getStringWidth(maxLabel));
		modelMin = model.getMin();
		modelRange = model.getRange();
		
		return maxLabelLength;
	}

	public String getAccessibeValueText(double value) {
		return getValueText(value, model.getAxisRasterSize(), model.getMin(), model.getMax());
	}
	
	/**
	 * For min 0, max 100, raster 10 and no provider this yields "horizontal axis,  from 0.0, to
	 * 100.0, in 10.0 steps"; the raster step is captioned like a value.
	 */
	public String getAccessibleText() {
		StringBuilder result = new StringBuilder();
		if (orientation == HOROZONTAL_ORIENTATION) {
			result.append("horizontal axis, ");
		} else {
			result.append("vertical axis, ");
		}
		double raster = model.getAxisRasterSize();
		double min = model.getMin();
		double max = model.getMax(); 
		result.append(" from ");
		result.append(getValueText(min, raster, min, max));
		result.append(", to ");
		result.append(getValueText(max, raster, min, max));
		result.append(", in ");
		result.append(getValueText(raster, raster, min, max));
		result.append(" steps");
		
		return result.toString();
	}
	
	/**
	 * A null caption from the provider fails in trim and, like any thrown error, becomes
	 * "UNDEFINED VALUE", as does a blank caption; only without a provider is the plain number
	 * used.
	 */
	private String getValueText(double value, double raster, double min, double max) {
		String result = null;
		if (provider != null) {
			try {
				result = provider.provideScaleUnitCaption(value, raster, min, max).trim();
			} catch (Throwable e) {
				return "UNDEFINED VALUE";
			}
		}
		if (result == null) {
			return String.valueOf(value);
		}
		if (result.length() == 0) {
			return "UNDEFINED VALUE";
		}
		return result;
	}
	
	/**
	 * Draws a dotted line in the raster color and restores the solid style afterwards, but leaves
	 * the color for the caller to reset; a horizontal axis skips a line at pixel 0.
	 */
	private void drawRasterLine(double value, Renderer renderer) {
		if (!showRasterLines) {
			return;
		}
		renderer.setLineStyle(Renderer.LineType.LINE_DOT);
		renderer.setForeground(raster_color);
		if (orientation == HOROZONTAL_ORIENTATION) {
			int x = model.getPosition(renderer.getWidth(), value); 
			if (x != 0) {
				renderer.drawLine(x, 0, x, renderer.getHeight());
			}
		} else {
			int y = model.getPosition(renderer.getHeight(), value);
			renderer.drawLine(0, y, renderer.getWidth(), y);
		}
		renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
	}

	/**
	 * Horizontal: along the bottom row when labels are below, otherwise two font heights above the
	 * bottom. Vertical: along the right edge for value 0 (labels left), otherwise along the left
	 * edge.
	 */
	private void drawAxisLine(Renderer renderer) {
		if (orientation == HOROZONTAL_ORIENTATION) {
			if (labelPosition == LABEL_BELOW) {
				renderer.drawLine(0, renderer.getHeight() - 1, renderer
						.getWidth(), renderer.getHeight() - 1);
			} else {
				int h = renderer.getHeight() - (renderer.getFontHeight() * 2);
				renderer.drawLine(0, h, renderer.getWidth(), h);
			}
		} else {
			if (labelPosition == LABEL_ONTOP) {
				renderer.drawLine(renderer.getWidth() - 1, 0, renderer
						.getWidth() - 1, renderer.getHeight());
			} else {
				renderer.drawLine(0, 0, 0, renderer.getHeight());
			}
		}
	}

	private void drawScaleUnit(double value, boolean big, Renderer renderer) {
		// Major ticks are half a font height long and minor ones a quarter, e.g. 6 and 3 pixels
		// for font height 12, each starting at the axis line drawn by drawAxisLine.
		int offset = renderer.getFontHeight() / ((big) ? 2 : 4);
		if (orientation == VERTICAL_ORIENTATION) {
			int y = model.getPosition(renderer.getHeight(), value);
			if (labelPosition == LABEL_ONTOP) {
				renderer.drawLine(renderer.getWidth() - 1, y, renderer
						.getWidth()
						- offset, y);
			} else {
				renderer.drawLine(0, y, offset, y);
			}
		} else {
			int x = model.getPosition(renderer.getWidth(), value); 
			if (labelPosition == LABEL_BELOW) {
				renderer.drawLine(x, renderer.getHeight() - 1, x,
						renderer.getHeight() - offset);
			} else {
				int h = renderer.getHeight() - (renderer.getFontHeight() * 2);
				renderer.drawLine(x, h, x, h + offset);
			}
		}
	}

	private void labelScale(double value, String caption, boolean force, Renderer renderer) {
		int fontHeight = renderer.getFontHeight();
		int distanceFromAxis = (int)Math.round(fontHeight * 0.75);
		//get label size
		int labelLength = renderer.getStringWidth(caption);
		if (labelLength > maxLabelLength) {
			maxLabelLength = labelLength;
		}
		// special treatment for horizontal axis storing size request and shorten text
		if (orientation == HOROZONTAL_ORIENTATION) {
			int x = model.getPosition(renderer.getWidth(), value); 
			// A caption wider than one raster step in pixels, counting 4 pixels of spacing, is
			// shortened with getShortText; the label is then centred on x.
			int textSize = labelLength + 4; // + spacing (in pixels)
			int rasterSize = model.getAxisRasterPixelSize(renderer.getWidth());
			String text = caption;
			//if current text field is larger than raster size then write short text out of it:
			if (textSize > rasterSize) {
				text = getShortText(renderer, text, rasterSize);
			}
			textSize = renderer.getStringWidth(text);
			int halfText = (textSize / 2) + 1;
			int startX = x - halfText;
			int y;
			if (labelPosition == LABEL_BELOW) {
				y = renderer.getHeight() - distanceFromAxis;
			} else {
				y = renderer.getHeight() - 4;
			}
			
			Rectangle clipArea = renderer.getClippingArea();
			Rectangle paintArea = renderer.getPainArea();
			
			// leftBorder is how far the clip area reaches left of the paint area, capped at half
			// the text width. Text starting at or before blendStart, or ending at or after
			// blendEnd (the same rule on the right), is drawn letter by letter.
			int leftBorder = Math.min(halfText, paintArea.x - clipArea.x);
			int blendStart = halfText - leftBorder;
			int rightBorder = Math.min(halfText, clipArea.x_end - paintArea.x_end);
			int blendEnd = renderer.getWidth() - halfText + rightBorder;
			
			if (!enableLableBlending) {
				// Without blending, a label is drawn whole when its centre lies left of the axis
				// width.
				if (renderer.getWidth() > x) {
					renderer.drawString(text, startX, y);
				}
			} else {
				//draw only fully inside text or blend text letter by letter:
				if ((startX <= blendStart) || ((startX + textSize) >= blendEnd)) {
					boolean blendingLeft = startX <= blendStart;
					// blend area regulated by alpha value for full text
					double blendDistance = textSize / 2.0;
					for (int i=0; i < text.length(); i++) {
						//single letters
						String c = text.substring(i, i+1);
						int endX = startX + renderer.getStringWidth(c);
						// On the left side, once a letter starts inside the borders, the rest of
						// the text is drawn in one call at full alpha.
						if ((blendingLeft) && (startX > blendStart)) {
							renderer.drawString(text.substring(i), startX, y);
							break;					
						}
						double outside = 0;
						if (startX < blendStart) {
							outside = blendStart - startX;
						} else if (endX > blendEnd) {
							outside = endX - blendEnd;
						}
						// Alpha drops linearly with how far a letter lies beyond a border,
						// reaching 0 at half the text width; e.g. text 40 pixels wide and a letter
						// 10 pixels out give round(127.5) = 128. Alpha is reset after each letter.
						double alpha = 255 * (1.0 - (outside / blendDistance));
						renderer.setAlpha(Math.max(0, (int)Math.round(alpha)));
						renderer.drawString(c, startX, y);
						renderer.setAlpha(255);
						startX = endX;
					}
				} else {
					renderer.drawString(text, startX, y);
				}
			}
			return;
		}
	
		//if vertical do not shorten text
		int x = 0;
		int availableWidth = renderer.getWidth();
		// A title, drawn rotated beside the labels, takes one font height of the width, and the
		// gap to the axis shrinks (down to 0) so the widest label still fits.
		if (hasAxisTitle()) {
			availableWidth-=fontHeight;
		}
		if ((availableWidth - maxLabelLength) < distanceFromAxis) {
			distanceFromAxis = Math.max(0, availableWidth - maxLabelLength);
		}
		int valPos = model.getPosition(renderer.getHeight(), value); 
		if ((valPos > renderer.getPainArea().height) || (valPos < 0)) {
			return;
		}
		int[] textSize = getTextSize(caption, renderer);
		int rasterSize = model.getAxisRasterPixelSize(renderer.getHeight());
		if (!force) {
			if (textSize[1] > (rasterSize+5)) {
				return;
			}
		}
		if (labelPosition == LABEL_ONTOP) {
			// Left-side labels are right-aligned against the gap before the axis line on the right
			// edge.
			x = renderer.getWidth() - textSize[0] - distanceFromAxis;
		} else {
			x = distanceFromAxis;
		}
		// The baseline is the tick position plus half the text block height; each further line of
		// a multi-line caption is drawn one font height less.
		int y = valPos + (textSize[1] / 2);
		
		String[] ss = caption.split("\n");
		for (String line : ss) {
			renderer.drawString(line, x, y);
			y -= renderer.getFontHeight();
		}
	}

	/**
	 * Draws at alpha 160 in a font one size larger than the renderer's, created on first use and
	 * kept in titleFont, then restores the font and the alpha.
	 */
	private void labelTitle(Renderer renderer) {
		String title = this.getAxisTitle();
		if ((title == null) || (title.length() == 0)) {
			return;
		}
		Font defFont = renderer.getFont();
		if (titleFont == null) {
			titleFont = new Font(defFont.getName(), defFont.getSize() + 1,
					Font.Style.NORMAL);
		}
		renderer.setFont(titleFont);
		renderer.setAlpha(160);
		if (orientation == HOROZONTAL_ORIENTATION) {
			int fontHeight = renderer.getFontHeight();
			int availableHeight = renderer.getHeight() - fontHeight;
			// A horizontal title appears only if the height left after one font height exceeds a
			// font height plus 2; e.g. height 40 and font 12 give 28 > 14 and y = 12 + round(16 *
			// 0.2) = 15.
			if (availableHeight > (fontHeight + 2)) {
				int y = fontHeight + (int) Math.round((availableHeight - fontHeight) * 0.2);
				int x = (renderer.getWidth() - renderer.getStringWidth(title)) / 2;
				renderer.drawString(title, x, y);
			}		
		} else {
			// A vertical title is rotated by -90 degrees and centred along the height, at the left
			// edge or, when labelPosition is 1, one font height from the right edge.
			int x = 0;
			if (labelPosition == LABEL_BELOW) {
				x = renderer.getWidth() - renderer.getFontHeight();
			}
			int y = (renderer.getHeight() - renderer.getStringWidth(title)) / 2;
			renderer.drawString(title, x, y, -90.0f);
		}
		renderer.setFont(defFont);
		renderer.setAlpha(255);
	}

	/**
	 * Grows a prefix plus "..." one character at a time until its width reaches size, so the
	 * result can exceed size by one character. The prefix stops two characters short of the text,
	 * e.g. "abcdef" yields at most "abcd...", and texts of up to two characters become just "...".
	 */
	public String getShortText(Renderer renderer, String text, int size) {
		String txt = "...";
		int n = 1;
		int length = text.length() - 1;
		while (renderer.getStringWidth(txt) < size) {
			if (n >= length) {
				break;
			}
			txt = text.substring(0, n++) + "...";
		}
		return txt;
	}

	/**
	 * Returns the widest line width and the line count times the font height, for a caption split
	 * on newlines.
	 */
	private int[] getTextSize(String str, Renderer renderer) {
		String[] lines = str.split("\n");
		int max_width = 0;
		for (String line : lines) {
			int width = renderer.getStringWidth(line);
			if (max_width < width) {
				max_width = width;
			}
		}
		return new int[] { max_width, lines.length * renderer.getFontHeight() };
	}
}
