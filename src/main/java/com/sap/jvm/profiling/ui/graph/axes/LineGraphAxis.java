package com.sap.jvm.profiling.ui.graph.axes;

import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

/**
 * Class to render an axis (orientation can be vertical and horizontal).   
 */
public class LineGraphAxis { 


  /**
	 * Can be used as value for orientation parameter
	 */
	public static final int VERTICAL_ORIENTATION   = 0;
	/**
	 * Can be used as value for orientation parameter
	 */
	public static final int HOROZONTAL_ORIENTATION = 1;
	/**
	 * Can be used as value for labelPosition parameter
	 */
	public static final int LABEL_LEFT  = 0;
	/**
	 * Can be used as value for labelPosition parameter
	 */
	public static final int LABEL_ONTOP = 0;
	/**
	 * Can be used as value for labelPosition parameter
	 */
	public static final int LABEL_RIGHT = 1;
	/**
	 * Can be used as value for labelPosition parameter
	 */
	public static final int LABEL_BELOW = 1;

	/**
	 * Added to the measured width of each horizontal label when the model sizes its raster.
	 */
	private static final int HORIZONTAL_LABEL_SPACING = 8; // px space between labels
  private boolean enableLableBlending = true;
  

  private final GraphAxisModel model;
  private LineGraphAxisCaptionProvider provider;
  private final int orientation;
  private final int labelPosition;
  private Color raster_color     = Color.LIGHT_GRAY;
  private Color      scale_color      = Color.GRAY;
  private boolean showRasterLines = true; 
  private Font titleFont;

  /**
   * Cached value; valid only while modelMin and modelRange match the model, see getMaxLabelLength.
   */
  private int maxLabelLength = 0;		// width of longest label
  private double modelMin = 0d;
  private double modelRange = 0d;
  
  /**
	 * Creates a new {@link LineGraphAxis} with a given model, orientation and label position.
	 * All default values are set during the creation, if the default value should be modified
	 * the corresponding setter should be used.
	 * 
	 * @param model the {@link GraphAxisModel} which should be observed
	 * @param orientation the orientation value (VERTICAL_ORIENTATION = 0; HOROZONTAL_ORIENTATION = 1)
	 * @param labelPosition the position value (LABEL_RIGHT = 1; LABEL_LEFT = 0)
	 * @param renderer the renderer which should be used
	 */
  public LineGraphAxis(GraphAxisModel model, int orientation, int labelPosition, Renderer renderer) {
    this.model   = model;
    this.raster_color = renderer.getDefaultInactiveHeaderBackground();
    this.scale_color = renderer.getDefaultForeground(); 
     
    // Any value other than VERTICAL_ORIENTATION is treated as horizontal.
    if (orientation == VERTICAL_ORIENTATION) {
      this.orientation = VERTICAL_ORIENTATION;
    } else {
      this.orientation = HOROZONTAL_ORIENTATION;
    }
    
    // Read per orientation: 0 means left on a vertical axis and on top on a horizontal one, and 1
    // means right or below. Other values are not checked.
    this.labelPosition = labelPosition;
    
    // Setting a provider makes the model size its raster from label sizes. A vertical label counts
    // as one font height; a horizontal one as the width of the label for max plus the spacing.
    model.setLabelDimensionProvider(new AxisLabelDimensionProvider() {
		@Override
		public int getLabelSize(double rasterValue, double currentRaster, double min, double max) {
			if(orientation == VERTICAL_ORIENTATION)
				return renderer.getFontHeight();
			
			String labelText = getValueText(max, currentRaster, min, max);
			return renderer.getStringWidth(labelText) + HORIZONTAL_LABEL_SPACING;
		}
    	
    });
  }
  
  
	/**
	 * Returns the current orientation value (VERTICAL_ORIENTATION = 0; HOROZONTAL_ORIENTATION = 1)
	 * @return the orientation value
	 */
  public int getOrientation() {
	  return this.orientation;
  }
    
  
	/**
	 * May be used to enable lable blending to allow labels to be drawn partially outside of the clipping area
	 * If this is enabled, labels which are partly out of the clip area are not clipped any more, but alpha blended
	 * towards the clip area border.
	 * 
	 * If this is not enabled it is guaranteed that labels are not drawn outside of the clip area.
	 * Default for this is enabled (true).
	 * @param enable
	 */
  public void enableLableBlending(boolean enable) {
	  enableLableBlending = enable;
  }


  /**
	 * Sets a caption provider (implementation of {@link LineGraphAxisCaptionProvider}) which supplies
	 * labels, a title, ... for the axis to be rendered.
	 * 
	 * If this is not set only raw numbers are used as labels.
	 * @param caption_provider
	 */
  public void setAxisCaptionProvider(LineGraphAxisCaptionProvider caption_provider) {
    this.provider = caption_provider;
    this.maxLabelLength = 0;	// will be recalculated later
    // Clears the cache so the next paint remeasures labels with the new provider.
    modelMin = modelRange = 0d;
  }



	/**
	 * Sets the color which should be used for the raster lines.
	 * Default is Color.LIGHT_GRAY.
	 * @param color
	 */
  public void setRasterColor(Color color) {
    raster_color = color;
  }


  /**
   * Enable the rasterlines
   * @param rasterlines_visible true - visible / false - hidden
   */
  public void enableRasterLines(boolean rasterlines_visible){
    showRasterLines = rasterlines_visible;
  }
  

  /**
   * Repaints the Axis within the given renderer and the related area (getPaintArea)
   * 
   * @param graphArea area which is reserved for the data (used for raster line drawing)
   * @param axisArea related area where the axis is painted
   * @param axisClipArea clipping area, all labels are clipped within this area
   * @param renderer the renderer object which has been used to paint the IntegrationGraph (used to determine text size)
   */
  public void repaintAxis(Rectangle graphArea, Rectangle axisArea, Rectangle axisClipArea, Renderer renderer) {
	  repaintAxis(true, true, graphArea, axisArea, axisClipArea, renderer);
  }
  
  /**
   * Repaints the Axis within the given renderer and the related area (getPaintArea)
   * 
   * @param showLabels Draw labels/titles on the axis
   * @param showRaster Draw raster
   * @param graphArea area which is reserved for the data (used for raster line drawing)
   * @param axisArea related area where the axis is painted
   * @param axisClipArea clipping area, all labels are clipped within this area
   * @param renderer the renderer object which has been used to paint the IntegrationGraph (used to determine text size)
   */
  public void repaintAxis(boolean showLabels, boolean showRaster, Rectangle graphArea, Rectangle axisArea, Rectangle axisClipArea, Renderer renderer) {
    // before renderer can be used, renderer has to know the area wich has to be drawn on
    renderer.setPaintArea(axisArea);

    int length = orientation == VERTICAL_ORIENTATION ? renderer.getHeight() : renderer.getWidth();
    repaint(model.getAxisRasterSize(), model.getAxisRasterStart(), model.getRange(),
      model.getMin(), length, graphArea, axisArea, axisClipArea, renderer, showLabels, showRaster);
  }
  
  



  /**
   * Helperfunction for paint()
   * @param rasterSize the axis raster size
   * @param rasterOrigin the axis raster origin
   * @param range the range of the axis
   * @param min_value the min value of the axis
   * @param length
   * @param graphArea to draw the raster
   * @param axisArea can be used to draw Labels
   * @param axisClipArea
   * @param renderer
   * @param showLabels if true the labels (titles, ..) are painted, else only raster
   */
  private void repaint(double rasterSize, double rasterOrigin,
                       double range, double min_value, int length,
                       Rectangle graphArea, Rectangle axisArea, Rectangle axisClipArea,
                       Renderer renderer, boolean showLabels, boolean showRaster) {
    // some helper variables:
    double offset = (min_value - rasterOrigin) % rasterSize;  // ((22 - 13) % 80 = 9)

    // Snaps to the raster line at or below min. Java % can be negative: min 5, origin 13, step 80
    // gives -8, so start is 5 + 8 - 80 = -67, a raster line below min.
    double start_value = (offset >= 0) ? min_value - offset : min_value - offset - rasterSize;
    // Five minor marks per major step.
    double raster_small = rasterSize / 5d;

    // if the start_value is smaller than min, at least one raster has to be drawn
    double to = (start_value <= min_value) ? range + rasterSize : range;

    renderer.setForeground(scale_color);

    // draw small lines
    if (showLabels) {
    	// Offsets count from start_value, which may lie before min; such marks map to negative
    	// positions.
    	for (double i = 0d; i < to; i += raster_small) 
    		drawScaleUnit(start_value + i, false, renderer);
    }

    // draw big lines
    if (showLabels) {
    	for (double i = 0d; i < to; i += rasterSize) 
    		drawScaleUnit(start_value + i, true, renderer);
    }

    // draw raster lines    
    if (showRaster) {
    	// Raster lines go into the graph area and change the color, so the scale color is restored
    	// afterwards.
    	renderer.setPaintArea(graphArea);
        for (double i = 0d; i < to; i += rasterSize)
            drawRasterLine(start_value + i, renderer);
    	renderer.setForeground(scale_color);
    }
    
    // The axis line and labels are clipped to axisClipArea.
    renderer.setPaintArea(axisArea, axisClipArea);
    // draw horizontal line
    if(showLabels)
    	drawAxisLine(renderer);

    renderer.setForeground(renderer.getDefaultForeground());

    // write Text
    if(showLabels) {
    	// to turns from an offset into the last axis value.
    	to += start_value;
    	// Refreshes the cached width before the label for to widens it.
    	getMaxLabelLength(renderer);

    	String maxStr = (provider == null)
    			? String.valueOf(to)
    			: provider.provideScaleUnitCaption(to, rasterSize, min_value, min_value + range);
    	maxLabelLength = Math.max(maxLabelLength, renderer.getStringWidth(maxStr));

    	int i=0;
    	for (double x = start_value; x < to; x += rasterSize) {
    		String s = (provider == null) ? String.valueOf(x)
    				: provider.provideScaleUnitCaption(x, rasterSize, min_value,
    						min_value + range);
    		// Labels with an even index are always drawn. On a vertical axis the others may be
    		// skipped when taller than the raster spacing plus 5 px.
    		boolean force = ( i++ % 2 == 0 );
    		labelScale(x, s, force, renderer);
    	}
    }
    
    // The title is drawn even when showLabels is false.
    labelTitle(renderer);
  }

  /**
   * Returns the title of the axis
   * @return the axis title
   */
  public String getAxisTitle() {
    if (provider == null) return "";
    else return provider.provideAxisTitle(model.getMin(), model.getMax());
  }

  /**
   * Indicates whether this axis contains an axis title
   * @return true if an axis title is available
   */
  public boolean hasAxisTitle() {
    if (provider == null) return false;
    String title = provider.provideAxisTitle(model.getMin(), model.getMax());
    return ((title != null) && (title.length() > 0));
  }

  /**
	 * Returns the minimum dimension (width resp. height) depending on the axis orientation.
	 * @param renderer the renderer object which has been used to paint the IntegrationGraph (used to determine text size)
	 * @return the minimum axis dimension
	 */
  public int getMinDimension(Renderer renderer) {
	boolean hasTitle = hasAxisTitle();
	  
	if(orientation == HOROZONTAL_ORIENTATION) {
		// 0.75 font height matches the label distance in labelScale. Font 12 gives 12 + 9 + 2 = 23
		// px.
		final int distanceFromAxis = (int) Math.round( renderer.getFontHeight() * 0.75d);
		return renderer.getFontHeight() + distanceFromAxis + 2; // labels + space
	}	
	else {
		// Title column plus 2 px plus the widest label. Font 12 with a title and a 30 px label
		// gives 24 + 2 + 30 = 56.
		return renderer.getFontHeight() * (hasTitle ? 2 : 1)
						+ (hasTitle ? 2 : 0)				// space after title
						+ getMaxLabelLength(renderer);			// max text length
	}
  }
  
  private int getMaxLabelLength(Renderer renderer) {
	  
	// Exact comparison: any change of min or range forces a remeasure.
	if(model.getMin() != modelMin || model.getRange() != modelRange)
		maxLabelLength = 0;
	// Zero means not measured yet.
	if(maxLabelLength > 0)
		return maxLabelLength;
	  
	double max = model.getMax();
	// The label of the model max is taken as the widest.
	String maxStr = (provider == null)
			? String.valueOf(max)
			: provider.provideScaleUnitCaption(max, model.getAxisRasterSize(), model.getMin(), max);
	maxLabelLength = Math.max(maxLabelLength, renderer.getStringWidth(maxStr));
	modelMin = model.getMin();
	modelRange = model.getRange();

	return maxLabelLength;
  }
    
  public String getAccessibeValueText(double value) {
	  return getValueText(value, model.getAxisRasterSize(), model.getMin(), model.getMax());
  }
  
  /**
   * Returns an accessible description of the axis (orientation, range and step size)
   * @return the accessible text of the axis
   */
  public String getAccessibleText() {
    StringBuilder result = new StringBuilder();

    if (orientation == HOROZONTAL_ORIENTATION) {
      result.append("horizontal axis, "); //$NON-NLS-1$
    } else {
      result.append("vertical axis, "); //$NON-NLS-1$
    }
    double raster = model.getAxisRasterSize();
	double min = model.getMin();
	double max = model.getMax();
	result.append(" from "); //$NON-NLS-1$
    result.append(getValueText(min, raster, min, max));
    result.append(", to "); //$NON-NLS-1$
    result.append(getValueText(max, raster, min, max));
    result.append(", in "); //$NON-NLS-1$
    result.append(getValueText(raster, raster, min, max));
    result.append(" steps"); //$NON-NLS-1$
    

    return result.toString();
  }
  
  private String getValueText(double value, double raster, double min, double max) {
	  
	  String result = null;
	  // A null caption throws on trim and, like any provider failure, yields "UNDEFINED VALUE".
	  // result stays null only when there is no provider.
	  if (provider != null) {
		try {
			result = provider.provideScaleUnitCaption(value, raster, min, max).trim();
		}
		catch(Throwable th) {
			return "UNDEFINED VALUE";
		}
	  }

	  if (result == null){
		  return String.valueOf(value);
	  }
	  
	  // A blank caption also yields "UNDEFINED VALUE".
	  if( result.length() == 0) {
		  return "UNDEFINED VALUE";
	  }
	  
	  return result;
  }

  /**
   * Represents one Line in the graph
   * @param x_value axis value of the line
   * @param renderer the renderer object which has been used to paint the IntegrationGraph (used to determine text size)
   */
  private void drawRasterLine(double x_value, Renderer renderer) {
      if (!showRasterLines)
          return;

      renderer.setLineStyle(Renderer.LineType.LINE_DOT);
      renderer.setForeground(raster_color);

      if (orientation == HOROZONTAL_ORIENTATION) {
        int x = model.getPosition(renderer.getWidth(), x_value);
        // No raster line at position 0, where it would cover the axis border.
        if (x != 0) renderer.drawLine(x, 0, x, renderer.getHeight() );

      } else {
        // y is not inversed since rendering is too. So the line will be on the right side on the renderer
        int y = model.getPosition(renderer.getHeight(), x_value);
        renderer.drawLine(0, y, renderer.getWidth(), y);
      }

      renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
    }
  
  /**
   * Paints a Line representing the axisline
   * @param renderer the renderer object which has been used to paint the IntegrationGraph (used to determine text size)
   */
  private void drawAxisLine(Renderer renderer) {
	 
	if (orientation == HOROZONTAL_ORIENTATION) {
		if(labelPosition == LABEL_BELOW)
			renderer.drawLine(0, renderer.getHeight() - 1, renderer.getWidth(), renderer.getHeight() - 1);
		else {
		  // With labels on top, the axis line sits two font heights above the bottom, the same y
		  // that drawScaleUnit uses.
		  int h = renderer.getHeight() - (renderer.getFontHeight() * 2);
		  renderer.drawLine(0, h, renderer.getWidth(), h);
		}
    } else {
      if (labelPosition == LABEL_LEFT) {
        // y is not inversed since rendering is too. So the line will be on the right side on the renderer
        renderer.drawLine(renderer.getWidth()-1, 0, renderer.getWidth()-1, renderer.getHeight() );
      } else {
        renderer.drawLine(0,0,0, renderer.getHeight() );
      }
    }
  }

  
  /**
   * Paints a single Scalemark with a given offset (big = longer Scalemark, small = short Scalemarks)
   * @param value graph-axis value of the mark to be drawn
   * @param big true = big stroke / false = small stroke
   * @param renderer the renderer object which has been used to paint the IntegrationGraph (used to determine text size)
   */
  private void drawScaleUnit(double value, boolean big, Renderer renderer)
  {
    // Major marks are half a font height long and minor marks a quarter: 6 and 3 px at font 12.
    int offset = renderer.getFontHeight() / (big ? 2 : 4);

    if (orientation == VERTICAL_ORIENTATION) {
      // y is not inversed since rendering is too. So the line will be on the top side on the renderer
      int y = model.getPosition(renderer.getHeight(), value);

      if (labelPosition == LABEL_LEFT) {
        renderer.drawLine(renderer.getWidth()-1, y, renderer.getWidth() - offset, y);
      } else { 
        renderer.drawLine(0, y, offset, y);
      }

    } else {

      int x = model.getPosition(renderer.getWidth(), value);

      if (labelPosition == LABEL_BELOW) {
    	// subtract one line to avoid drawing outside the renderer
        renderer.drawLine(x, renderer.getHeight() - 1, x, renderer.getHeight() - offset);

      } else {
        int y = renderer.getHeight() - (renderer.getFontHeight()*2);
        renderer.drawLine(x, y, x, y + offset);
      }
    }
  }
  

	/**
     * Labels the axis for a given value with a given text
     * 
     * @param value
     *            the axis value to set the label
     * @param text
     *            the label
	 * @param forceLabel
	 *            paint the label in any case
	 * @param renderer
	 *            the renderer object which has been used to paint the
	 *            IntegrationGraph (used to determine text size)
     */
    private void labelScale(double value, String text, final boolean forceLabel, Renderer renderer) {

        final int fontHeight = renderer.getFontHeight();
        int distanceFromAxis = (int) Math.round(fontHeight * 0.75d); // pixels between Graph and Labels
    	int labelLength = renderer.getStringWidth(text);

        if (labelLength > maxLabelLength) {
            maxLabelLength = labelLength;
        }

        if (orientation == HOROZONTAL_ORIENTATION) {
            int x = model.getPosition(renderer.getWidth(), value);
            // A 4 px margin is added before comparing with the pixel distance between major ticks;
            // longer labels are shortened with "...".
            labelLength += 4;
            int rasterSize = model.getAxisRasterPixelSize(renderer.getWidth());

            String cut = text;
            if (labelLength > rasterSize) // cut String, if it's  too long
                cut = getShortText(renderer, cut, rasterSize);

            // new x = old x minus size
            labelLength = renderer.getStringWidth(cut);
            // Centers the label on its tick.
            final int halfText = labelLength / 2 + 1;
            x = x - halfText;

            final int y = (labelPosition == LABEL_BELOW) ? renderer.getHeight() - distanceFromAxis : renderer.getHeight() - 4;
            Rectangle clipArea = renderer.getClippingArea();
            Rectangle paintArea = renderer.getPainArea();
            // How far the label may reach past the paint area into the clip area, at most half its
            // width. With half width 20 and the clip 5 px wider on the left, blendStart is 15, so
            // labels starting at x 15 or less fade.
            final int leftBorder = Math.min(halfText, paintArea.x - clipArea.x);
            final int blendStart = halfText - leftBorder;
            final int rightBorder = Math.min(halfText, clipArea.x_end - paintArea.x_end);
            final int blendEnd = renderer.getWidth() - halfText + rightBorder;

            if (enableLableBlending != true) {
                // compare against the label's axis position, not its start
                if (renderer.getWidth() > x + halfText)
                    renderer.drawString(cut, x, y);
            } else if (x <= blendStart || (x + labelLength) >= blendEnd) {
                // Fades character by character, with alpha falling linearly to 0 over half the
                // label width. 10 px outside of 20 gives alpha 128 (127.5 rounded). Alpha is reset
                // to 255 after each character.
                boolean blendingLeft = x <= blendStart;
                double blendDistance = labelLength / 2d; // blending distance in px -> half of it longer as the clipping area
                for (int i = 0; i < cut.length(); ++i) {
                    String c = cut.substring(i, i + 1);
                    int endX = x + renderer.getStringWidth(c);
                    // Once a left-fading label is back inside, the rest is drawn in one call.
                    if (blendingLeft && x > blendStart) {
                        renderer.drawString(cut.substring(i), x, y); // no more blending 
                        break;
                    }
                    double outside = 0d;
                    if (x < blendStart) {
                        outside = blendStart - x;
                    } else if (endX > blendEnd) {
                        outside = endX - blendEnd;
                    }
                    double alpha = 255d * (1d - outside / blendDistance);
                    renderer.setAlpha(Math.max(0, (int) Math.round(alpha)));
                    renderer.drawString(c, x, y);
                    renderer.setAlpha(255);
                    x = endX;
                }
            } else {
                // blending not needed
                renderer.drawString(cut, x, y);
            }
        } else {
        	
            // write to the right to the scaleline or the right side of the axis
            String[] line = text.split("\n");


            // write to the right
            int availableWidth = renderer.getWidth();
			// Leaves one font height for the rotated title.
			if (hasAxisTitle()) {
				availableWidth -= fontHeight;
			}
            // Shrinks the gap so the widest label fits, never below 0.
            if ((availableWidth - maxLabelLength) < distanceFromAxis) {
            	distanceFromAxis = Math.max(0, availableWidth - maxLabelLength);
        	}

        	int valPos = model.getPosition(renderer.getHeight(), value);
            // Ticks outside 0..paint height get no label.
            if (valPos > renderer.getPainArea().height)
              // if y is more than the height, this point is down over the max, so not visible
              return;
            
            if (valPos < 0)
              return;

            int[] textSize = getTextSize(text, renderer);

            // dont cramp the scale values. If false we dont set this value
            int rasterSize = model.getAxisRasterPixelSize(renderer.getHeight());
            if (!forceLabel && (textSize[1] > (rasterSize + 5))) {
                return;
            }

            int x = 0;
            if (labelPosition == LABEL_LEFT) {
              x = renderer.getWidth() - textSize[0] - distanceFromAxis;
            } else {
              x = distanceFromAxis;
            }

           // Offsets the start by half the text height to center the lines on the tick.
           int y = valPos + (textSize[1] / 2);

           for (int i = 0; i < line.length; i++){
              renderer.drawString(line[i], x, y);
              y -= renderer.getFontHeight();
            }
        }
    }

		private void labelTitle(Renderer renderer) {
			String title = getAxisTitle();
			if (title == null || title.length() == 0) {
				return;
			}

			Font defFont = renderer.getFont();
			// Created once from the font in use at the first title paint, one size larger; later
			// font changes do not reach it.
			if (titleFont == null) {
				titleFont = new Font(defFont.getName(), defFont.getSize()+1, Font.Style.NORMAL);					
			}

			renderer.setFont(titleFont);
			// The title is drawn translucent; font and alpha are restored at the end.
			renderer.setAlpha(160);

			if (orientation == HOROZONTAL_ORIENTATION) {
				int fontHeight = renderer.getFontHeight();
				int availableHeight = renderer.getHeight() - fontHeight;
				// A horizontal title is drawn only if more than one font height plus 2 px remains
				// beside the labels.
				if (availableHeight > fontHeight + 2) {
					int y = fontHeight + (int)Math.round((availableHeight - fontHeight) * 0.2d);
					int x = (renderer.getWidth() - renderer.getStringWidth(title)) / 2;
					renderer.drawString(title, x, y);
				}
			} else {
				int x = 0;
				if (labelPosition == LABEL_RIGHT) {
					x = renderer.getWidth() - renderer.getFontHeight();
				}
				int y = (renderer.getHeight() - renderer.getStringWidth(title)) / 2;
				// Rotated by -90 degrees, so the string width centers it along the height.
				renderer.drawString(title, x, y, -90f);
			}


			renderer.setFont(defFont);
			renderer.setAlpha(255);
		}

		/**
		 * If a given label is too long to be shown -> cut it
		 * 
		 * @param size
		 *            available space in px
		 */
    public String getShortText(Renderer renderer, String str, int size)
    {
      String txt = "...";
      // Grows the prefix until the text reaches size or all but the last two characters are used,
      // so the result may still be wider than size. "abcdef" becomes at most "abcd...", and
      // strings of up to 2 characters give "...".
      for (int n=1, l = str.length()-1; (renderer.getStringWidth(txt) < size) && (n<l); n++)
        txt = str.substring(0, n) + "...";
      
      return txt;
    }

    /**
	 * Returns height and width of a String which could span multiple lines
	 * 
	 * @param str
	 *            String which should be used
	 * @param renderer
	 *            the renderer object which has been used to paint the
	 *            IntegrationGraph (used to determine text size)
	 * @return width and height as int-array ([0] = width; [1] = height)
	 */
    private int[] getTextSize(String str, Renderer renderer) {
    	// split drops trailing empty strings, so a final newline adds no line.
    	String lines[] = str.split("\n");
    	
    	int max_width = 0;
    	for(String line: lines){
    		int width = renderer.getStringWidth(line);
    		if(max_width<width) max_width = width;
    	}
    	// Height is the line count times the font height, with no extra spacing.
    	return new int[]{max_width, lines.length * renderer.getFontHeight()}; 
    }
    

}
