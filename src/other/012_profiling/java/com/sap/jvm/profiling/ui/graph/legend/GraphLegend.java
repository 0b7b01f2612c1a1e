/*
 * Lays out, paints, places and hit-tests a legend box of colored items drawn over a graph through
 * a Renderer. updateLegendArea must run before painting: it captures fonts and line height from
 * the renderer, splits the items into columns that fit the main area's height, stores each item's
 * cell relative to the legend in itemsAreas, and positions legendArea. drawLegend reads those
 * cells to paint swatches, text, separators and selection or focus marks. Placement is the default
 * corner, an anchor corner, or fractions of free space set by moveLegend or setRelPosition, and
 * adjustOnBorder then keeps the box inside the main area.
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

  /**
   * Fill and border of a selected item's highlight, drawn at alpha 160 when item selection is
   * enabled.
   */
  protected static final Color SELECTION_COLOR = new Color(217, 232, 249);
  protected static final Color SELECTION_BORDER_COLOR = new Color(0, 128, 255);

  /**
   * Both enter the height formula in updateLegendArea; MARGIN also pads the box edges and
   * separates columns.
   */
  protected static final int LINE_SPACE = 5;
  protected static final int MARGIN = 10;

  /**
   * List order drives both column filling in layout and focus navigation.
   */
  protected List<LegendItem> legendItems = new ArrayList<>();

  private boolean enabled;
  private boolean extensionsEnabled;
  private boolean enabledItemSelection;
  /**
   * The gradient header with its move icon is painted only when this and enabledItemSelection are
   * both true.
   */
  private boolean enabledItemSelectionMoveHeader = true;

  private Renderer renderer;

  /**
   * legendArea holds absolute bounds, legendHeader is recomputed on each draw, and itemsAreas
   * holds cells relative to legendArea, rebuilt by every layout.
   */
  private Rectangle legendArea = new Rectangle();
  private Rectangle legendHeader = new Rectangle();
  private Map<LegendItem, Rectangle> itemsAreas = new HashMap<>();
  private LegendItem focusedItem;
  private LegendItem hoveredItem;

  // if no pinned position is set
  private int defXPos;
  /**
   * Both are reset to the final clamped position after each layout, and restoreDefaultPosition
   * returns to them.
   */
  private int defYPos;

  // if pinned, otherwise width is < 0
  private double posXWidth = -1;
  /**
   * Fractions of the free space (main size minus legend size); setRelPosition clamps them to 0..1,
   * and both at -1 selects anchor or default placement.
   */
  private double posYWidth = -1;

  /**
   * Count of columns from the last layout, each filled top to bottom.
   */
  private int rows = 1;

  /**
   * Captured once, on the first enabled layout, from the renderer's current font; sepFont is two
   * sizes smaller.
   */
  private Font boldFont = null;
  private Font defFont = null;
  private Font sepFont = null;

  private int lineHeight;

  /**
   * Null means no corner pinning.
   */
  private LegendPositionAnchor anchor;

  public GraphLegend(Renderer renderer) {
    this.enabled = false;
    this.extensionsEnabled = true;
    this.enabledItemSelection = false;
    this.renderer = renderer;
  }

  /**
   * Every paint, layout and hover path checks this, so an enabled legend with no items stays
   * hidden.
   */
  public boolean isEnabled() {
    if (this.enabled && this.legendItems.size() > 0) {
      return true;
    }
    return false;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Clearing both fractions lets the anchor take effect; the box moves at once using its current
   * size, without border clamping.
   */
  public void setPositionAnchor(LegendPositionAnchor anchor) {
    this.anchor = anchor;
    posYWidth = posXWidth = -1;
    if (anchor != null) {
      adjustOnAnchor(legendArea.width, legendArea.height);
      legendArea.update(defXPos, defYPos, legendArea.width, legendArea.height);
    }
  }

  /**
   * Becomes false after moveLegend or setRelPosition until an anchor is set again.
   */
  public boolean isPinnedOnAnchor(){
    if (anchor != null && posXWidth == posYWidth && posXWidth == -1) {
      return true;
    }
    return false;
  }
  
  public LegendPositionAnchor getPositionAnchor() {
    return anchor;
  }
  
  public boolean isHovered(LegendPositionAnchor anch) {
    if (getDistance(anch) < 40) {
      return true;
    }
    return false;
  }

  /**
   * Measures from the anchor point to the legend point matching its pin corner; e.g. LEFT_TOP at
   * (100, 50) with legend x 97, y 46 gives dx 3, dy 4, distance 5.
   */
  public double getDistance(LegendPositionAnchor anch) {

    int x = anch.getX();
    int y = anch.getY();
    switch (anch.getPinCorner()) {
      case LEFT_TOP:
        x = x - legendArea.x;
        y = y - legendArea.y;
        break;
      case LEFT_CENTER:
        x = x - legendArea.x;
        y = y - legendArea.center.y;
        break;
      case LEFT_BOTTOM:
        x = x - legendArea.x;
        y = y - legendArea.y_end;
        break;
      case RIGHT_TOP:
        x = x - legendArea.x_end;
        y = y - legendArea.y;
        break;
      case RIGHT_CENTER:
        x = x - legendArea.x_end;
        y = y - legendArea.center.y;
        break;
      case RIGHT_BOTTOM:
        x = x - legendArea.x_end;
        y = y - legendArea.y_end;
        break;
    }
    return Math.sqrt(x * x + y * y);
  }

  public void setExtensionsEnabled(boolean enabled) {
    this.extensionsEnabled = enabled;
  }

  public void setItemSelectionEnabled(boolean enabled) {
    this.enabledItemSelection = enabled;
  }

  public void setItemSelectionMoveHeaderEnabled(boolean enabled) {
    this.enabledItemSelectionMoveHeader = enabled;
  }

  /**
   * Returns a new array, so callers cannot change the list through it.
   */
  public LegendItem[] getItems() {
    return legendItems.toArray(new LegendItem[legendItems.size()]);
  }

  /**
   * Unlike appendItem, performs no duplicate or same-text check.
   */
  public void appendItems(List<LegendItem> items) {
    legendItems.addAll(items);
  }

  /**
   * An item whose text equals an existing item's is not added; the existing one is returned
   * instead, so callers should keep the returned item.
   */
  public LegendItem appendItem(LegendItem item) {
    if (!legendItems.contains(item)) {
      for (LegendItem i : legendItems) {
        if (i.getItemText().equals(item.getItemText())) {
          return i;
        }
      }
      legendItems.add(item);
      return item;
    }
    return item;
  }

  /**
   * The item is no longer painted, since painting walks legendItems; its cell stays in itemsAreas
   * until the next layout.
   */
  public void removeItem(LegendItem item) {
    legendItems.remove(item);
  }

  public void removeAllItems() {
    legendItems.clear();
  }

  public void paintLegend() {
    if (isEnabled()) {
      // Clears the renderer's paint area and leaves it cleared afterwards.
      renderer.setPaintArea(null);
      drawLegend();
    }
  }
  
  public void paintLegend(Rectangle clip) {
    // Draws only if the clip overlaps the legend, and restores the renderer's previous paint and
    // clipping areas afterwards.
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
    renderer.setAlpha(140);
    
    // The header shares legendArea's origin and width with one lineHeight of height; recomputing
    // it here keeps it in step with moves for isHovered.
    if (enabledItemSelection) {
      legendHeader.update(legendArea.x, legendArea.y, legendArea.width, lineHeight);
      renderer.fillRectangle(legendArea.x, legendArea.y - legendHeader.height,
          legendArea.width - 1, legendArea.height - legendHeader.height);
      renderer.drawRectangle(legendArea.x, legendArea.y - legendHeader.height,
          legendArea.width - 1, legendArea.height - legendHeader.height);
    } else {
      renderer.fillRectangle(legendArea.x, legendArea.y, legendArea.width, legendArea.height);
      renderer.drawRectangle(legendArea.x, legendArea.y, legendArea.width, legendArea.height);
    }

    if (enabledItemSelection && enabledItemSelectionMoveHeader) {
      renderer.setAlpha(220);
      renderer.setFillColor(new Color(180, 180, 180));
      renderer.setForeground(new Color(245, 245, 245));
      renderer.fillGradientRectangle(legendHeader.x, legendHeader.y, legendHeader.width - 1,
          legendHeader.height - 2, false);

      renderer.setForeground(new Color(100, 100, 100));
      renderer.drawRectangle(legendHeader.x, legendHeader.y, legendHeader.width - 1,
          legendHeader.height - 2);
      paintMoveIcon();
    }

    // Items are drawn opaque over the translucent background.
    renderer.setAlpha(255);
    
    // draw legend
    for (LegendItem i : legendItems) {
      Rectangle itemCell = itemsAreas.get(i);
      // Items added since the last layout have no cell and stay unpainted until updateLegendArea
      // runs again.
      if (itemCell == null) {
        continue;
      }
      String text = i.getItemText();
      Rectangle paintCell = new Rectangle(legendArea.x + itemCell.x, legendArea.y_end + itemCell.y,
          itemCell.width, itemCell.height);

      if (i.isSeparatorItem()) {
        // Line height for the separator; e.g. lineHeight 14 and cell y 100 give y 91.
        int y = paintCell.y - lineHeight / 2 - 2;

        if (text != null && text.length() > 0) {

          renderer.setForeground(Color.DARK_GRAY);

          renderer.setFont(sepFont);
          
          // Measured after switching to sepFont so the gap in the line matches the drawn text.
          int textWidth = renderer.getStringWidth(i.getItemText());
          
          renderer.drawString(text, paintCell.x + lineHeight, paintCell.y - 2);

          renderer.setAlpha(140);
          renderer.setForeground(Color.GRAY);

          // The line is split around the text with 4 pixels clearance each side and overhangs the
          // cell by 5 pixels.
          renderer.drawLine(paintCell.x - 5, y, paintCell.x + lineHeight - 4, y);
          renderer.drawLine(paintCell.x + lineHeight + 4 + textWidth, y, paintCell.x_end + 5, y);
          
          renderer.setAlpha(255);

        } else {
          
          renderer.setAlpha(140);
          renderer.setForeground(Color.GRAY);
          
          renderer.drawLine(paintCell.x - 5, y, paintCell.x_end + 5, y);
        }
        
        renderer.setAlpha(255);
  
        // Separators get no swatch, selection mark or extension.
        continue;
      }

      renderer.setFillColor(i.getItemColor());
      renderer.setForeground(dim(i.getItemColor()));

      // Color swatch half a line wide; its border uses the dimmed color.
      renderer.fillRectangle(paintCell.x, paintCell.y, lineHeight / 2, lineHeight);
      renderer.drawRectangle(paintCell.x, paintCell.y, lineHeight / 2, lineHeight);

      if (enabledItemSelection) {

        // Spans from just before the text (lineHeight - 3) to 2 pixels past the cell's end.
        Rectangle selRec =
            new Rectangle(paintCell.x + lineHeight - 3, paintCell.y, paintCell.width - lineHeight
                + 5, paintCell.height + 1);

        if (i.isSelected()) {
          renderer.setAlpha(160);
          selRec.drawAndFill(renderer, SELECTION_BORDER_COLOR, SELECTION_COLOR);
          renderer.setAlpha(255);
        }

        // The focused item is drawn bold and outlined, and skips the normal text below; focus
        // shows only with item selection on.
        if (i == focusedItem) {
          renderer.setForeground(Color.DARK_GRAY);
          renderer.setFont(boldFont);
          renderer.drawString(i.getItemText(), paintCell.x + lineHeight, paintCell.y);
          renderer.setFont(defFont);
          
          selRec.draw(renderer, Color.DARK_GRAY);

          if (extensionsEnabled) {
            paintExtendedItem(true, paintCell, i, renderer);
          }
          continue;
        }
      }

      renderer.setForeground(Color.BLACK);
      renderer.setFont(defFont);
      renderer.drawString(i.getItemText(), paintCell.x + lineHeight, paintCell.y);

      if (extensionsEnabled) {
        paintExtendedItem(false, paintCell, i, renderer);
      }
    }

    renderer.setAlpha(255);
    renderer.setDefaultColors();
  }
  
  /**
   * Walks a pen from 5 pixels inside the header's left edge, drawing short points and lines, and
   * restores the previous antialias setting.
   */
  private void paintMoveIcon() {
    boolean oldAntialias = renderer.isAntialiased();
    renderer.setAntialiased(true);
    int offsetY = legendHeader.y_end + legendHeader.height / 2 + 1;
    int offsetX = legendHeader.x + 5;

    renderer.setForeground(Color.DARK_GRAY);
    
    // top left
    renderer.drawPoint(offsetX, offsetY);
    offsetX++;
    offsetY++;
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
    renderer.setAntialiased(oldAntialias);
  }

  /**
   * Subclass hook: extra width reserved per item when extensions are enabled; 0 makes cells fit
   * text only.
   */
  protected int getItemExtensionWidthSpace(LegendItem item) {
    return 0;
  }

  /**
   * Subclass hook, called after each non-separator item's text; highlighted is true only for the
   * focused item.
   */
  protected void paintExtendedItem(boolean heighlighted, Rectangle itemCell, LegendItem item,
      Renderer r) {
    // to override
  }

  /**
   * Subtracts 120 from each channel with a floor of 0; e.g. (200, 100, 130) becomes (80, 0, 10).
   */
  private Color dim(Color color) {
    return new Color(color.red > 120 ? color.red - 120 : 0, color.green > 120 ? color.green - 120
        : 0, color.blue > 120 ? color.blue - 120 : 0);
  }

  public void updateLegendArea(Rectangle mainArea) {

    if (isEnabled()) {
      // Fonts are captured only once, so later font changes on the renderer are not picked up
      // here.
      if (boldFont == null) {
        
        defFont = renderer.getFont();
        
        boldFont = defFont.getBold();
        sepFont = new Font(defFont.getName(), defFont.getSize() - 2, defFont.getStyle());

        lineHeight = renderer.getFontHeight();
      }
      renderer.setFont(defFont);
      itemsAreas.clear();
      
      // Starts with all items in one column; lineHeight 14 and 10 items give 140 + 45 + 20 = 205.
      int rowItems = legendItems.size();
      int height = lineHeight * rowItems + LINE_SPACE * (rowItems - 1) + MARGIN * 2;

      // Shrinks the column to 75% (truncated) until it fits; a main height of 0 or less skips
      // fitting. With height 150: 10 items become 7, height 148. Reaching 0 leaves itemsAreas
      // empty.
      while (mainArea.height > 0 && height > mainArea.height) {
        rowItems = (int) (rowItems * 0.75);
        height = lineHeight * rowItems + LINE_SPACE * (rowItems - 1) + MARGIN * 2;
        if (rowItems == 0) {
          legendArea.update(0, 0); // make it invisible for this size
          return;
        }
      }
      // Column count rounded up; 10 items at 7 per column give 2.
      rows =
          legendItems.size() % rowItems == 0 ? legendItems.size() / rowItems : legendItems.size()
              / rowItems + 1;

      int width = MARGIN;
      for (int row = 0; row < rows; row++) {

        int rowWidth = 0;
        // Cell offsets start at height - MARGIN and drop by one line step per item; painting adds
        // them to legendArea.y_end.
        int rowLineOffset = height - MARGIN;

        // With lineHeight above 0 this equals rowItems; e.g. (148 - 10) / 19 = 7.
        int itemsCount = (height - MARGIN) / (LINE_SPACE + lineHeight);
        int itemsCountOffset = row * itemsCount; // normal/default items count per column

        // The last column takes only the remaining items.
        if (itemsCount > legendItems.size() - itemsCountOffset) {
          itemsCount = legendItems.size() - itemsCountOffset;
        }

        if (itemsCount <= 0) {
          break;
        }
        // Widths are measured in bold so focused bold text fits its cell.
        renderer.setFont(boldFont);
        for (int i = 0; i < itemsCount; i++) {

          LegendItem item = legendItems.get(i + itemsCountOffset);
          int w =
              renderer.getStringWidth(item.getItemText())
                  + (extensionsEnabled ? getItemExtensionWidthSpace(item) : 0);
          if (rowWidth < w) {
            rowWidth = w;
          }
          itemsAreas.put(item, new Rectangle(width, rowLineOffset, lineHeight + w, lineHeight));

          // next pos
          rowLineOffset -= LINE_SPACE + lineHeight;
        }
        renderer.setFont(defFont);
        
        // Adds room for the swatch; every cell in the column gets this width so selection marks
        // line up.
        rowWidth = rowWidth + lineHeight; // start point offset

        for (int i = 0; i < itemsCount; i++) {
          LegendItem item = legendItems.get(i + itemsCountOffset);
          Rectangle rec = itemsAreas.get(item);
          rec.updateWidth(rowWidth);
        }

        // set next column pos
        width = width + rowWidth + MARGIN;
      }
      
      if (enabledItemSelection) {
        // The header is added after cell offsets are set, so items are not shifted by it.
        height += lineHeight; // add header
      }
      
      if (posXWidth == posYWidth && posXWidth == -1) {

        if (anchor == null) {
          // Default placement aligns the box's right edge with the main width.
          defXPos = mainArea.width - width;
          defYPos = mainArea.height;
        } else {
          adjustOnAnchor(width, height);
        }

      } else {
        // adjust on main area size change
        defXPos = (int) ((mainArea.width - width) * posXWidth);
        defYPos = (int) (height + (mainArea.height - height) * posYWidth);
      }

      legendArea.update(defXPos, defYPos, width, height);
      // The clamped position becomes the new default.
      adjustOnBorder(mainArea);
      defXPos = legendArea.x;
      defYPos = legendArea.y;
    }
  }

  /**
   * Makes the anchor point the pinned corner; e.g. RIGHT_BOTTOM at (500, 300) with a 120 by 80
   * legend gives (380, 380).
   */
  private void adjustOnAnchor(int width, int height) {

    defXPos = anchor.getX();
    defYPos = anchor.getY();
    switch (anchor.getPinCorner()) {
      case LEFT_TOP:
        break;
      case LEFT_CENTER:
        defYPos += height / 2;
        break;
      case LEFT_BOTTOM:
        defYPos += height;
        break;
      case RIGHT_TOP:
        defXPos -= width;
        break;
      case RIGHT_CENTER:
        defXPos -= width;
        defYPos += height / 2;
        break;
      case RIGHT_BOTTOM:
        defXPos -= width;
        defYPos += height;
        break;
    }
  }

  /**
   * Stores the clamped position as fractions so later resizes keep it proportional, which also
   * unpins the anchor; e.g. x 300 in 800 with width 200 gives 0.5.
   */
  public void moveLegend(int deltaX, int deltaY, Rectangle mainArea) {
    legendArea.updatePosition(legendArea.x + deltaX, legendArea.y + deltaY);
    adjustOnBorder(mainArea);
    posXWidth = ((double) legendArea.x) / ((double) (mainArea.width - legendArea.width));
    posYWidth =
        ((double) (legendArea.y - legendArea.height))
            / ((double) (mainArea.height - legendArea.height));
  }

  private void adjustOnBorder(Rectangle mainArea) {
    // A non-zero result is applied as a shift, X before Y.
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
    // Resets to the saved default without border clamping.
    legendArea.update(defXPos, defYPos, legendArea.width, legendArea.height);
  }

  public void saveAsDefaultPosition() {
    defXPos = legendArea.x;
    defYPos = legendArea.y;
  }

  /**
   * Any point in the legend counts as hovered; with item selection on, hoveredItem is cleared and
   * then set from the cell under the point.
   */
  public boolean isHovered(int x, int y) {
    if (isEnabled() && legendArea.isIn(x, y)) {

      if (enabledItemSelection) {
        hoveredItem = null;
        // Cells are relative to the legend, unlike the header test below.
        int xR = legendArea.getXinRec(x);
        int yR = legendArea.getYinRec(y);

        if (legendHeader.isIn(x, y)) {
          // header is hovered, no item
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

  /**
   * Starts at the first item and stops at the last without wrapping; a focused item no longer in
   * the list restarts at index 0.
   */
  public void focusNextItem() {
    if (enabledItemSelection && !legendItems.isEmpty()) {
      if (focusedItem == null) {
        focusedItem = legendItems.get(0);
      } else {
        int idx = legendItems.indexOf(focusedItem);
        if (idx < legendItems.size() - 1) {
          focusedItem = legendItems.get(idx + 1);
        }
      }
    }
  }

  /**
   * Starts at the last item and stops at the first; a focused item no longer in the list leaves
   * focus unchanged.
   */
  public void focusPrevItem() {
    if (enabledItemSelection && !legendItems.isEmpty()) {
      if (focusedItem == null) {
        focusedItem = legendItems.get(legendItems.size() - 1);
      } else {
        int idx = legendItems.indexOf(focusedItem);
        if (idx > 0) {
          focusedItem = legendItems.get(idx - 1);
        }
      }
    }
  }

  /**
   * Accepts any item or null, regardless of the selection setting or list membership.
   */
  public void setFocusedItem(LegendItem item) {
    this.focusedItem = item;
  }

  /**
   * Takes effect at the next updateLegendArea and overrides anchor placement.
   */
  public void setRelPosition(double xRel, double yRel) {
    posXWidth = Math.min(Math.max(xRel, 0), 1);
    posYWidth = Math.min(Math.max(yRel, 0), 1);
  }

  /**
   * Returns -1 when no relative position is set.
   */
  public double getRelXPosition() {
    return posXWidth;
  }

  public double getRelYPosition() {
    return posYWidth;
  }
}
