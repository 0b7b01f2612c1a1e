/*
 * Lays out several charts in a grid on one Renderer, paints them together with a shared legend,
 * and routes mouse and keyboard input to the right chart or to the legend. Charts are wrapped in
 * DisplayCells. updateAreaSizes places each cell in a column and row matrix and computes its
 * entire, header and graph rectangles. The private renderer listener then repaints all cells and
 * the legend into the screen buffer. The needsResize flag is set by any change to columns, titles
 * or the chart list, and makes the next repaint run a layout pass first. A mouse press selects the
 * cell that later gets drag and release events; a press on the legend instead starts a legend move
 * or an item selection. focusedCell and allCellsDisabled drive both the dimming of cells and the
 * keyboard tab order.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.graph.accessibility.AccessibilityStateListener;
import com.sap.jvm.profiling.ui.graph.accessibility.AccessibleControl;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.legend.GraphLegend;
import com.sap.jvm.profiling.ui.graph.legend.LegendAnchorController;
import com.sap.jvm.profiling.ui.graph.legend.LegendItem;
import com.sap.jvm.profiling.ui.graph.legend.LegendPositionAnchor;
import com.sap.jvm.profiling.ui.graph.legend.LegendSelectionHandler;
import com.sap.jvm.profiling.ui.graph.legend.LegendSelectionListener;
import com.sap.jvm.profiling.ui.graph.mouse.AbstractMouseActionController;
import com.sap.jvm.profiling.ui.graph.renderer.ChartsContainerActionListener;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GraphChartContainer implements AccessibleControl {

  private static final boolean DEBUG = false;

  /**
   * One-pixel frame taken off each screen edge to form mainArea.
   */
  private int BORDER_LEFT = 1;
  private int BORDER_RIGHT = 1;
  private int BORDER_TOP = 1;
  private int BORDER_BOTTOM = 1;

  private final Renderer renderer;

  /**
   * screenArea covers the whole screen; mainArea is the inset region that cells and the legend are
   * laid out in. Rectangle.update receives the top edge as y, where the screen top equals the
   * screen height, so lower rows get smaller y values.
   */
  private Rectangle screenArea = new Rectangle();
  private Rectangle mainArea = new Rectangle();

  private GraphLegend legend;
  /**
   * Tracks whether the legend is being dragged and which chart anchor the pointer is over while
   * dragging.
   */
  private LegendAnchorController legendAnchorController = new LegendAnchorController();

  private int columns = 1;
  /**
   * Cells in the order they were added; every public index parameter refers to this order.
   */
  private List<DisplayCell> displayCells = new ArrayList<DisplayCell>();

  private AbstractMouseActionController mouseController = new AbstractMouseActionController();

  /**
   * Cell that took the last mouse-down, so drag and release events reach it even after the pointer
   * leaves its area; null when the press hit the legend or no cell.
   */
  private DisplayCell mouseDrggedCell = null;

  /**
   * Run once, after the first initializedDrawingArea callback, and then cleared.
   */
  private Runnable initializer;

  /**
   * Set by setters and by refresh when painting is not possible, cleared at the end of
   * updateAreaSizes, and checked by repaintDrawingArea to decide whether to lay out again.
   */
  private volatile boolean needsResize = true;

  /**
   * When true, the graph area uses only 90% of the height below the header; when false, it uses
   * all of it.
   */
  private boolean withMarginBottom = true;
  /**
   * When true, wide cells get a small left and right margin around the graph area.
   */
  private boolean withHorizontalMargin = true;
  
  public GraphChartContainer(Renderer renderer, int columns) {
    this(renderer);
    setColumnsCount(columns);
  }

  public GraphChartContainer(Renderer renderer) {
    this.renderer = renderer;
    legend = new GraphLegend(renderer);
    // The listener field is initialized before this constructor body runs, so a non-null listener
    // is registered here.
    renderer.addRendererActionListener(rendererActionListener);
  }

  public void setColumnsCount(int columnsCount) {
    // Values below 1 become 1, for example 0 gives one column; the new grid takes effect on the
    // next layout pass.
    this.columns = columnsCount < 1 ? 1 : columnsCount;
    this.needsResize = true;
  }

  public int getColumnsCount() {
    return columns;
  }

  /**
	 * @param chart
	 * @return the cell associated with the specified chart or <code>null</code>, if not contained in the container.
	 */
	public DisplayCell getCell(GraphContainerChart<?> chart) {
		// Compares by identity, so an equal but different chart object is not found.
		for (DisplayCell cell : displayCells) {
			if (cell.chart == chart) {
				return cell;

			}
		}
		return null;
	}
	
  public int getChartsCount() {
    return displayCells.size();
  }

  public Rectangle getMinChartBounds(int idx) {
    // idx must be a valid cell index; otherwise the list throws IndexOutOfBoundsException.
    return displayCells.get(idx).chart.getMinBounds();
  }

  public void setInitializer(Runnable initializer) {
    this.initializer = initializer;
  }

  public void setChartTitle(String title) {
    setChartTitle(title, 0);
  }

  public void setChartTitle(String title, int idx) {
    setChartTitle(title, TitleAlignment.CENTER, idx);
  }

  /**
   * The cell at idx must already exist. A non-null title reserves a header strip on the next
   * layout pass.
   */
  public void setChartTitle(String title, TitleAlignment alignment, int idx) {
    displayCells.get(idx).title = title;
    displayCells.get(idx).alignment = alignment;
    needsResize = true;
  }

  public String getChartTitle(int idx) {
    // Indexes at or past the cell count return null instead of throwing.
    if (idx < displayCells.size()) {
      return displayCells.get(idx).title;
    } else {
      return null;
    }
  }

  public Renderer getRenderer() {
    return renderer;
  }

  public boolean isRefreshNotBlocked() {
    return !mouseController.isRefreshBlocked();
  }

  public void refresh(boolean force) {
    // Paints right away only when the renderer is visible and the mouse controller does not block
    // refresh, or when forced; otherwise it only marks the layout as stale, so the next repaint
    // callback lays out again.
    if (renderer.isVisibleInitialized() && (isRefreshNotBlocked() || force)) {
      // Layout runs before painting so the cells paint into their current rectangles.
      rendererActionListener.resizedDrawingArea(renderer);
      rendererActionListener.repaintDrawingArea(renderer);
    } else {
      needsResize = true;
    }
  }

  public void refresh() {
    refresh(false);
  }

  public void setBackground(com.sap.jvm.profiling.ui.graph.renderer.Color color) {
    renderer.setDefaultBackground(color);
  }

  public void enableCellMarginBottom(boolean enable) {
    withMarginBottom = enable;
  }
  
  public void enableCellHorizontalMargin(boolean enable) {
    withHorizontalMargin = enable;
  }
  
  /**
   * Permutation of indexes into displayCells that sets the order in which updateAreaSizes notifies
   * cells of their new size. It grows in step with displayCells.
   */
  private int[] layoutOrder = new int[0];

  private void updLayoutOrder() {
    // Appends the index the next cell will get, so it must be called before that cell is added to
    // displayCells. For example, order [1,0] with two cells becomes [1,0,2].
    int[] newOrder = new int[layoutOrder.length + 1];
    System.arraycopy(layoutOrder, 0, newOrder, 0, layoutOrder.length);
    newOrder[layoutOrder.length] = displayCells.size();
    layoutOrder = newOrder;
  }

  /**
   * Moves the entry at idx to the front and shifts the entries before it one place right; for
   * example, [0,1,2,3] with idx 2 becomes [2,0,1,3]. Entries after idx stay in place.
   */
  private void putFirst(int[] list, int idx) {

    if (list.length < 2 || idx == 0) {
      return;
    }

    int topIdx = list[idx];
    int prev = list[0];

    for (int i = 1; i <= idx; i++) {
      int tmp = list[i];
      list[i] = prev;
      prev = tmp;
    }

    list[0] = topIdx;

  }

  /**
   * Moves the screen layout in a way that the charts order to top.
   * 
   * @param chart
   *          the chartId
   */
  public void putChartOnTopLayoutOrder(GraphContainerChart<?> chart) {
    if (layoutOrder.length < 2) {
      return;
    }
    // Starts at position 1 because a chart already at position 0 needs no move.
    for (int idx = 1; idx < layoutOrder.length; idx++) {
      if (displayCells.get(layoutOrder[idx]).chart == chart) {
        putFirst(layoutOrder, idx);
        return;
      }
    }

  }

  /**
   * Adds a one-by-one cell. The chart's default legend anchor is adopted only when the legend has
   * no anchor yet, so the first chart that offers one wins.
   */
  public void addChart(GraphContainerChart<?> chart) {
    addChart(chart, 1, 1);
    if (legend.getPositionAnchor() == null && chart.getDefaultLegedPosition() != null) {
      legend.setPositionAnchor(chart.getDefaultLegedPosition());
    }
  }

  /**
   * cols and rows are the span in grid slots; DisplayCell raises values below 1 to 1.
   */
  public void addChart(GraphContainerChart<?> chart, int cols, int rows) {

    DisplayCell cell = new DisplayCell(cols, rows);
    updLayoutOrder();
    displayCells.add(cell);
    // Asks the chart for its container listener; a chart that returns null never gets layout or
    // mouse callbacks.
    cell.setChart(chart);

    needsResize = true;
  }

  public void removeAllCharts() {
    // Drops the drag and focus references first, so no later event reaches a disposed cell.
    mouseDrggedCell = null;
    focusedCell = null;

    for (Iterator<DisplayCell> cells = displayCells.iterator(); cells.hasNext();) {
      DisplayCell cell = cells.next();
      cells.remove();
      // The saved screen is keyed by the chart, so it is invalidated before dispose sets the
      // cell's chart to null.
      renderer.invalidateSavedScreen(cell.chart);
      cell.dispose();
    }

    layoutOrder = new int[0];
    needsResize = true;
  }

  /**
   * Full redraw of all cells and the legend, then the buffer is shown; does nothing until the
   * renderer is visible and initialized.
   */
  void updateFullScreen() {
    if (renderer.isVisibleInitialized()) {
      paintAllCells();
      legend.paintLegend();
      renderer.showScreenBuffer();
    }
  }

  /**
   * Redraws only one cell's header, overlays and the legend part inside that cell, then shows the
   * buffer; null cells are ignored.
   */
  void updateScreen(DisplayCell cell) {
    if (cell != null && renderer.isVisibleInitialized()) {
      cell.repaintHeader(renderer);
      // A cell is dimmed with a translucent light gray when the legend has keyboard focus or when
      // another cell is focused.
      if (allCellsDisabled || (focusedCell != null && focusedCell != cell)) {
        renderer.setPaintArea(cell.entireArea);
        renderer.setAlpha(120);
        renderer.setFillColor(Color.LIGHT_GRAY);
        renderer.fillRectangle(0, cell.entireArea.height, cell.entireArea.width, cell.entireArea.height + 1);
        renderer.setAlpha(255);
      }
      // While the legend is being dragged, the cell is shaded and its anchors are drawn as drop
      // targets.
      if (legendAnchorController.isLegendMove()) {
        renderer.setPaintArea(null);
        renderer.setFillColor(Color.LIGHT_GRAY);
        renderer.setAlpha(210);
        renderer.fillRectangle(cell.entireArea.x, cell.entireArea.y, cell.entireArea.width, cell.entireArea.height);
        renderer.setAlpha(255);
        legendAnchorController.paintAnchor(renderer, cell, legend);
      }
      legend.paintLegend(cell.entireArea);
      renderer.showScreenBuffer();
    }
  }

  public void removeAllLegendItems() {
    legend.removeAllItems();
  }

  public LegendItem addLegendItem(String text, Color color, LegendSelectionListener listener) {
    // Returns the item the legend stores, which is the one to pass later to removeLegendItem.
    return legend.appendItem(new LegendItemImpl(text, color, listener));
  }

  public LegendItem addLegendItem(String text, Color color, LegendSelectionHandler handler) {
    return legend.appendItem(new LegendItemImpl(text, color, handler));
  }

  public LegendItem addLegendItem(String text, Color color) {
    return legend.appendItem(new LegendItemImpl(text, color));
  }

  public void addLegendItem(LegendItem item) {
    legend.appendItem(item);
  }

  /**
   * Separator items have text but no color.
   */
  public void addLegendSeparator(String text) {
    legend.appendItem(new LegendItemImpl(text));
  }

  public void removeLegendItem(LegendItem item) {
    legend.removeItem(item);
  }

  public void enableLegend(boolean enable) {
    legend.setEnabled(enable);
  }

  public void enableLegendItemSelection(boolean enable) {
    legend.setItemSelectionEnabled(enable);
  }

  public void setPositionAnchor(LegendPositionAnchor anchor) {
    legend.setPositionAnchor(anchor);
  }

  public void adjustLegendPosition(double xRel, double yRel) {
    legend.setRelPosition(xRel, yRel);
  }

  public double getLegendRelXPosition() {
    return legend.getRelXPosition();
  }

  public double getLegendRelYPosition() {
    return legend.getRelYPosition();
  }

  public boolean isLegendPinnedOnAnchor() {
    return legend.isPinnedOnAnchor();
  }

  /**
   * @return the index of the chart which is anchor is choosen for the legend
   *         position or -1 if no anchor id set or the chart can not identified
   */
  public int getPinnedLegendChartIndex() {
    // Returns the first cell, in list order, whose anchor array holds the legend's current anchor
    // by identity; a cell whose chart has no anchors is skipped.
    if (legend.isPinnedOnAnchor()) {
      for (int i = 0; i < displayCells.size(); i++) {
        if (displayCells.get(i).chart.getLegendAnchors() != null) {
          for (LegendPositionAnchor a : displayCells.get(i).chart.getLegendAnchors()) {
            if (a == legend.getPositionAnchor()) {
              return i;
            }
          }
        }
      }
    }
    return -1;
  }

  /**
   * @return the index of the anchor choosen for the legend position of the chart, or 
   *         -1 if no anchor id set 
   * @see LegendPositionAnchor#getId()
   */
  public int getPinnedLegendAnchorIndex() {
    if (legend.isPinnedOnAnchor()) {
      return legend.getPositionAnchor().getId();
    }
    return -1;
  }

  /**
   * Points the legend on a specified anchor
   * 
   * @param chartIdx
   *          the index of the chart
   * @param anchorIdx
   *          the index of the anchor in the specified chart
   * @return <code>true</code> on pinned legend, otherwise <code>false</code>
   */
  public boolean pinLegendOnAnchor(int chartIdx, int anchorIdx) {
    // Out-of-range indexes, or a chart without anchors, return false and leave the legend
    // unchanged.
    if (chartIdx < 0 || chartIdx >= displayCells.size() || anchorIdx < 0) {
      return false;
    }
    LegendPositionAnchor[] anchors = displayCells.get(chartIdx).chart.getLegendAnchors();
    if (anchors == null || anchorIdx >= anchors.length) {
      return false;
    } else {
      legend.setPositionAnchor(anchors[anchorIdx]);
      return true;
    }
  }

  /**
   * @return <code>true</code> if the legend enabled for rendering, otherwise <code>false</code>
   */
  public boolean isLegendEnabled() {
    return legend.isEnabled();
  }
 
  /**
   * Clears the screen and skips all cell painting when either screen side is 10 pixels or less.
   * The first loop paints chart bodies; the second runs only after all of them, so headers,
   * post-restore hooks and dimming are drawn on top of every body.
   */
  private void paintAllCells() {
    renderer.setPaintArea(null);
    renderer.clearDrawingArea();
    if (renderer.getScreenWidth() > 10 && renderer.getScreenHeight() > 10) {
      for (DisplayCell cell : displayCells) {
        // A cell whose model data is unchanged reuses its saved image when restoreScreen succeeds;
        // otherwise it is repainted fully.
        if (!cell.actionListener.hasModelDataChanged() && renderer.restoreScreen(cell.chart)) {
          continue;
        }
        cell.repaint();
      }

      for (DisplayCell cell : displayCells) {
        cell.repaintHeader(renderer);
        cell.postRepaint();
        if (allCellsDisabled || (focusedCell != null && focusedCell != cell)) {
          renderer.setPaintArea(cell.entireArea);
          renderer.setAlpha(120);
          renderer.setFillColor(Color.LIGHT_GRAY);
          renderer.fillRectangle(0, cell.entireArea.height, cell.entireArea.width, cell.entireArea.height + 1);
          renderer.setAlpha(255);
        }
      }
    }
  }

  /**
   * Recomputes every cell's rectangles. Column boundaries are rounded fractions of mainArea width:
   * width 800 with 3 columns gives starts [0, 267, 533, 800]. Cells are placed row by row into the
   * first free slot of an occupancy matrix, and row boundaries are computed the same way from the
   * number of rows used.
   */
  private void updateAreaSizes(Renderer source) {
    screenArea.update(0, source.getScreenHeight(), source.getScreenWidth(), source.getScreenHeight());
    mainArea.update(BORDER_LEFT, renderer.getScreenHeight() - BORDER_TOP,
        renderer.getScreenWidth() - BORDER_LEFT - BORDER_RIGHT, renderer.getScreenHeight() - BORDER_TOP - BORDER_BOTTOM);

    if (!displayCells.isEmpty()) {
      int[] cellColStart = new int[columns + 1];
      for (int col = 0; col <= columns; col++) {
        cellColStart[col] = (int) Math.round(((double) (mainArea.width * col)) / columns);
      }

      // Occupancy matrix with a fixed 50 rows; a cell takes the next free slot in row-major order
      // and marks its whole span.
      boolean[][] cellMatrix = new boolean[50][columns]; // 50 rows are really large enough
      int rows = 1;

      Iterator<DisplayCell> i = displayCells.iterator();

      // Stops when every cell is placed or all 50 rows are used; cells left unplaced keep their
      // previous rowPos and colPos.
      for (int row = 0; row < cellMatrix.length && i.hasNext(); row++) {

        for (int col = 0; col < cellMatrix[row].length && i.hasNext(); col++) {
          if (cellMatrix[row][col]) {
            continue;
          } else {
            DisplayCell cell = i.next();
            // A span that passes the last column or row 50 throws IllegalStateException. For
            // example, with 2 columns a cell 3 columns wide writes column index 2. Slots marked
            // before the throw stay marked.
            try {
              for (int deltaRow = 0; deltaRow < cell.rows; deltaRow++) {
                for (int deltaCol = 0; deltaCol < cell.colls; deltaCol++) {
                  cellMatrix[row + deltaRow][col + deltaCol] = true;
                }
              }
            } catch (IndexOutOfBoundsException exp) {
              throw new IllegalStateException(
                  "Invalid chart layout definition! Check the graph layout settings (columns and chart width)");
            }
            cell.rowPos = row;
            cell.colPos = col;
            // rows tracks the lowest bottom edge used; a cell at row 1 spanning 2 rows makes rows
            // at least 3.
            rows = ((row + cell.rows) > rows) ? row + cell.rows : rows;
          }

        }
      }

      int[] cellRowStart = new int[rows + 1];
      for (int row = 0; row <= rows; row++) {
        cellRowStart[row] = (int) Math.round(((double) (mainArea.height * row)) / rows);
      }

      // Each cell's geometry depends only on its own position, so layoutOrder affects just the
      // order of the resize callbacks.
      for (int idx = 0; idx < layoutOrder.length; idx++) {
        DisplayCell cell = displayCells.get(layoutOrder[idx]);

        int x = mainArea.x + cellColStart[cell.colPos];
        // Subtracting the row offset moves lower rows down from mainArea's top edge.
        int y = mainArea.y - cellRowStart[cell.rowPos];

        // Span width comes from the boundary table; with starts [0,267,533,800], colPos 1 and
        // colls 2 give 800 - 267 = 533.
        int availableWidth = cellColStart[cell.colPos + cell.colls] - cellColStart[cell.colPos];
        int availableHeight = cellRowStart[cell.rowPos + cell.rows] - cellRowStart[cell.rowPos];

        cell.entireArea.update(x, y, availableWidth, availableHeight);

        int headerHeight = 0;
        // A titled cell's header is the larger of the bold title font height and 10% of the cell
        // height; for height 300 and font height 14 that is 30.
        if (cell.title != null) {
          headerHeight = Math.max(cell.getHeaderHeight(renderer), (int) Math.round((availableHeight * 0.1)));
        }
        cell.headerArea.update(cell.entireArea.x, cell.entireArea.y, cell.entireArea.width, headerHeight);

        availableHeight -= headerHeight;

        // Margin is 2% of the width beyond 400 pixels on each side: width 900 gives round(500 *
        // 0.02) = 10, and widths up to 400 give 0.
        int margin = withHorizontalMargin ? (int) Math.round(((Math.max(availableWidth - 400, 0)) * 0.02)) : 0;
        // The graph area starts just below the header. With the bottom margin enabled it is 90% of
        // the remaining height, so 270 becomes 243 and the rest stays empty at the bottom.
        int marginBottom = withMarginBottom ? (int) Math.round((availableHeight * 0.9)) : availableHeight;

        cell.graphArea.update(cell.entireArea.x + margin, cell.entireArea.y - cell.headerArea.height, cell.entireArea.width
            - (2 * margin), marginBottom);

        if (cell.canDo()) {
          cell.actionListener.resizedDrawingArea(source, cell);
        }

      }

    }

    // Runs even when there are no cells, so the legend always follows mainArea.
    legend.updateLegendArea(mainArea);

    needsResize = false;
  }

  /**
   * Receives every renderer callback and dispatches it to the layout, the painting, the legend or
   * a single cell.
   */
  private final RendererActionListener rendererActionListener = new RendererActionListener() {

    // Whether the unshaded screen for the current legend drag has been saved; cleared on left
    // release.
    private boolean legendMoveScreenSave;
    // Private key that identifies the legend-drag snapshot among the renderer's saved screens.
    private Object legendScreenBufferKey = new Object();

    public void dispose() {
      for (DisplayCell cell : displayCells) {
        renderer.invalidateSavedScreen(cell.chart);
        cell.dispose();
      }
    }

    // Lays out first so cells see their final areas, then notifies each cell, then runs the
    // initializer once.
    public void initializedDrawingArea(Renderer source) {
      updateAreaSizes(source);
      for (DisplayCell cell : displayCells) {
        cell.actionListener.initializedDrawingArea(source, cell);
      }
      if (initializer != null) {
        initializer.run();
        initializer = null;
      }
    }

    public void resizedDrawingArea(Renderer source) {
      updateAreaSizes(source);
    }

    public void repaintDrawingArea(Renderer source) {
      // Lays out again when flagged, or when the screen size differs from the last layout.
      if (needsResize || screenArea.width != source.getScreenWidth() || screenArea.height != source.getScreenHeight()) {
        updateAreaSizes(source);
      }
      updateFullScreen();
    }

    // Only the first cell, in list order, that accepts the point gets the event.
    public void mouseDoubleClicked(Renderer source, int x, int y) {
      for (DisplayCell cell : displayCells) {
        if (cell.canDo(x, y)) {
          cell.actionListener.mouseDoubleClicked(source, x, y, cell);
          return;
        }
      }
    }

    public void mouseDownLeft(Renderer source, int x, int y) {
      mouseController.mouseDownLeft(x, y);
      mouseDrggedCell = null;
      // Left action 10 marks a press on the legend, so the later drag and release are handled for
      // the legend rather than for a cell.
      if (legend.isHovered(x, y)) {
        // left action 10: the legend is handled
        mouseController.setLeftAction(10);
        mouseController.setMouseDownLegendItem(legend.getFocusedItem());
        // A press on the legend but not on an item starts legend move mode.
        if (mouseController.getMouseDownLegendItem() == null) {
          legendAnchorController.setLegendMove();
          paintAllCells();
          // The snapshot is taken before shading, so release can restore the plain image without
          // repainting the charts.
          renderer.saveScreen(screenArea, legendScreenBufferKey);
          renderer.setPaintArea(null);
          renderer.setFillColor(Color.LIGHT_GRAY);
          renderer.setAlpha(210);
          renderer.fillRectangle(mainArea.x, mainArea.y, mainArea.width, mainArea.height);
          renderer.setAlpha(255);
          legendAnchorController.paintAnchors(renderer, displayCells, legend);
          legend.paintLegend();
          renderer.showScreenBuffer();
        }
      } else {
        // Otherwise the first accepting cell becomes the drag target.
        for (DisplayCell cell : displayCells) {
          if (cell.canDo(x, y)) {
            mouseDrggedCell = cell;
            cell.actionListener.mouseDownLeft(source, x, y, cell);
            return;
          }
        }
      }
    }

    public void mouseDownRight(Renderer source, int x, int y) {
      mouseController.mouseDownRight(x, y);
      mouseController.setRightAction(0);
      mouseDrggedCell = null;
      for (DisplayCell cell : displayCells) {
        if (cell.canDo(x, y)) {
          mouseDrggedCell = cell;
          cell.actionListener.mouseDownRight(source, x, y, cell);
          return;
        }
      }
    }

    public void mouseHovered(Renderer source, int x, int y) {
      // The legend covers the cells, so hovering over it never reaches a chart.
      if (legend.isHovered(x, y)) {
        return;
      } else {
        for (DisplayCell cell : displayCells) {
          if (cell.canDo(x, y)) {
            cell.actionListener.mouseHovered(source, x, y, cell);
            return;
          }
        }
      }
    }

    public void mouseMoved(Renderer source, int x, int y) {
      // updateLegendCursorState returns true only when the pointer is outside the legend, so moves
      // over the legend are not passed to cells.
      if (updateLegendCursorState(x, y)) {
        for (DisplayCell cell : displayCells) {
          if (cell.canDo(x, y)) {
            cell.actionListener.mouseMoved(source, x, y, cell);
            return;
          }
        }
      }
    }

    public void mouseMovedByLeftPressed(Renderer source, int x, int y) {
      switch (mouseController.getLeftAction()) {
      case 10:
        // Dragging that started on a legend item does not move the legend.
        if (legend.getFocusedItem() != null) {
          break;
        } else {

          // The first drag event saves the screen; later ones restore it, so each frame starts
          // from an unshaded image.
          if (legendMoveScreenSave) {
            renderer.restoreScreen(legendScreenBufferKey);
          } else {
            paintAllCells();
            renderer.saveScreen(screenArea, legendScreenBufferKey);
            legendMoveScreenSave = true;
          }

          if (legendAnchorController.isLegendMove()) {
            renderer.setPaintArea(null);
            renderer.setFillColor(Color.LIGHT_GRAY);
            renderer.setAlpha(210);
            renderer.fillRectangle(mainArea.x, mainArea.y, mainArea.width, mainArea.height);
            renderer.setAlpha(255);
            legendAnchorController.paintAnchors(renderer, displayCells, legend);
          }

          // Resetting to the stored default first makes the offset apply from the position at
          // press time instead of adding up; a press at (100,50) with the pointer now at (130,40)
          // moves the legend by (30,-10) from that position.
          legend.restoreDefaultPosition();
          legend.moveLegend(x - mouseController.getDownLeftX(), y - mouseController.getDownLeftY(), mainArea);

          legend.paintLegend();

          renderer.showScreenBuffer();
        }
        break;
      default:
        if (mouseDrggedCell != null) {
          mouseDrggedCell.actionListener.mouseMovedByLeftPressed(source, x, y, mouseDrggedCell);
        }
      }
    }

    public void mouseMovedByRightPressed(Renderer source, int x, int y) {
      if (mouseDrggedCell != null) {
        mouseDrggedCell.actionListener.mouseMovedByRightPressed(source, x, y, mouseDrggedCell);
      }
    }

    public void mouseUpLeft(Renderer source, int x, int y) {
      mouseController.mosuseUpLeft();
      // Cleared so that the next legend drag takes a fresh snapshot.
      legendMoveScreenSave = false;
      updateLegendCursorState(x, y);
      switch (mouseController.getLeftAction()) {
      case 10:
        // Dropping on a hovered anchor pins the legend there; otherwise its current free position
        // becomes the new default. Restoring the snapshot then removes the shading.
        if (legendAnchorController.isLegendMove()) {
          legendAnchorController.resetLegendMove();
          LegendPositionAnchor anchor = legendAnchorController.getHoveredAnchor();
          if (anchor != null) {
            legend.setPositionAnchor(anchor);
          } else {
            legend.saveAsDefaultPosition();
          }
          renderer.restoreScreen(legendScreenBufferKey);
          legend.paintLegend();
          renderer.showScreenBuffer();
          return;
        }
        LegendItem focusedItem = legend.getFocusedItem();
        LegendItemImpl hoveredItem = focusedItem instanceof LegendItemImpl ? (LegendItemImpl) focusedItem : null;
        // An item action runs only when the release is over the same item that was pressed.
        if (hoveredItem != null && hoveredItem == mouseController.getMouseDownLegendItem()) {
          hoveredItem.preform();
        }
        mouseController.setMouseDownLegendItem(null);
        break;
      default:
        if (mouseDrggedCell != null) {
          mouseDrggedCell.actionListener.mouseUpLeft(source, x, y, mouseDrggedCell);
        }
      }
    }

    public void mouseUpRight(Renderer source, int x, int y) {
      mouseController.mosuseUpRight();
      updateLegendCursorState(x, y);
      if (mouseDrggedCell != null) {
        mouseDrggedCell.actionListener.mouseUpRight(source, x, y, mouseDrggedCell);
      }
    }

    // Sets the cursor and the focused legend item for the pointer position. Returns true when the
    // pointer is outside the legend. Over an item, it repaints fully on every call.
    private boolean updateLegendCursorState(int x, int y) {
      // adjust the cursor and focused legend item
      if (legend.isHovered(x, y)) {
        LegendItem item = legend.getHoveredItem();
        if (item == null) {
          // over legend, but not over the selectable item
          renderer.setCursor(Renderer.CursorType.CURSOR_MOVE);
          if (legend.getFocusedItem() != null) {
            legend.setFocusedItem(null);
            updateFullScreen();
          }
        } else {
          // the item is selectable
          legend.setFocusedItem(item);
          renderer.setCursor(Renderer.CursorType.CURSOR_SELECT);
          updateFullScreen();
        }
        return false;
      } else {
        if (legend.getFocusedItem() != null) {
          legend.setFocusedItem(null);
          updateFullScreen();
        }
        renderer.setCursor(null);
        return true;
      }
    }

  };

  /**
   * focusedCell is the keyboard-focused cell; other cells are dimmed and ignore mouse hits.
   * allCellsDisabled means the legend has keyboard focus, and then every cell is dimmed and
   * ignores the mouse.
   */
  private DisplayCell focusedCell;
  private boolean allCellsDisabled;

  public boolean isLegendFocused() {
    return allCellsDisabled;
  }

  /**
   * Moves the legend along one axis and stores the result as its default position; does nothing
   * while the legend is disabled.
   */
  public void moveLegend(int pixels, boolean horizontal) {
    if (isLegendEnabled()) {
      if (horizontal) {
        legend.moveLegend(pixels, 0, mainArea);
      } else {
        legend.moveLegend(0, pixels, mainArea);
      }
      legend.saveAsDefaultPosition();
      updateFullScreen();
    }

  }

  /**
   * Clears keyboard focus, the legend item focus and every item selection, and closes line chart
   * value bars; the accessibility text becomes empty.
   */
  public void resetFocused() {
    focusedCell = null;
    allCellsDisabled = false;
    legend.setFocusedItem(null);
    for (LegendItem i : legend.getItems()) {
      if (i instanceof LegendItemImpl) {
        ((LegendItemImpl) i).resetSelection();
      }
    }
    for (DisplayCell cell : displayCells) {
      GraphContainerChart<?> chart = cell.chart;
      if (chart instanceof LineGraphChart) {
        ((LineGraphChart) chart).closeValueBar();
      }
    }
    notifyACC(ACC_NONE);
  }

  /**
   * Direction in which the legend stop was reached; tabbing further in that direction returns
   * false while the legend keeps focus.
   */
  private boolean tabDirectionNext = true;

  /**
   * Focus moves from no focus to cell 0 and on to the last cell, then to the legend when it is
   * enabled, then returns false. With three cells: none, 0, 1, 2, legend, false. With a single
   * cell, no focus goes directly to the legend.
   */
  public boolean focusNextChart() {
    try {
      if (displayCells.isEmpty()) {
        return false;
      }
      if (allCellsDisabled && tabDirectionNext) {
        return false;
      }
      if (focusedCell == null) {
        if (displayCells.size() == 1) {
          if (isLegendEnabled()) {
            allCellsDisabled = true;
            tabDirectionNext = true;
            focusedCell = null;
            return true;
          }
          return false;
        }
        allCellsDisabled = false;
        focusedCell = displayCells.get(0);
        return true;
      } else {
        if (displayCells.indexOf(focusedCell) == (displayCells.size() - 1)) {
          focusedCell = null;
          tabDirectionNext = true;
          if (isLegendEnabled()) {
            allCellsDisabled = true;
            return true;
          } else {
            allCellsDisabled = false;
            return false;
          }
        } else {
          allCellsDisabled = false;
          focusedCell = displayCells.get(displayCells.indexOf(focusedCell) + 1);
          return true;
        }
      }
    } finally {
      // Runs on every exit, including false returns, so listeners always get the current tab
      // state.
      notifyACC(ACC_TAB);
    }

  }

  /**
   * Mirror of focusNextChart that starts from the last cell and reaches the legend after cell 0.
   */
  public boolean focusPreviousChart() {
    try {
      if (displayCells.isEmpty()) {
        return false;
      }
      if (allCellsDisabled && !tabDirectionNext) {
        return false;
      }
      if (focusedCell == null) {
        if (displayCells.size() == 1) {
          if (isLegendEnabled()) {
            allCellsDisabled = true;
            tabDirectionNext = false;
            focusedCell = null;
            return true;
          }
          return false;
        }
        allCellsDisabled = false;
        focusedCell = displayCells.get(displayCells.size() - 1);
        return true;
      } else {
        if (displayCells.indexOf(focusedCell) == 0) {
          focusedCell = null;
          tabDirectionNext = false;
          if (isLegendEnabled()) {
            allCellsDisabled = true;
            return true;
          } else {
            allCellsDisabled = false;
            return false;
          }
        } else {
          allCellsDisabled = false;
          focusedCell = displayCells.get(displayCells.indexOf(focusedCell) - 1);
          return true;
        }
      }
    } finally {
      notifyACC(ACC_TAB);
    }

  }

  public void focusNextLegendItem() {
    if (isLegendEnabled()) {
      legend.focusNextItem();
      updateFullScreen();
      notifyACC(ACC_LEGEND);
    }
  }

  public void focusPrevLegendItem() {
    if (isLegendEnabled()) {
      legend.focusPrevItem();
      updateFullScreen();
      notifyACC(ACC_LEGEND);
    }
  }

  /**
   * Uses the same toggle as a mouse click on the item.
   */
  public void toggleFocusItemSelection() {
    if (isLegendEnabled()) {
      LegendItem focusedItem = legend.getFocusedItem();
      LegendItemImpl hoveredItem = focusedItem instanceof LegendItemImpl ? (LegendItemImpl) focusedItem : null;
      if (hoveredItem != null) {
        hoveredItem.preform();
      }
    }
  }

  public void keyNext() {
    if (focusedCell != null) {
      focusedCell.chart.keyNext();
    }
  }

  public void keyPrevious() {
    if (focusedCell != null) {
      focusedCell.chart.keyPrevious();
    }
  }

  /**
   * Each existing cell's chart gets a delegate that reports its own state text; cells added
   * afterwards are not wired by this call.
   */
  public void setAccessibilityStateListener(AccessibilityStateListener listener) {
    this.ACC = listener;
    for (DisplayCell cell : displayCells) {
      cell.chart.setAccessibilityStateListener(new ACCDelegate(cell));
    }
  }

  private class ACCDelegate implements AccessibilityStateListener {

    private DisplayCell cell;

    public ACCDelegate(DisplayCell cell) {
      this.cell = cell;
    }

    public void stateChanged(AccessibleControl control) {
      notifyACC(cell);
    }
  };

  public void removeAccessibilityStateListener() {
    this.ACC = null;
    for (DisplayCell cell : displayCells) {
      cell.chart.removeAccessibilityStateListener();
    }
  }

  /**
   * Null turns all accessibility notifications off.
   */
  private AccessibilityStateListener ACC;

  /**
   * Last text built for the listener; getAccessibleStateText returns it.
   */
  private String accText = "";

  private static final int ACC_NONE = 0;

  private static final int ACC_LEGEND = 2;

  private static final int ACC_TAB = 3;

  /**
   * Publishes the chart's own state text as the container's state.
   */
  private void notifyACC(DisplayCell cell) {

    if (ACC != null) {

      accText = cell.chart.getAccessibleStateText();

      ACC.stateChanged(this);

    }
  }

  /**
   * Builds the announcement for a tab or legend change; ACC_NONE matches no case and publishes an
   * empty text.
   */
  private void notifyACC(int accID) {

    if (ACC != null) {

      StringBuilder text = new StringBuilder();

      switch (accID) {

      case ACC_LEGEND:

        text.append(I18n.___2("Legend item {0} focused, press return to toggle the selection.",
            new Object[] { legend.getFocusedItem().getItemText() }));

        break;

      case ACC_TAB:

        if (focusedCell != null) {

          // A blank or null title is announced as an empty name.
          String title = focusedCell.title == null || focusedCell.title.trim().length() <= 0 ? "" : focusedCell.title;

          text.append(I18n.___2("Focused chart {0}", new Object[] { title }));
          text.append(", ");
          text.append(focusedCell.chart.getAccessibleControlName());
          String state = focusedCell.chart.getAccessibleStateText();
          if (state != null) {
            text.append(", ").append(state);
          }
          text.append(".");

        } else {
          // With neither a cell nor the legend focused, the text stays empty.
          if (allCellsDisabled) {
            text.append(I18n.___2("Legend focused, use the arrow buttons to move."));
          }
        }

        break;

      }

      accText = text.toString();

      ACC.stateChanged(this);

    }

  }

  /**
   * Builds a summary from the chart count, with singular or plural wording, each title and chart
   * name, and, when enabled, the legend items. Entries are separated by commas and each list ends
   * with a period.
   */
  public String getAccessibleControlName() {
    StringBuilder text = new StringBuilder();

    text.append(I18n._n("Graph charts area containing {0} chart.", "Graph charts area containing {0} charts.",
        displayCells.size(), new Object[] { Integer.valueOf(displayCells.size()) }));

    text.append(' ');

    for (int i = 0; i < displayCells.size(); i++) {
      DisplayCell cell = displayCells.get(i);
      text.append(cell.title).append(", ");
      text.append(cell.chart.getAccessibleControlName());
      if (i < displayCells.size() - 1) {
        text.append(", ");
      } else {
        text.append(". ");
      }
    }

    if (isLegendEnabled()) {
      text.append(I18n._n("Legend containing {0} item.", "Legend containing {0} items.", legend.getItems().length,
          new Object[] { Integer.valueOf(legend.getItems().length) }));
      text.append(' ');
      LegendItem[] items = legend.getItems();
      for (int i = 0; i < items.length; i++) {
        text.append(items[i].getItemText());
        if (i < items.length - 1) {
          text.append(", ");
        } else {
          text.append(". ");
        }
      }
    }

    return text.toString();
  }

  public String getAccessibleStateText() {
    return accText;
  }

  /**
   * Legend item whose selection lives either in an external handler, when one is given, or in its
   * own flag, with an optional listener notified of changes.
   */
  private class LegendItemImpl implements LegendItem {
    String text;
    Color color;
    LegendSelectionListener listener;
    LegendSelectionHandler handler;
    boolean selection;
    private boolean isSeparatorItem;

    /**
     * Creates a separator item.
     */
    public LegendItemImpl(String text) {
      this.text = text;
      this.color = null;
      this.isSeparatorItem = true;
    }

    public LegendItemImpl(String text, Color color) {
      this.text = text;
      this.color = color;
      this.isSeparatorItem = false;
    }

    public LegendItemImpl(String text, Color color, LegendSelectionListener listener) {
      this(text, color);
      this.listener = listener;
    }

    public LegendItemImpl(String text, Color color, LegendSelectionHandler handler) {
      this(text, color);
      this.handler = handler;
    }

    /**
     * Toggles the selection through the handler or the local flag, then refreshes the container
     * without forcing.
     */
    public void preform() {
      if (handler != null) {
        handler.toggleSelection(this);
      } else {
        selection = !selection;
        if (listener != null) {
          listener.selectionChanged(this);
        }
      }
      refresh();
    }

    public String getItemText() {
      return text;
    }

    public Color getItemColor() {
      return color;
    }

    public boolean isSelected() {
      if (handler != null) {
        return handler.getSelection(this);
      }
      return selection;
    }

    /**
     * With no handler, the listener is notified even when the item was already unselected.
     */
    public void resetSelection() {
      if (handler != null) {
        handler.resetSelection(this);
      } else {
        selection = false;
        if (listener != null) {
          listener.selectionChanged(this);
        }
      }
    }

    public boolean isSeparatorItem() {
      return isSeparatorItem;
    }
  }

  /**
   * One grid slot. colls and rows are the span; colPos and rowPos are set by the layout.
   * entireArea contains headerArea at its top and graphArea below it.
   */
  public class DisplayCell {
    int colls;
    int rows;
    int colPos;
    int rowPos;
    private String title = null;
    private TitleAlignment alignment = TitleAlignment.CENTER;
    private Rectangle headerArea = new Rectangle();
    private Rectangle graphArea = new Rectangle();
    private Rectangle entireArea = new Rectangle();
    private boolean disposed;
    GraphContainerChart<?> chart;
    ChartsContainerActionListener actionListener;
    private Font titleFont;

    public DisplayCell(int colls, int rows) {
      super();
      this.colls = colls < 1 ? 1 : colls;
      this.rows = rows < 1 ? 1 : rows;
    }

    private void setChart(GraphContainerChart<?> chart) {
      this.chart = chart;
      actionListener = chart.provideContainerListener();
    }

    private boolean canDo() {
      return actionListener != null;
    }

    /**
     * Accepts a point only when the cell has a listener, the legend does not hold keyboard focus,
     * no other cell is focused, and the point lies in entireArea.
     */
    private boolean canDo(int x, int y) {
      if (actionListener != null && !allCellsDisabled) {
        if ((focusedCell == null || focusedCell == this) && entireArea.isIn(x, y)) {
          return true;
        }
      }
      return false;
    }

    public LegendPositionAnchor[] getLegendAnchors() {
      return chart.getLegendAnchors();
    }

    public Rectangle getHeaderArea() {
      return headerArea;
    }

    public Rectangle getGraphArea() {
      return graphArea;
    }

    public Rectangle getEntireArea() {
      return entireArea;
    }

    /**
     * Resets the paint area left by earlier drawing before the chart paints.
     */
    private void repaint() {
      renderer.setPaintArea(null);
      if (actionListener != null) {
        actionListener.repaintDrawingArea(renderer);
      }
    }

    private void postRepaint() {
      renderer.setPaintArea(null);
      if (actionListener != null) {
        actionListener.postRestoredScreen(renderer);
      }
    }

    /**
     * Title font is the renderer's current font, one size larger and bold, created once and
     * cached. The renderer font is restored afterwards. repaintHeader uses this cached font, so a
     * layout pass must run before titles are painted.
     */
    private int getHeaderHeight(Renderer r) {
      Font defFont = r.getFont();
      if (titleFont == null) {
        titleFont = new Font(defFont.getName(), defFont.getSize() + 1, Font.Style.BOLD);
      }
      r.setFont(titleFont);
      int result = r.getFontHeight();
      r.setFont(defFont);
      return result;
    }

    private void repaintHeader(Renderer r) {
      if (title == null || disposed) {
        return;
      }
      // Painting is limited to the header inside mainArea.
      r.setPaintArea(headerArea, mainArea);
      r.setDefaultColors();
      Font defFont = r.getFont();
      boolean oldAntialias = r.isAntialiased();
      r.setAntialiased(true);
      r.setForeground(Color.DARK_GRAY);
      r.setFont(titleFont);
      int height = r.getFontHeight();
      int width = r.getStringWidth(title);
      int x = 0;
      // Vertically centered baseline: a 30-pixel header and a 14-pixel font give y = 15 + 7 = 22.
      int y = headerArea.height / 2 + height / 2;

      // For a 400-pixel header and 100-pixel text: CENTER gives 150, LEFT 0, RIGHT 300, LEFT_MAX
      // -50 and RIGHT_MAX 350, the last two centering the text on the header's edge.
      switch (alignment) {
      case CENTER:
        x = (headerArea.width / 2) - (width / 2);
        break;
      case LEFT:
        x = 0;
        break;
      case RIGHT:
        x = headerArea.width - width;
        break;
      case LEFT_MAX:
        x = -(width / 2);
        break;
      case RIGHT_MAX:
        x = headerArea.width - (width / 2);
        break;
      }

      // Fills behind the text first so earlier drawing does not show through the title.
      r.fillRectangle(x, y, width, height);

      r.drawString(title, x, y);
      r.setFont(defFont);
      r.setAntialiased(oldAntialias);
    }

    public boolean isDisposed() {
      return disposed;
    }

    /**
     * Disposes the chart listener and drops the chart; with no listener the cell no longer accepts
     * mouse hits or resize callbacks.
     */
    public void dispose() {
      disposed = true;
      if (actionListener != null) {
        actionListener.dispose();
      }
      actionListener = null;
      chart = null;
    }

    public String getTitle() {
      return title;
    }

    @Override
    public String toString() {
      return "DisplayCell title=\"" + title + (disposed ? "\" (disposed) :" : "\" : " + entireArea);
    }

  }

}
