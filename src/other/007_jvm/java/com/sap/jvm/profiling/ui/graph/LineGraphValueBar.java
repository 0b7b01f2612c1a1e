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
 * Implementation of a vertical graph bar which represents
 * a selected value in a line graph.
 */
public final class LineGraphValueBar
{
  // tooltip region properties
  private static final int TEXT_LEFT_MARGIN = 10;
  private static final int TEXT_RIGHT_MARGIN = 10;
  private static final int TEXT_TOP_MARGIN = 2;
  private static final int TEXT_BOTTOM_MARGIN = 2;
  private static final int TEXT_WIDTH_MARGIN = 20;
  private static final int TEXT_HIGHT_MARGIN = 4;
  private static final int SHADOW_BORDER = 3;
  
  // enabled flag
  private boolean enabled;

  // drawing device
  private Renderer renderer;
  
  // models and data
  private XYGraphAxesModel axesModel;
  private LineGraphContainer container;
  private LineGraphValueBarToolTipProvider provider;
  
  // current state
  private int pixelPos;
  private double lastXValue;
  
  /**
   * Creates a new object.
   * @param renderer The drawing device
   * @param axesModel The axes mapping model
   * @param container The line graph container
   */
  public LineGraphValueBar(Renderer renderer, XYGraphAxesModel axesModel, LineGraphContainer container)
  {
    this.renderer = renderer;
    this.axesModel = axesModel;
    this.container = container;
  }

  /**
   * Sets the tooltip provider, if not null, enables
   * the value bar by default.
   * @param provider The tooltip provider
   */
  public void setProvider(LineGraphValueBarToolTipProvider provider)
  {
    // A null provider disables the bar, which keeps every provider call in getTipHeight and
    // drawValueBar from running.
    this.provider = provider;
    this.enabled = (this.provider != null);
  }
  
  /**
   * Returns the enabled state.
   * @return The state
   */
  public boolean isEnabled()
  {
    return enabled;
  }
  
  /**
   * Checks if the value bar position is between
   * the given x positions.
   * @param x1 The left border
   * @param x2 The right border
   * @return True or false
   */
  public boolean isIn(int x1, int x2)
  {
    // Both bounds are exclusive, so a bar exactly on x1 or x2 does not count as inside.
    return enabled && (pixelPos > x1) && (pixelPos < x2);
  }
  
  /**
   * Checks if the position is hovered.
   * @param x The x position to check
   * @return True or false
   */
  public boolean isHovered(int x)
  {
    // Hover tolerance is SHADOW_BORDER - 1 = 2 pixels on each side, so a bar at 50 is hovered for
    // x from 48 to 52.
    return enabled && (Math.abs(x - pixelPos) < SHADOW_BORDER);
  }
  
  /**
   * Sets the position of the vertical value bar.
   * @param x The x position
   */
  public void setPosition(int x)
  {
    this.pixelPos = x;
  }
  
  /**
   * Returns the current position of the value bar.
   * @return The x position
   */
  public int getPosition()
  {
    return this.pixelPos;
  }
  
  /**
   * Checks the position and adjust if necessary.
   * @param maxWidth The max width
   */
  public void checkPositionAndAdjust(int maxWidth)
  {
    if (enabled)
    {
      // Only a position beyond maxWidth is pulled back to maxWidth - 1; a position equal to
      // maxWidth is kept. The lower limit of 2 matches the y of the top marker line.
      if (pixelPos > maxWidth)
        pixelPos = maxWidth - 1;
      else if (pixelPos <  SHADOW_BORDER - 1)
        pixelPos = SHADOW_BORDER - 1;
    }
  }
  
  /**
   * Returns the tip height for repaint.
   * @return The height
   */
  public int getTipHeight()
  {
    // The enabled check comes first, so the provider is never asked while it is null, because
    // setProvider ties enabled to a non-null provider.
    return enabled && provider.isBarValueTooltipAvailable() ? renderer.getFontHeight() + TEXT_HIGHT_MARGIN + SHADOW_BORDER : renderer.getFontHeight();
  }
  
  /**
   * List of accessible description containers.
   */
  private List<String> valueStates = new ArrayList<String>();
  
  /**
   * Returns a string describing which values are available.
   * @return The status text
   */
  public String getAccessibleValueState()
  {
    StringBuilder result = new StringBuilder("Value Bar ");
    // valueStates is rebuilt only by drawValueBar, so this text reflects the last draw. Entry 0 is
    // the x text and the rest are y entries.
    if (!valueStates.isEmpty())
    {
      result.append("x axis value, ");
      result.append(valueStates.get(0));
      // Size above 2 means at least two y entries, which gives the plural wording. Every y entry,
      // the last one included, is followed by ", ".
      if (valueStates.size() > 2)
        result.append(", y values, ");
      else
        result.append(", y value, ");
      for (int i = 1; i < valueStates.size(); ++i)
      {
        result.append(valueStates.get(i));
        result.append(", ");
      }
    }
    return result.toString();
  }
  
  /**
  * Draws the vertical value bar and the per graph
  * value tip.
  * @param paintRec The paint rectangle
  * @param clipRec The clip rectangle
  * @param silent True to suppress notifying the value bar listeners
  */
  public void drawValueBar(Rectangle paintRec, Rectangle clipRec, boolean silent)
  {
    if (enabled && !container.isEmpty())
    {
      // activate painter
      renderer.setPaintArea(paintRec, clipRec);
      
      // calculate painting positions
      final int height = renderer.getHeight() - SHADOW_BORDER - 1;
  
      // draw marker lines
      renderer.setForeground(Color.GRAY);
      renderer.drawLine(pixelPos - 1, height, pixelPos + 1, height);
      renderer.drawLine(pixelPos - 1, SHADOW_BORDER - 1, pixelPos + 1, SHADOW_BORDER - 1);
      renderer.drawLine(pixelPos, height,pixelPos, SHADOW_BORDER - 1);
  
      // set default values
      renderer.setDefaultColors();
  
      // paint value tooltips
      double xVal = axesModel.getXValue(renderer.getWidth(), pixelPos);
      // Entry 0 is always the x text, even when it is null, because the accessible text reads it
      // by index.
      valueStates.clear();
      valueStates.add(provider.getXAxisValueText(xVal));
      if (provider.isBarValueTooltipAvailable())
        drawBarValue(pixelPos, height, valueStates.get(0));
      
      // collect the value tips of all graphs
      List<Rectangle> tips = new ArrayList<Rectangle>();
      List<LineGraphDataSet> allGraphs = container.getAllGraphs();
      List<Boolean> secondaryFlags = container.getSecondaryAxisFlags();
      // secondaryFlags is read by the same index as allGraphs, so both lists must have the same
      // size.
      for (int graphIdx = 0; graphIdx < allGraphs.size(); ++graphIdx)
      {
        // skip if no tooltip is available for this graph
        final LineGraphDataSet graph = allGraphs.get(graphIdx);
        GraphAxisModel yAxis =
            secondaryFlags.get(graphIdx).booleanValue() ?
            axesModel.getYAxisSecondary() :
            axesModel.getYAxis();
                
        if (provider.isGraphValueToltipAvailable(graph) && graph.isXIn(xVal))
        {
          // get graph points
          List<Point2D> list = container.getGraphRenderer().getPaintedGraphPolygon(graph);
          if (list == null || list.isEmpty())
            continue;
          
          // find the painted point at the pixel position
          int idx = findPoint(list, pixelPos);
          Point2D low = list.get(idx);
          int y = low.y;
          // Several points can share one pixel column and the search may land anywhere in that
          // run. So both directions are scanned and the largest y is used.
          if (low.x == pixelPos)
          {
            // multiple y values for a single x pixel
            int max = low.y;
            int i = 1;
            while ((idx - i >= 0) && (low = list.get(idx - i)).x == pixelPos)
            {
              ++i;
              max = Math.max(max, low.y);
            }
            i = 1;
            while ((idx + i < list.size()) && (low = list.get(idx + i)).x == pixelPos)
            {
              ++i;
              max = Math.max(max, low.y);
            }
            y = max;
          }
          else if (idx + 1 < list.size())
          {
            // calculate y position
            Point2D next = list.get(idx + 1);
            double dy  = (double) (next.y - low.y) / (next.x - low.x);
            y = (int) (low.y + dy * (pixelPos - low.x));
          }
          
          // get value and skip if not in visible range
          double yValue = yAxis.getValue(renderer.getHeight(), y);
          // Values outside the axis range get no tip and no accessible entry.
          if (yValue >= yAxis.getMin() && yValue <= yAxis.getMax())
          {
            // draw data set value and color
            String text = provider.getYAxisValueText(graph, yValue);
            if (text != null)
              tips.add(getValueTipArea(pixelPos, y, new TipEntry(text, provider.getTipColor(graph))));
            valueStates.add(graph.getName() + ' ' + text);
          }
        }
      }
      if (!tips.isEmpty())
      {
        // sort tips by their y position
        Collections.sort(tips, new Comparator<Rectangle>()
        {
          @Override
          public int compare(Rectangle rec1, Rectangle rec2)
          {
            return rec1.y - rec2.y;
          }
        });
        // fullShift carries the sum of earlier shifts, so a tip is first moved by that amount and
        // then checked against its already moved neighbour.
        int fullShift = 0;
        for (int i = 1; i < tips.size(); ++i)
        {
          // shift overlapping tips apart
          int shift = updatePosition(tips.get(i - 1), tips.get(i), fullShift);
          fullShift += shift;
        }
  
        // align tips in viewpane
        if (tips.size() > 1)
        {
          int lowest = tips.get(0).y_end;
          int highest = tips.get(tips.size() - 1).y;
          // If the first tip's y_end is below 0, all tips get a larger y. If the last tip's y is
          // above the height, all tips get a smaller y. When both apply, the two amounts offset.
          // Example: y_end -5 with nothing too high gives delta -5, so every y grows by 5.
          int moveUpDelta = Math.max(0, -lowest);
          int moveDownDelta = Math.max(0, highest - renderer.getHeight());
          int delta = moveDownDelta - moveUpDelta;
          if (delta != 0)
          {
            for (int i = 0; i < tips.size(); ++i)
            {
              Rectangle tip = tips.get(i);
              tip.update(tip.x, tip.y - delta, tip.width, tip.height);
            }
          }
        }
        
        // draw all value bar value tips
        for (int i = 0; i < tips.size(); ++i)
        {
          drawTip(tips.get(i));
        }
      }
      
      // restore default values
      renderer.setDefaultColors();
  
      // notify value bar listeners only if value has changed
      if (xVal != lastXValue)
      {
        if (!silent)
          container.notifyValueBarListeners(renderer.getWidth(), getPosition());
        lastXValue = xVal;
      }
    }
  }
  
  /**
   * Returns the index of the point at the given x-position
   * within a sorted list of points, or of the last point before it.
   * @param list The sorted points
   * @param x The current x-position
   * @return The line-index
   */
  private int findPoint(List<Point2D> list, int x)
  {
    int low = 0;
    int high = list.size() - 1;
    while (low <= high)
    {
      // The list must be sorted by x ascending. With repeated x values, any matching index may be
      // returned.
      int mid = (low + high) >> 1;
      Point2D midVal = list.get(mid);
      double cmp = midVal.x - x;
      if (cmp < 0)
        low = mid + 1;
      else if (cmp > 0)
        high = mid - 1;
      else
        return mid;
    }
    // Example: xs 0, 10, 20 and x 15 end with low 2 and return 1. An x left of all points returns
    // 0, and one right of all points returns the last index.
    return low == 0 ? 0 : low - 1;
  }

  /**
   * Updates the positon of the recTarget, if needed.
   * @param recLast The last shape rectangle
   * @param rec The target shape rectangle
   * @param yShift The static y-shift for recTarget
   * @return The y-shift for the recTarget
   */
  private int updatePosition(Rectangle recLast, Rectangle rec, int yShift)
  {
    // check if already shifted or not position
    if (yShift > 0)
      rec.updateYPosition(rec.y + yShift);
    if (rec.isInXRange(recLast) && rec.isInYRange(recLast))
    {
      // The tip is placed 3 pixels past the previous one. Example: recLast.y 100 with height 20
      // gives newY 123. The returned value is only this extra shift, which the caller adds up.
      int newY = recLast.y + rec.height + 3;
      yShift = newY - rec.y;
      rec.update(rec.x, newY, rec.width, rec.height);
    }
    else
      yShift = 0;
    return yShift;
  }

  /**
   * Draws the tooltip for a single data set.
   * @param rec The graph tip
   */
  private void drawTip(Rectangle rec)
  {
    // get the tip entry
    TipEntry tip = (TipEntry) rec.getData(); 

    // draw border
    renderer.setAlpha(80);
    renderer.setFillColor(Color.GRAY);
    // The shadow is offset by (+3, -3) at low alpha and is painted before the fill, so the fill
    // covers its overlap.
    renderer.fillRectangle(rec.x + 3, rec.y - 3, rec.width, rec.height);
    renderer.setAlpha(150);
    
    // set tip color and draw tip with border
    renderer.setFillColor(tip.color);
    renderer.fillRectangle(rec.x,rec.y,rec.width,rec.height);
    renderer.setDefaultColors();
    renderer.setAlpha(255);
    renderer.drawRectangle(rec.x,rec.y,rec.width,rec.height);

    // draw text
    int y = rec.y - TEXT_BOTTOM_MARGIN;
    for( String text : tip.textLines)
    {
      renderer.drawString(text, rec.x + TEXT_LEFT_MARGIN, y);
      y -= renderer.getFontHeight();
    }
  }
  
  /**
   * Draws the value tip for the value bar itself.
   * @param posX The x position for the tip
   * @param posY The y position for the tip below the value bar
   * @param text The text for the x-axis
   */
  private void drawBarValue(int posX, int posY, String text)
  {
    if (text == null)
      return;
    
    int h = renderer.getFontHeight() + TEXT_HIGHT_MARGIN;
    int w = renderer.getStringWidth(text) + TEXT_WIDTH_MARGIN;
    // The box is centered on posX, with a width of text plus 20 and a height of font plus 4,
    // placed h + 3 from posY.
    int x = posX - w / 2;
    int y = posY + h + 3;

    // draw border
    renderer.setAlpha(80);
    renderer.setFillColor(Color.GRAY);
    renderer.fillRectangle(x + 3, y - 3, w, h);
    renderer.setAlpha(180);

    // draw tip and outline
    renderer.setFillColor(Color.TOOLTIP_ORANGE);
    renderer.fillRectangle(x, y, w, h);
    renderer.drawRectangle(x, y, w, h);
    
    // draw text
    renderer.setAlpha(255);
    renderer.drawString(text, x + TEXT_LEFT_MARGIN, y - TEXT_BOTTOM_MARGIN);
  }

  /**
   * Draws the arrow for the value tip and returns the area
   * of the tip.
   * 
   * The pixelposition of the drawn arrow is 2 pixels shifted along
   * the x-axis away from the real value position.
   * @param  posX The x position for the tip
   * @param  posY The y position for the tip below the value bar
   * @param  tip The tip to be drawn
   * @return The area for the tip or null
   */
  private Rectangle getValueTipArea(int posX, int posY, TipEntry tip)
  {
    if (tip.textLines == null)
      return null;
    
    int lines = tip.textLines.length;
    int h = lines * renderer.getFontHeight() + TEXT_HIGHT_MARGIN;
    int w = 0;
    for( String line : tip.textLines)
      w = Math.max(w, renderer.getStringWidth(line));
    
    // add horizontal text margins
    w += TEXT_WIDTH_MARGIN;
    
    int y = posY;
    int x = posX;
    
    // check for space on right side of value position marker
    if (renderer.getWidth() - x - TEXT_RIGHT_MARGIN <= w)
    {
      // show shifted arrow and shift tip to the left 
      renderer.drawPoint(x - 2, y);
      renderer.drawLine(x - 3, y - 1, x - 3, y + 1);
      renderer.drawLine(x - 4, y - 2, x - 4, y + 2);
      x -= w + 9; // place tip left of the arrow
    }
    else
    {
      // show shifted arrow and shift tip behind 
      renderer.drawPoint(x + 2, y);
      renderer.drawLine(x + 3, y - 1, x + 3, y + 1);
      renderer.drawLine(x + 4, y - 2, x + 4, y + 2);
      x += 7; // place tip right of the arrow
    }

    // shift y position for positioning at the top
    y += h - 3;

    // create rectangle
    return new Rectangle(x, y, w, h, tip);
  }

  /**
   * Uses to hold required information to draw a tool tip.
   * @see LineGraphValueBar#getValueTipArea(int, int, LineGraphValueBar.TipEntry)
   */
  private class TipEntry
  {
    String[] textLines;
    Color color;
    
    public TipEntry(String text, Color color)
    {
      // text must be non-null; the caller checks it. Every "\n" starts a new tip line, and
      // trailing empty lines are dropped by split.
      this.textLines = text.split("\n");
      this.color = color == null ? Color.TOOLTIP_YELLOW : color;
    }
  }
}
