package com.sap.jvm.profiling.ui.graph.axes;

import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

/**
 * Renders a horizontal or vertical axis of a graph. Holds the
 * <code>GraphAxisModel</code> and <code>LineGraphAxisCaptionProvider</code>
 * the axis refers to.
 * 
 */
public class LineGraphAxis {

    public static final int VERTICAL_ORIENTATION = 0;
    public static final int HOROZONTAL_ORIENTATION = 1;

    /**
     * Label positions share values with the orientations: LEFT and ONTOP are 0, RIGHT and BELOW
     * are 1. The constructor therefore only ever stores ONTOP or BELOW.
     */
    public static final int LABEL_LEFT = VERTICAL_ORIENTATION;
    public static final int LABEL_ONTOP = VERTICAL_ORIENTATION;
    public static final int LABEL_RIGHT = HOROZONTAL_ORIENTATION;
    public static final int LABEL_BELOW = HOROZONTAL_ORIENTATION;

    private GraphAxisModel model;
    private LineGraphAxisCaptionProvider provider;
    private final int orientation;
    private final int labelPosition;

	private Color raster_color = Color.LIGHT_GRAY;
	private Color scale_color = Color.GRAY;

	private boolean  showRasterLines = true;
    
	
    /**
     * Constructs a horizontal or vertical axis.<br>
     *
     * @param   model       the axis model used to determine the size if the axis
     * @param   orientation the orientation of the new axis;
     *                      any value other than VERTICAL_ORIENTATION
     *                      is treated as HOROZONTAL_ORIENTATION
     */
	public LineGraphAxis(GraphAxisModel model, int orientation, int labelPosition, Renderer renderer) {
        this.model = model;
		this.raster_color = renderer.getDefaultInactiveHeaderBackground();
		this.scale_color = renderer.getDefaultForeground();

		if (orientation == VERTICAL_ORIENTATION)
            this.orientation = VERTICAL_ORIENTATION;
        else
            this.orientation = HOROZONTAL_ORIENTATION;

		// Any value other than LABEL_RIGHT or LABEL_BELOW becomes LABEL_ONTOP, which has the same
		// value as LABEL_LEFT.
		if(labelPosition != LABEL_RIGHT && labelPosition != LABEL_BELOW)
			this.labelPosition = LABEL_ONTOP;
		else
			this.labelPosition = LABEL_BELOW;
	}

    /**
     * Define a caption provider for the <code>AxisCaptionProvider</code> interface.
     * A provider for this axes and other "linear" graphs defines the methods that
     * make user-friendly and language-dependent text for the values of the scale
     * unit and the axes themselves.
     * 
     * @param   caption_provider    caption provider to be used
     */
    public void setAxisCaptionProvider(LineGraphAxisCaptionProvider caption_provider) {
        this.provider=caption_provider;
    }

    
	
    /**
     * Sets the color of the raster lines.
     * 
     * @param   color    color to be used
     */
    public void setRasterColor(Color color) {
        this.raster_color=color;
    }

    public void enableRasterLines(boolean enable) {
    	showRasterLines = enable;
    }

    
    /**
     * Paints the graph axis..
     * 
     * @param graphArea
     *            bounds of the graph area in relation to the component canvas.
     * @param axisArea
     *            bounds of the axis area in relation to the component canvas.
     * @param axisClipArea
     * @param renderer
     */
    public void repaintAxis(Rectangle graphArea, Rectangle axisArea, Rectangle axisClipArea, Renderer renderer) {
        repaintAxis(true, true, graphArea, axisArea, axisClipArea, renderer);
    }
    
    /**
     * Paints the graph axis..
     * 
     * @param showLabels if true, the labels for the axes will be painted
     * @param graphArea
     *            bounds of the graph area in relation to the component canvas.
     * @param axisArea
     *            bounds of the axis area in relation to the component canvas.
     * @param axisClipArea
     * @param renderer
     */
    public void repaintAxis(boolean showLabels, boolean showRaster, Rectangle graphArea, Rectangle axisArea, 
    		Rectangle axisClipArea, Renderer renderer) {
        renderer.setPaintArea(axisArea);
        // Read after setPaintArea, so this is the width or height of the axis area.
        int length = orientation == VERTICAL_ORIENTATION ? renderer.getHeight() : renderer.getWidth();
        repaint(model.getAxisRasterSize(), model.getAxisRasterStart(),
			model.getRange(), model.getMin(), length, graphArea,
			axisArea, axisClipArea, renderer, showLabels, showRaster);
    }

	/**
	 * Renders the axis using the specified rasterSize and rasterOrigin. Both
	 * values define the coordinates of the graph, no the coordinates on the
	 * paint area. Length gives the length of the screen representation in
	 * pixels.
	 * 
	 * @param rasterSize
	 *            distance of two adjacent scale units, in graph coordinates.
	 * @param rasterOrigin
	 *            first scale unit value, in graph coordinates.
	 * @param range
	 *            length of the entire axis value range, from min to max, in
	 *            graph coordinates.
	 * @param min_value
	 *            lowest axis value, in graph coordinates.
	 * @param length
	 *            length of the axis in pixels.
	 * @param renderer
	 *            renderer to which the output is to be sent.
	 */
	private void repaint(double rasterSize, double rasterOrigin, double range, double min_value,
			int length, Rectangle graphArea, Rectangle axisArea, Rectangle axisClipArea, Renderer renderer, 
			boolean showLabels, boolean showRaster) {

		// next scale unit value lower than minimum value
        double offset = (min_value-rasterOrigin) % rasterSize;
        // Java's % is signed, so a negative offset needs one extra step back to stay at or below
        // min_value. With origin 0 and size 5, a min of 7 gives a start of 5, and a min of -7
        // gives offset -2 and a start of -10.
        double start_value = offset >=0 ? min_value - offset : min_value - offset - rasterSize;

        // Five small ticks per large raster step.
        double raster_small = rasterSize / 5;
        // Extends the loop by one step to cover the part of the range skipped by starting below
        // min_value.
        double to = (start_value <= min_value ? range + rasterSize : range);
        
        renderer.setForeground(scale_color);

        // draw small raster.
        if (showLabels)
        	for(double i=0; i<to;i+=raster_small) {
        		drawScaleUnit(start_value + i, false, renderer);
            }

        // draw large raster.
        for(double i=0; i<to;i+=rasterSize) {
        	if (showLabels)
        		drawScaleUnit(start_value + i, true, renderer);

        	// drawRasterLine changes the paint area, colour and line style, so the axis area and
        	// scale colour are restored before the next tick.
        	if (showRaster) {
            	renderer.setPaintArea(graphArea);
            	drawRasterLine(start_value + i, renderer);
            	renderer.setPaintArea(axisArea);
        		renderer.setForeground(scale_color);
        	}
        }

		// Draw the axis line itself, and labeling values, to
		// ensure the values are drawn over the graph data
		// on repaint.
		renderer.setPaintArea(axisArea, axisClipArea);
        drawAxisLine(renderer);
        renderer.setForeground(renderer.getDefaultForeground());
        if (showLabels)
        	for(double i=0; i<to+rasterSize; i+=rasterSize) {
            	double value = start_value + i;
            	String caption = provider == null ? String.valueOf(value)
                    : provider.provideScaleUnitCaption(value, rasterSize, min_value, min_value + range);
            	labelScale(value, caption, renderer);
        	}

	}


    /**
     * Returns a text in a user-friendly form for a value on the axis using the
     * caption provider.
     * 
     * @param value value of the axis
     * @return textual presentation of the value
     */
    public String getAccessibeValueText(double value) {
    			return getValueText(value, model.getAxisRasterSize(), model.getMin(), model.getMax());
    		}
    

    /**
     * Returns the textual description of the axis, it contains
     * its orientation, minimum and maximum values and raster.
     * 
     * @return A textual description of the axis.
     */
    public String getAccessibleText() {
    	StringBuilder result = new StringBuilder();

    	// LABEL_BELOW has the value of HOROZONTAL_ORIENTATION, so this tests the orientation.
    	if(orientation == LABEL_BELOW)
            result.append("horizontal axis, ");
    	else
            result.append("vertical axis, ");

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
     * Provider exceptions, including a null caption failing on trim, and empty captions both give
     * "UNDEFINED VALUE". Without a provider the plain number is used.
     */
    private String getValueText(final double value, final double raster, final double min, final double max) {
    	String result =  provider != null ? 
    			new Object() {
    		public String getValueText() {
    			try {
    				return provider.provideScaleUnitCaption(value, raster, min, max).trim();
    			} catch (Throwable th) {
		    		return "UNDEFINED VALUE";
    			}
    				}
    			}.getValueText()
    			: null;

    	if (result == null) {
    		return String.valueOf(value);
    	} 
    	else if (result.length() == 0) {
    		return "UNDEFINED VALUE";
    	} else {
    		return result;
    	}
    }

    
    
    /**
     * Draws a large raster line through the graph area
     */
    private void drawRasterLine(double value, Renderer renderer) {
    	// enableRasterLines(false) suppresses raster lines even when the caller passes showRaster
    	// true.
    	if (!showRasterLines)
    		return;

        renderer.setLineStyle(Renderer.LineType.LINE_DOT);
        renderer.setForeground(raster_color);
        
        if (orientation == HOROZONTAL_ORIENTATION) {
        	int x = model.getPosition(renderer.getWidth(), value);
        	
        	if (x != 0) { // no zero line
        		renderer.drawLine(x, 0, x, renderer.getHeight());
        	}
            
        } else {
            int y = model.getPosition(renderer.getHeight(), value);
            renderer.drawLine(0, y, renderer.getWidth(), y);
        }
        // Restores the solid style so that later lines are not dotted.
        renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
    }

    /**
     * Draws the line with that represents the axis itself.
     */
    private void drawAxisLine(Renderer renderer) {
		if (orientation == HOROZONTAL_ORIENTATION) {
			if(labelPosition == LABEL_BELOW)
				renderer.drawLine(0, renderer.getHeight() - 1, renderer.getWidth(), renderer.getHeight() - 1);
			else
				renderer.drawLine(0, 0, renderer.getWidth(), 0);
			
		} else {
			if(labelPosition == LABEL_ONTOP)
				renderer.drawLine(renderer.getWidth()-1, 0, renderer.getWidth()-1, renderer.getHeight());
			else
				renderer.drawLine(0, 0, 0, renderer.getHeight());
		}
    }

    /**
     * Draws the small line that represents a scale unit.
     */
    private void drawScaleUnit(double value, boolean big, Renderer renderer) {

        // Large ticks are half the font height long, small ticks a quarter.
        int offset = renderer.getFontHeight() / (big ? 2 : 4);

        if (orientation == VERTICAL_ORIENTATION) {

            int y = model.getPosition(renderer.getHeight(), value);

			if (labelPosition == LABEL_ONTOP)
				renderer.drawLine(renderer.getWidth(), y, renderer.getWidth() - offset, y);
			else
				renderer.drawLine(0, y, offset, y);
			
		} else {

			int x = model.getPosition(renderer.getWidth(), value);

			if (labelPosition == LABEL_BELOW)
				renderer.drawLine(x, renderer.getHeight(), x, renderer.getHeight() - offset);
			else
				renderer.drawLine(x, 0, x, offset);
		}
    }

    /**
     * Draws the value together with the corresponding scale unit.
     */
    private void labelScale(double value, String caption, Renderer renderer) {
		if (orientation == HOROZONTAL_ORIENTATION) {

			int x = model.getPosition(renderer.getWidth(), value);
			// to be independent of shorter encoded characters like 1 or .
			int textSize = renderer.getStringWidth(caption) + 6;
			int rasterSize = model.getAxisRasterPixelSize(renderer
					.getWidth());

			String text = caption;
			// Shortens only when the label plus its 6 px margin is wider than one raster step in
			// pixels.
			if (textSize > rasterSize) {
				text = getShortText(renderer, text, rasterSize);
			}
			textSize = renderer.getStringWidth(text);
			int halfText = textSize / 2 + 1;

			int startX = x - halfText;
			int y = renderer.getHeight() - renderer.getFontHeight();
			
			Rectangle clipArea = renderer.getClippingArea();
			Rectangle paintArea = renderer.getPainArea();
			// distance to the boundaries
			int leftBorder = Math.min(halfText, paintArea.x-clipArea.x);
			int blendStart = halfText - leftBorder;
			int rightBorder = Math.min(halfText, clipArea.x_end-paintArea.x_end);
			int blendEnd = renderer.getWidth() - halfText + rightBorder;
			
			if (startX > blendStart && startX + textSize < blendEnd) {
				renderer.drawString(text, startX, y);
			} else {
				// fade out the characters lying beyond the blend borders
				double blendDistance = textSize / 2;
				for (int i = 0; i < text.length(); i++) {
					// Characters are drawn one at a time so each can get its own alpha.
					String c = "" + text.charAt(i);
					int endX = startX + renderer.getStringWidth(c);
					int alpha = 255;

					double outside = 0;
					if (startX < blendStart) {
						outside = blendStart - startX;
					} else if (endX > blendEnd) {
						outside = endX - blendEnd;
					}
					alpha = Math.max(0, (int) Math
							.round(255.0 * (1.0 - outside / blendDistance)));

					renderer.setAlpha(alpha);
					renderer.drawString(c, startX, y);
					// Alpha is reset after every character so later drawing is opaque.
					renderer.setAlpha(255);
					startX = endX;
				}
			}
		} else {
			int valPos = model.getPosition(renderer.getHeight(), value);

			// Vertical labels whose position lies outside the paint area are not drawn at all.
			if (valPos > renderer.getPainArea().height || valPos < 0)
				return;

			int[] textSize = getTextSize(caption, renderer);

			int x = 0;
			// LABEL_LEFT right-aligns the text, leaving a gap of one font height before the right
			// edge.
			if (labelPosition == LABEL_LEFT)
				x = renderer.getWidth() - textSize[0] - renderer.getFontHeight();
			else
				x = renderer.getFontHeight();

			// Centres the text block on the value. For each following line, y decreases by one
			// font height.
			int y = valPos + textSize[1] / 2;

			int rasterSize = model.getAxisRasterPixelSize(renderer
					.getHeight());

			String text = caption;
			// The whole caption becomes "..." when its total height exceeds one raster step.
			if (textSize[1] > rasterSize) {
				text = "...";
			}
			
			for (String line: text.split("\n")) {
				renderer.drawString(line, x, y);
				y -= renderer.getFontHeight();
			}
		}
    }
 	
	/**
	 * Grows a prefix plus "..." while it is narrower than size. The check comes before each
	 * extension, so the result may end up one character wider than size. At most length - 2
	 * characters are kept: "12345" gives at most "123...", and a text of 2 characters or fewer
	 * gives "...".
	 */
	public String getShortText(Renderer renderer, String text, int size) {

		// empty text looks clumsy
		String txt = "...";
		int n = 1;
		for (int length = text.length() - 1; ((renderer
				.getStringWidth(txt) < size) && (n < length)); n++) {
			txt = text.substring(0, n) + "...";
		}
		
		return txt;
	}

    /**
     * Returns the width and the height of the label text.
     */
    private int[] getTextSize(String str, Renderer renderer) {
    	String[] lines = str.split("\n");
    	int max_width = 0;
    	for (String line: lines) {
	        int width = renderer.getStringWidth(line);
	        if (max_width < width)
	        	max_width = width;
    	}
    	
    	// Height is the number of lines times the font height.
    	return new int[]{max_width, lines.length * renderer.getFontHeight()};
    }
    
}
