/*
 * Lays out and paints a translucent legend box of coloured swatches and labels inside a chart
 * area, and tracks where that box sits. updateLegendArea must run before painting or hit-testing:
 * it captures the fonts and line height, splits the items into side-by-side columns that fit the
 * area's height, and stores each item's cell relative to the legend. It then places the box at a
 * default corner, at an anchor or at a relative position, clamped inside the area. drawLegend
 * paints from those cells, and isHovered uses them to find the item under the pointer. A drag
 * through moveLegend turns the position into fractions of the free space, so later layouts keep
 * the box in the same place.
 */
package com.sap.jvm.profiling.ui.graph.legend;

import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphLegend {
  protected static final Color SELECTION_COLOR = new Color(217, 232, 249);
  protected static final Color SELECTION_BORDER_COLOR = new Color(0, 128, 255);
  
  /**
   * Gap between stacked items; MARGIN pads the box edges and also separates columns.
   */
  protected static final int LINE_SPACE = 5;
  protected static final int MARGIN = 10;
  
  /**
   * Paint and layout order; focus moves through this list by index.
   */
  protected List<LegendItem> legendItems = new ArrayList<>();
  
  private Renderer renderer;
  
  private boolean enabled = false;
  private boolean extensionsEnabled = true;
  private boolean enabledItemSelection = false;
  
  private Rectangle legendArea = new Rectangle();
  private Rectangle legendHeader = new Rectangle();
  
  /**
   * Cells of the last layout, relative to the legend: x is counted from its left edge, and y is
   * added to legendArea.y_end when painting. Items added after a layout have no cell and are
   * skipped until the next layout.
   */
  private Map<LegendItem, Rectangle> itemsAreas = new HashMap<>();
  
  private LegendItem focusedItem;
  
  /**
   * Position computed by the last layout, which restoreDefaultPosition returns to.
   */
  private int defXPos;
  private int defYPos;
  /**
   * -1 in both means no relative position is set; otherwise they hold fractions in 0..1 of the
   * free space, written by setRelPosition or moveLegend and read by updateLegendArea.
   */
  private double posXWidth = -1;
  private double posYWidth = -1;
  
  private int rows = 1;
  
  /**
   * Stays null until the first updateLegendArea, which captures the renderer's current font, its
   * bold variant and the font height once; lineHeight is 0 until then.
   */
  private Font boldFont = null;
  private Font defFont = null;
  
  private int lineHeight;
  
  private LegendPositionAnchor anchor;
  
  private LegendItem hoveredItem;
  
  public GraphLegend(Renderer renderer) {
    this.renderer = renderer;
  }
  
  public boolean isEnabled() {
    // A legend with no items counts as disabled, so painting, layout and hover checks all do
    // nothing.
    return enabled && legendItems.size() > 0;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
  
  public void setPositionAnchor(LegendPositionAnchor anchor) {
    this.anchor = anchor;
    // Clearing the relative position lets the anchor rule the placement; the box moves at once
    // using its current size, and the next layout recomputes it with the new size.
    posYWidth = -1;
    posXWidth = -1;
    if (anchor != null) {
      adjustOnAnchor(legendArea.width, legendArea.height);
      legendArea.update(defXPos, defYPos, legendArea.width, legendArea.height);
    }
  }
  
  public boolean isPinnedOnAnchor() {
    // A drag through moveLegend or a call to setRelPosition sets the fractions and so unpins the
    // legend.
    return anchor != null && posXWidth == posYWidth && posXWidth == -1;
  }
  
  public LegendPositionAnchor getPositionAnchor() {
    return anchor;
  }
  
  public boolean isHovered(LegendPositionAnchor anch) {
    // Hover means the anchor is under 40 pixels from the matching legend corner; an anchor at
    // (100, 50) and a corner at (124, 82) are exactly 40 apart, which is not hovered.
    return getDistance(anch) < 40;
  }
  
  public double getDistance(LegendPositionAnchor anch) {
    // Measures from the anchor point to the legend corner named by its pin corner, using the box
    // from the last layout or move.
    int x = anch.getX();
    int y = anch.getY();
    
    switch (anch.getPinCorner()) {
      case RIGHT_TOP:
        x -= legendArea.x_end;
        y -= legendArea.y;
        break;
      case RIGHT_BUTTOM:
        x -= legendArea.x_end;
        y -= legendArea.y_end;
        break;
      case LEFT_TOP:
        x -= legendArea.x;
        y -= legendArea.y;
        break;
      case LEFT_BUTTOM:
        x -= legendArea.x;
        y -= legendArea.y_end;
        break;
    }
    return Math.sqrt((x * x) + (y * y));
  }
  
  public void setExtensionsEnabled(boolean enabled){
    extensionsEnabled = enabled;
  }
  
  public void setItemSelectionEnabled(boolean enabled) {
    this.enabledItemSelection = enabled;
  }
  
  public LegendItem[] getItems() {
    return legendItems.toArray(new LegendItem[legendItems.size()]);
  }

  public void appendItems(List<LegendItem> items) {
    // Adds every item as given, without the text check that appendItem makes.
    legendItems.addAll(items);
  }
  
  public LegendItem appendItem(LegendItem item) {
    // contains uses equals. An item that is not in the list but has the same text as a listed one
    // is not added; the listed one is returned instead, so callers should use the return value.
    if (legendItems.contains(item) == false) {
      for (LegendItem i : legendItems) {
        if (i.getItemText().equals(item.getItemText())) {
          return i;
        }
      }
      legendItems.add(item);
    } else {
      return item;
    }
    return item;
  }
  
  public void removeItem(LegendItem item) {
    legendItems.remove(item);
  }
  
  public void removeAllItems() {
    legendItems.clear();
  }
  
  public void paintLegend() {
    if (isEnabled()) {
      // Clears the paint area before drawing the whole legend.
      renderer.setPaintArea(null);
      drawLegend();
    }
  }
  
  public void paintLegend(Rectangle clip) {
    // Skips drawing when the clip and the legend don't overlap; the renderer's paint and clipping
    // areas are saved and put back so the caller's state is unchanged.
    if (isEnabled() && clip.isPartialIn(legendArea)) {
      Rectangle pSave = renderer.getPainArea();
      Rectangle cSave = renderer.getClippingArea();
      renderer.setPaintArea(null, clip);
      drawLegend();
      renderer.setPaintArea(pSave, cSave);
    }
  }
  
  private void drawLegend() {
    renderer.setFillColor(Color.LIGHT_GRAY);
    renderer.setForeground(Color.GRAY);
    // Background and frame are drawn translucent at alpha 140.
    renderer.setAlpha(140);
    
    if (enabledItemSelection) {
      // The header strip is one line high at the legend's x and y; the body rectangle starts one
      // header height lower in y and is shortened by the same amount, so it sits apart from the
      // header.
      legendHeader.update(legendArea.x, legendArea.y, legendArea.width, lineHeight);
      renderer.fillRectangle(legendArea.x, legendArea.y - legendHeader.height, legendArea.width - 1, legendArea.height - legendHeader.height);
      renderer.drawRectangle(legendArea.x, legendArea.y - legendHeader.height, legendArea.width - 1, legendArea.height - legendHeader.height);
    } else {
      renderer.fillRectangle(legendArea.x, legendArea.y, legendArea.width, legendArea.height);
      renderer.drawRectangle(legendArea.x, legendArea.y, legendArea.width, legendArea.height);
    }
    
    if (enabledItemSelection) {
      renderer.setAlpha(220);
      renderer.setFillColor(new Color(180, 180, 180));
      renderer.setForeground(new Color(245, 245, 245));
      renderer.fillGradientRectangle(legendHeader.x, legendHeader.y, legendHeader.width - 1, legendHeader.height - 2, false);
      renderer.setForeground(new Color(100, 100, 100));
      renderer.drawRectangle(legendHeader.x, legendHeader.y, legendHeader.width - 1, legendHeader.height - 2);
      
      paintMoveIcon();
    }
    
    renderer.setAlpha(255);
    
    for (LegendItem i : legendItems) {
      // Items without a cell from the last layout are skipped.
      Rectangle itemCell = itemsAreas.get(i);
      if (itemCell == null) {
        continue;
      }
      // Turns the legend-relative cell into renderer coordinates.
      Rectangle painCell = new Rectangle(legendArea.x + itemCell.x, legendArea.y_end + itemCell.y, itemCell.width, itemCell.height);
      
      renderer.setFillColor(i.getItemColor());
      renderer.setForeground(dim(i.getItemColor()));
      // The swatch is half a line wide and one line high; the label starts one lineHeight to the
      // right of the cell.
      renderer.fillRectangle(painCell.x, painCell.y, lineHeight / 2, lineHeight);
      renderer.drawRectangle(painCell.x, painCell.y, lineHeight / 2, lineHeight);
      
      if (enabledItemSelection) {
        // The highlight spans the label: it starts 3 pixels before the text and ends 2 pixels past
        // the cell's width.
        Rectangle selRec = new Rectangle(painCell.x + lineHeight - 3, painCell.y, painCell.width - lineHeight + 5, painCell.height+1);
        if (i.isSelected()) {
          renderer.setAlpha(160);
          selRec.drawAndFill(renderer, SELECTION_BORDER_COLOR, SELECTION_COLOR);
          renderer.setAlpha(255);
        }
        if (i == focusedItem) {//draw selection frame
          renderer.setForeground(Color.DARK_GRAY);
          // The focused item is drawn in bold, which is why layout measures every label in bold;
          // the continue skips the plain label below.
          renderer.setFont(boldFont);
          renderer.drawString(i.getItemText(), painCell.x + lineHeight, painCell.y);
          renderer.setFont(defFont);
          selRec.draw(renderer, Color.DARK_GRAY);
          if (extensionsEnabled) {
            paintExtendedItem(true, painCell, i, renderer);
          }
          continue;
        }
      }
      renderer.setForeground(Color.BLACK);
      renderer.setFont(defFont);
      renderer.drawString(i.getItemText(), painCell.x + lineHeight, painCell.y);
      if (extensionsEnabled) {
        paintExtendedItem(false, painCell, i, renderer);
      }
    }
    
    renderer.setAlpha(255);
    // Resets alpha and colours so later chart painting is not affected.
    renderer.setDefaultColors();
  }
  
  private void paintMoveIcon() {
    // Antialiasing is on only while the icon is drawn and is reset at the end.
    renderer.setAntialiased();
    // The icon is plotted as points and short lines from a start 5 pixels right of the header's
    // left edge; each step moves the pen relative to the last, so changing one step shifts every
    // step after it.
    int offsetY = legendHeader.y_end + (legendHeader.height / 2) + 1;
    int offsetX = legendHeader.x + 5;
    renderer.setForeground(Color.DARK_GRAY);

    renderer.drawPoint(offsetX, offsetY);
    offsetY++;
    offsetX++;
    renderer.drawLine(offsetX, offsetY, offsetX, offsetY - 2);
    offsetY++;
    offsetX++;
    renderer.drawLine(offsetX, offsetY, offsetX, offsetY - 4);
    offsetX += 4;
    offsetY++;
    renderer.drawPoint(offsetX, offsetY);
    offsetX++;
    offsetY--;
    renderer.drawLine(offsetX, offsetY, offsetX - 2, offsetY);
    offsetX++;
    offsetY--;
    renderer.drawLine(offsetX, offsetY, offsetX - 4, offsetY);
    offsetX += 2;
    offsetY++;
    renderer.drawLine(offsetX, offsetY, offsetX, offsetY - 4);
    offsetX++;
    offsetY--;
    renderer.drawLine(offsetX, offsetY, offsetX, offsetY - 2);
    offsetX++;
    offsetY--;
    renderer.drawPoint(offsetX, offsetY);
    offsetX -= 4;
    offsetY--;
    renderer.drawLine(offsetX, offsetY, offsetX - 4, offsetY);
    offsetX--;
    offsetY--;
    renderer.drawLine(offsetX, offsetY, offsetX - 2, offsetY);
    offsetX--;
    offsetY--;
    renderer.drawPoint(offsetX, offsetY);
    
    renderer.resetAntialiased();
  }

  /**
   * Should be overridden to provide non zero width extension for an item.<br>
   * This value will be automatically taken into account by {@link #updateLegendArea(Rectangle)}<br>
   * and make enough place on the right side of the rectangle.
   * @param item item that is currently painted
   * @return non zero width expected to make space for a painting of an item extension. If you want to fill this space with painting use {@link #paintExtendedItem(boolean, Rectangle, LegendItem, Renderer)}
   */
  protected int getItemExtensionWidthSpace(LegendItem item) {
    return 0;
  }
  
  /**
   * Provide a painting for an item extension if {@link #getItemExtensionWidthSpace(LegendItem)} returns a non zero result.
   * @param heighlighted if the item is currently hovered or selected
   * @param itemCell {@link Rectangle} object of this item
   * @param item the painted item
   * @param r renderer
   */
  protected void paintExtendedItem(boolean heighlighted, Rectangle itemCell, LegendItem item, Renderer r) {
    // by default not to paint nothing
  }

  /**
   * Darkens the swatch border by taking 120 from each channel, floored at 0: (200, 100, 150)
   * becomes (80, 0, 30).
   */
  private Color dim(Color color) {
    return new Color(
        color.red > 120 ? color.red - 120 : 0,
        color.green > 120 ? color.green - 120 : 0,
        color.blue > 120 ? color.blue - 120 : 0);
  }
  
  /**
   * Recomputes the layout for the given chart area; nothing changes while the legend is disabled
   * or empty.
   */
  public void updateLegendArea(Rectangle mainArea) {
    if (isEnabled()) {
      // Fonts and line height are read only on the first call, so later font changes on the
      // renderer do not reach the legend.
      if (boldFont == null) {
        defFont = renderer.getFont();
        boldFont = defFont.getBold();
        lineHeight = renderer.getFontHeight();
      }
      renderer.setFont(defFont);
      
      // Old cells are dropped so removed items lose theirs.
      itemsAreas.clear();
      
      int rowItems = legendItems.size();
      // Height of one column holding every item: the lines, the gaps between them and a margin
      // above and below; 10 items at lineHeight 12 need 120 + 45 + 20 = 185.
      int height = (lineHeight * rowItems) + ((rowItems - 1) * LINE_SPACE) + (MARGIN * 2);
      
      // shrink the items per column until the legend fits into the main area
      while (mainArea.height > 0 && height > mainArea.height) {
        // Each pass keeps 75% of the items per column, rounded down: 185 against a 150-high area
        // turns 10 into 7 and the height into 134. A non-positive area height skips shrinking.
        rowItems = (int)(rowItems * .75);
        height = (lineHeight * rowItems) + ((rowItems - 1) * LINE_SPACE) + (MARGIN * 2);
        // If no item fits, the legend collapses through update(0, 0) and the rest of the layout,
        // including the item cells, is skipped.
        if (rowItems == 0) {
          legendArea.update(0, 0);
          return;
        }
      }
      
      // Number of columns, rounded up: 10 items at 7 per column give 2.
      rows = (legendItems.size() % rowItems == 0) ? legendItems.size() / rowItems : (legendItems.size() / rowItems) + 1;
      
      // x of the next column, starting after the left margin.
      int width = MARGIN;
      
      for (int row = 0; row < rows; row++) {
        int rowWidth = 0;
        
        // Items are stacked from height - MARGIN, with y decreasing by one line plus one gap per
        // item.
        int rowLineOffset = height - MARGIN;
        // This recovers the per-column count from the height (7 in the example); the last column
        // is cut to what is left, 3 here.
        int itemsCount = (height - MARGIN) / (LINE_SPACE + lineHeight);
        int itemsCountOffset = (row * itemsCount);
        if (itemsCount > legendItems.size() - itemsCountOffset) {
          itemsCount = (legendItems.size() - itemsCountOffset);
        }
        if (itemsCount <= 0) {
          break;
        }
        
        // Labels are measured in bold so the focused item's wider text still fits.
        renderer.setFont(boldFont);
        for (int i = 0; i < itemsCount; i++) {
          LegendItem item = legendItems.get(i + itemsCountOffset);
          int w = renderer.getStringWidth(item.getItemText()) + (extensionsEnabled?getItemExtensionWidthSpace(item):0);
          if (rowWidth < w) {
            rowWidth = w;
          }
          // The cell width first holds the item's own label; below it is widened to the column's
          // width.
          itemsAreas.put(item, new Rectangle(width, rowLineOffset, lineHeight + w, lineHeight));
          rowLineOffset = rowLineOffset - (LINE_SPACE + lineHeight);
        }
        renderer.setFont(defFont);
        // Adds room for the swatch in front of the label.
        rowWidth = rowWidth + lineHeight;
        
        for (int i = 0; i < itemsCount; i++) {
          LegendItem item = legendItems.get(i + itemsCountOffset);
          Rectangle rec = itemsAreas.get(item);
          rec.updateWidth(rowWidth);
        }
        
        width = width + rowWidth + MARGIN;
        
      }
      
      if (enabledItemSelection) {
        // The header line is added after the cells are placed, so it does not shift them.
        height += lineHeight;
      }
      
      // Without a relative position the box goes to the area's width minus the legend width and to
      // y equal to the area height, or to the anchor. With one, x and y are spread over the free
      // space: posXWidth 0.5 in a 500-wide area with a 100-wide legend gives x 200.
      if (posXWidth == posYWidth && posXWidth == -1) {
        if (anchor == null) {
          defXPos = (mainArea.width - width);
          defYPos = mainArea.height;
        } else {
          adjustOnAnchor(width, height);
        }
      } else {
        defXPos = (int)((mainArea.width - width) * posXWidth);
        defYPos = (int)(height + ((mainArea.height - height) * posYWidth));
      }
      
      legendArea.update(defXPos, defYPos, width, height);
      
      // After clamping into the area, the final place becomes the default that
      // restoreDefaultPosition returns to.
      adjustOnBorder(mainArea);
      defXPos = legendArea.x;
      defYPos = legendArea.y;
    }
  }
  
  /**
   * Places the legend so the corner named by the anchor lands on the anchor point: right corners
   * subtract the width, bottom corners add the height to y, and LEFT_TOP uses the point as is.
   */
  private void adjustOnAnchor(int width, int height) {
    defXPos = anchor.getX();
    defYPos = anchor.getY();
    
    switch (anchor.getPinCorner()) {
      // No break, so RIGHT_BUTTOM also runs the RIGHT_TOP step.
      case RIGHT_BUTTOM:
        defYPos += height;
      case RIGHT_TOP:
        defXPos -= width;
        break;
      case LEFT_BUTTOM:
        defYPos += height;
        break;
    }
  }
  
  public void moveLegend(int deltaX, int deltaY, Rectangle mainArea) {
    // Moves by the drag delta, clamps into the area, then stores the position as fractions of the
    // free space. The y fraction inverts the layout formula y = height + (area height - height) *
    // posYWidth, so the next layout puts the box back here even after a resize.
    legendArea.updatePosition(legendArea.x + deltaX, legendArea.y + deltaY);
    adjustOnBorder(mainArea);
    this.posXWidth = (double)legendArea.x / (double)(mainArea.width - legendArea.width);
    this.posYWidth = (double)(legendArea.y - legendArea.height) / (double)(mainArea.height - legendArea.height);
  }
  
  private void adjustOnBorder(Rectangle mainArea) {
    // A non-zero result is used as the shift that brings the legend back inside the area on that
    // axis.
    int checkX = mainArea.isFullyInXRange(legendArea);
    if (checkX != 0) {
      legendArea.updatePosition(legendArea.x + checkX, legendArea.y);
    }
    
    int checkY = mainArea.isFullyInYRange(legendArea);
    if (checkY != 0) {
      legendArea.updatePosition(legendArea.x, legendArea.y + checkY);
    }
  }
  
  public void restoreDefaultPosition() {
    // Only the position is restored; the size from the last layout stays.
    legendArea.update(defXPos, defYPos, legendArea.width, legendArea.height);
  }
  
  public void saveAsDefaultPosition() {
    defXPos = legendArea.x;
    defYPos = legendArea.y;
  }

  public boolean isHovered(int x, int y) {
    // Any point in the box counts as hovered; items are tracked only while selection is enabled.
    if (isEnabled() && legendArea.isIn(x, y)) {
      if (enabledItemSelection) {
        hoveredItem = null;

        // Cells are legend-relative, so the pointer is converted before the item search.
        int xR = legendArea.getXinRec(x);
        int yR = legendArea.getYinRec(y);

        // A point on the header returns with hoveredItem left null.
        if (legendHeader.isIn(x, y)) {
          return true;
        }

        for (Map.Entry<LegendItem, Rectangle> item : itemsAreas.entrySet()) {
          if (item.getValue().isIn(xR, yR)) {
            hoveredItem = item.getKey();
            break;
          }
        }
      }
      return true;
    }
    return false;
  }

  public LegendItem getHoveredItem() {
    return hoveredItem;
  }

  public LegendItem getFocusedItem() {
    return focusedItem;
  }
  
  public void focusNextItem() {
    if (enabledItemSelection && !legendItems.isEmpty()) {
      if (focusedItem == null) {
        // With no focus, the first item is focused; at the last item focus stays, with no wrap. A
        // focused item missing from the list gives index -1, so focus moves to the first item.
        focusedItem = legendItems.get(0);
      } else {
        int idx = legendItems.indexOf(focusedItem);
        if (idx < legendItems.size() - 1) {
          focusedItem = legendItems.get(idx + 1);
        }
      }
    }
  }
  
  public void focusPrevItem() {
    if (enabledItemSelection && !legendItems.isEmpty()) {
      if (focusedItem == null) {
        // With no focus, the last item is focused; at the first item focus stays. A focused item
        // missing from the list leaves focus unchanged.
        focusedItem = legendItems.get(legendItems.size() - 1);
      } else {
        int idx = legendItems.indexOf(focusedItem);
        if (idx > 0) {
          focusedItem = legendItems.get(idx - 1);
        }
      }
    }
  }
  
  public void setFocusedItem(LegendItem item) {
    focusedItem = item;
  }
  
  /**
   * Sets the relative position of the legend in the main chart area (relative to the upper left corner).<br/>
   * This allows preliminary positioning of the legend.<br/>
   * Obtaining relative position is possible through {@link #getRelXPosition()} and {@link #getRelYPosition()} methods.
   */
  public void setRelPosition(double xRel, double yRel) {
    // Values are clamped to 0..1, which also clears the -1 pinned state; the box moves on the next
    // updateLegendArea.
    posXWidth = Math.min(Math.max(xRel, 0d), 1d);
    posYWidth = Math.min(Math.max(yRel, 0d), 1d);
  }
  
  public double getRelXPosition() {
    return posXWidth;
  }
  
  public double getRelYPosition() {
    return posYWidth;
  }

}
