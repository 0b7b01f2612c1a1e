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
import com.sap.jvm.profiling.ui.graph.swt.renderer.SwtRendererImage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * GraphChartContainer is a container which holds multiple GraphCharts and
 * manages the Renderer Events like resize etc. and forwards these informations
 * to the charts.
 * 
 * 
 */
public class GraphChartContainer implements AccessibleControl {

	/**
	 * Debugging switch.
	 */
	private static final boolean DEBUG = false;
	// Dimension borders //////////////////////////////////////////////////////
	private int BORDER_LEFT = 1;
	private int BORDER_RIGHT = 1;
	private int BORDER_TOP = 1;
	private int BORDER_BOTTOM = 1;
	// Common data members ///////////////////////////////////////////////////
	private final Renderer renderer;
	// Graph layout data members ///////////////////////////////////////////////
	private Rectangle screenArea = new Rectangle();
	private Rectangle mainArea = new Rectangle();
	private GraphLegend legend;
	private LegendAnchorController legendAnchorController = new LegendAnchorController();
	private int columns = 1;
	private List<DisplayCell> displayCells = new ArrayList<DisplayCell>();
	private AbstractMouseActionController mouseController = new AbstractMouseActionController();
	private DisplayCell mouseDrggedCell = null;
	private Runnable initializer;
	/**
	 * Set by every layout-affecting setter and cleared only at the end of updateAreaSizes.
	 */
	private volatile boolean needsResize = true;
	private boolean withMarginBottom = true;
	private boolean withHorizontalMargin = true;

	/**
	 * Creates a new graph chart container with sub chart columns count for
	 * layout.
	 * 
	 * @param renderer
	 *            the renderer
	 * @param columns
	 *            number of columns
	 */
	public GraphChartContainer(Renderer renderer, int columns) {
		this(renderer);
		setColumnsCount(columns);
	}

	/**
	 * Creates a new graph chart container.
	 * 
	 * @param renderer
	 *            the renderer
	 */
	public GraphChartContainer(Renderer renderer) {
		this.renderer = renderer;
		legend = new GraphLegend(renderer);
		// rendererActionListener is a field initializer, so it is already set when this
		// constructor body runs.
		renderer.addRendererActionListener(rendererActionListener);
	}

	/**
	 *Sets the sub chart columns count for layout.
	 * 
	 * @param columnsCount
	 *            number of columns
	 */
	public void setColumnsCount(int columnsCount) {
		// Values below 1 are clamped to 1, because the layout divides by this count.
		columns = columnsCount < 1 ? 1 : columnsCount;
		needsResize = true;
	}

	/**
	 * returns the currently valid number of columns.
	 * 
	 * @return the number of columns.
	 */
	public int getColumnsCount() {
		return columns;
	}

	/**
	 * returns the cell of a graph chart.
	 * 
	 * @param chart
	 *            the chart
	 * @return the chart cell
	 */
	public DisplayCell getCell(GraphContainerChart<?> chart) {
		for (DisplayCell cell : displayCells) {
			if (cell.chart == chart) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * returns the number of graph charts.
	 * 
	 * @return the number of charts
	 */
	public int getChartsCount() {
		return displayCells.size();
	}

	/**
	 * returns the minimal chart bounds
	 * 
	 * @param idx
	 *            the chart index
	 * @return the charts min bounds.
	 */
	public Rectangle getMinChartBounds(int idx) {
		return displayCells.get(idx).chart.getMinBounds();
	}

	/**
	 * sets an initializer which is executed once when the drawing area is
	 * initialized.
	 * 
	 * @param initializer
	 *            the initializer
	 */
	public void setInitializer(Runnable initializer) {
		this.initializer = initializer;
	}

	/**
	 * Sets the graph title of the first graph chart cell. <b>It's the same as
	 * calling #setChartTitle(String title, 0)</b>.
	 * 
	 * @param title
	 *            the title of the first chart.
	 */
	public void setChartTitle(String title) {
		setChartTitle(title, 0);
	}

	/**
	 * Sets the graph title for a chart cell.
	 * 
	 * @param title
	 *            the title to set
	 * @param idx
	 *            the chart cell index
	 */
	public void setChartTitle(String title, int idx) {
		setChartTitle(title, TitleAlignment.CENTER, idx);
	}

	/**
	 * Sets the title of a display cell and the text alignment. If title is
	 * <tt>null</tt> the header area is hidden.
	 * 
	 * @param title
	 *            the title root.
	 * @param alignment
	 *            the aligment of the title within the chart cell.
	 */
	public void setChartTitle(String title, TitleAlignment alignment, int idx) {
		// The chart at idx must already have been added. A null title removes the header at the
		// next layout.
		displayCells.get(idx).title = title;
		displayCells.get(idx).alignment = alignment;
		needsResize = true;
	}

	/**
	 * Sets the title of a display cell and the text alignment. If title is
	 * <tt>null</tt> the header area is hidden.
	 * 
	 * @param title
	 *            the title root.
	 * @param alignment
	 *            the aligment of the title within the chart cell.
	 */
	public void setChartTitle(String title, Image image, TitleAlignment alignment, int idx) {
		// The image is stored before delegating, so the resize flag is raised once.
		displayCells.get(idx).image = image;
		setChartTitle(title, alignment, idx);
	}

	/**
	 * returns the chart title. If the chart doesn't exist <tt>null</tt> is
	 * returned.
	 * 
	 * @param idx
	 *            the chart cell idx.
	 * @return the chart title.
	 */
	public String getChartTitle(int idx) {
		if (idx < displayCells.size()) {
			return displayCells.get(idx).title;
		}
		return null;
	}

	public Renderer getRenderer() {
		return renderer;
	}

	/**
	 * returns true if a refresh is not blocked.
	 * 
	 * @return true if the refresh is not blocked
	 */
	public boolean isRefreshNotBlocked() {
		return !mouseController.isRefreshBlocked();
	}

	/**
	 * Repaints the drawing area to show all changes.
	 * 
	 * @param force
	 *            if refresh should be forced
	 */
	public void refresh(boolean force) {
		// Forcing bypasses only the mouse block. Before the area is visible, only the resize flag
		// is set, so the next repaint lays out.
		if (renderer.isVisibleInitialized() && (isRefreshNotBlocked() || force)) {
			rendererActionListener.resizedDrawingArea(renderer);
			rendererActionListener.repaintDrawingArea(renderer);
		} else {
			needsResize = true;
		}
	}

	/**
	 * Repaints the drawing area to show all changes.
	 */
	public void refresh() {
		refresh(false);
	}

	/**
	 * Sets the background color.
	 * 
	 * @param color
	 *            the background color
	 */
	public void setBackground(Color color) {
		renderer.setDefaultBackground(color);
	}

	/**
	 * 
	 * Enables or disables a additional margin at the bottom of the chart to
	 * determine space for different annotations.
	 * 
	 * @param enable
	 *            enables the margin bottom
	 */
	public void enableCellMarginBottom(boolean enable) {
		withMarginBottom = enable;
	}

	/**
	 * 
	 * enables or disables an horizontal margin of the cell to place axis
	 * descriptions.
	 * 
	 * @param enable
	 *            enables the horizontal margin
	 */
	public void enableCellHorizontalMargin(boolean enable) {
		withHorizontalMargin = enable;
	}

	// Graph layout methods /////////////////////////////////////////////////////

	private int[] layoutOrder = new int[0];

	/**
	 * Updates the layout order of a new cell added.
	 */
	private void updLayoutOrder() {
		int[] newOrder = new int[layoutOrder.length + 1];
		System.arraycopy(layoutOrder, 0, newOrder, 0, layoutOrder.length);
		newOrder[layoutOrder.length] = displayCells.size();
		layoutOrder = newOrder;
	}

	/**
	 * Puts an layout order index at array pos 0 (for painting on top of all
	 * others).
	 * 
	 * @param list
	 *            the layout order array
	 * @param idx
	 *            the index to move on top
	 */
	private void putFirst(int[] list, int idx) {
		// Rotates entries 0..idx right by one, so list[idx] lands at 0 and the others keep their
		// relative order. For example, [0,1,2,3] with idx 2 becomes [2,0,1,3].
		if ((list.length < 2) || (idx == 0)) {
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
	 * Puts a chart on top of all others to paint.
	 * 
	 * @param chart
	 *            the graph chart to put on top.
	 */
	public void putChartOnTopLayoutOrder(GraphContainerChart<?> chart) {
		if (layoutOrder.length < 2) {
			return;
		}
		// Starts at 1 because the entry at 0 is already first.
		for (int idx = 1; idx < layoutOrder.length; idx++) {
			if (displayCells.get(layoutOrder[idx]).chart == chart) {
				putFirst(layoutOrder, idx);
				return;
			}
		}
	}

	/**
	 * Adds a graph chart to this container with col span 1 and row span 1.
	 * 
	 * @param chart
	 *            the chart to add.
	 */
	public void addChart(GraphContainerChart<?> chart) {
		addChart(chart, 1, 1);
		// The first chart that offers a default legend position sets it, and only while no anchor
		// is set. The three-argument addChart does not do this.
		if ((legend.getPositionAnchor() == null) && (chart.getDefaultLegedPosition() != null)) {
			legend.setPositionAnchor(chart.getDefaultLegedPosition());
		}
	}

	/**
	 * Adds a graph chart in it's own cell to this container with specified
	 * spans.
	 * 
	 * @param chart
	 *            the chart to add.
	 * @param cols
	 *            the colls the chart needs.
	 * @param rows
	 *            the rows the chart needs.
	 */
	public void addChart(GraphContainerChart<?> chart, int cols, int rows) {
		DisplayCell cell = new DisplayCell(cols, rows);
		// updLayoutOrder runs before the cell is added, so displayCells.size() is still the index
		// the new cell is about to get. Swapping these two lines would store an index one past the
		// end, and the layout loop would then fail on it.
		updLayoutOrder();
		displayCells.add(cell);
		cell.setChart(chart);
		needsResize = true;
	}

	/**
	 * Removes all graph charts from drawing area.
	 */
	public void removeAllCharts() {
		// Drag and focus references are dropped first so that no later mouse or key event reaches
		// a disposed cell.
		mouseDrggedCell = null;
		focusedCell = null;
		Iterator<DisplayCell> cells = displayCells.iterator();
		while (cells.hasNext()) {
			DisplayCell cell = (DisplayCell) cells.next();
			cells.remove();
			// The saved screen is invalidated before dispose, because dispose sets cell.chart to
			// null.
			renderer.invalidateSavedScreen(cell.chart);
			cell.dispose();
		}
		layoutOrder = new int[0];
		needsResize = true;
	}

	/**
	 * Updates the screen and shows the alpha buffer.
	 */
	void updateFullScreen() {
		if (renderer.isVisibleInitialized()) {
			this.paintAllCells();
			legend.paintLegend();
			renderer.showScreenBuffer();
		}
	}

	/**
	 * Updates a specified cell and shows the alpha buffer.
	 */
	void updateScreen(DisplayCell cell) {
		if (cell == null) {
			return;
		}
		if (renderer.isVisibleInitialized()) {
			cell.repaintHeader(renderer);
			// Same dimming rule as in paintAllCells, applied to this cell only.
			if (allCellsDisabled || ((focusedCell != null) && (focusedCell != cell))) {
				renderer.setPaintArea(cell.entireArea);
				renderer.setAlpha(120);
				renderer.setFillColor(Color.LIGHT_GRAY);
				renderer.fillRectangle(0, cell.entireArea.height, cell.entireArea.width, cell.entireArea.height + 1);
				renderer.setAlpha(255);
			}
			// While the legend is being dragged, the cell is covered with a darker overlay and its
			// anchors are drawn as drop targets.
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

	/**
	 * Prepairs the component to receive legend items. Internally removes all
	 * itmes from legend.
	 */
	public void removeAllLegendItems() {
		legend.removeAllItems();
	}

	/**
	 * Appends an item a the end of the legend.
	 * 
	 * @param text
	 *            the item text.
	 * @param color
	 *            the pre prepared item color.
	 * @return the appended item.
	 */
	public LegendItem addLegendItem(String text, Color color, LegendSelectionListener listener) {
		return legend.appendItem(new LegendItemImpl(text, color, listener));
	}

	/**
	 * Appends an item a the end of the legend with an external selection
	 * handler.
	 * 
	 * @param text
	 *            the item text.
	 * @param color
	 *            the pre prepared item color.
	 * @return the appended item.
	 */
	public LegendItem addLegendItem(String text, Color color, LegendSelectionHandler handler) {
		return legend.appendItem(new LegendItemImpl(text, color, handler));
	}

	/**
	 * Appends an item a the end of the legend.
	 * 
	 * @param text
	 *            the item text.
	 * @param color
	 *            the pre prepared item color.
	 * @return the appended item.
	 */
	public LegendItem addLegendItem(String text, Color color) {
		return legend.appendItem(new LegendItemImpl(text, color));
	}

	/**
	 * Appends an item a the end of the legend.
	 * 
	 * @param item
	 *            the item.
	 */
	public void addLegendItem(LegendItem item) {
		legend.appendItem(item);
	}

	/**
	 * Adds a non painting separator item.
	 * 
	 * @param text
	 *            the item text of the separator.
	 */
	public void addLegendSeparator(String text) {
		legend.appendItem(new LegendItemImpl(text));
	}

	/**
	 * Removes a item from legend.
	 * 
	 * @param item
	 *            the item
	 */
	public void removeLegendItem(LegendItem item) {
		legend.removeItem(item);
	}

	/**
	 * Enables or disables a legend.
	 * 
	 * @param enable
	 *            the new state of legend.
	 */
	public void enableLegend(boolean enable) {
		legend.setEnabled(enable);
	}

	/**
	 * Enables or disables item selection in legend.
	 * 
	 * @param enable
	 *            selection enable or disable.
	 */
	public void enableLegendItemSelection(boolean enable) {
		legend.setItemSelectionEnabled(enable);
	}

	/**
	 * Enables or disables item and header selection in legend.
	 * 
	 * @param enabled
	 *            selection enable or disable.
	 */
	public void setItemSelectionMoveHeaderEnabled(boolean enabled) {
		legend.setItemSelectionMoveHeaderEnabled(enabled);
	}

	/**
	 * Sets a legend positon anchor.
	 * 
	 * @param anchor
	 *            the anchor.
	 */
	public void setPositionAnchor(LegendPositionAnchor anchor) {
		legend.setPositionAnchor(anchor);
	}

	/**
	 * Adjusts the legend relative position.
	 * 
	 * @param xRel
	 *            the relative x position
	 * @param yRel
	 *            the relative y position
	 */
	public void adjustLegendPosition(double xRel, double yRel) {
		legend.setRelPosition(xRel, yRel);
	}

	/**
	 * returns the relative x position of the legend relative to drawing area.
	 * 
	 * @return the relative x positon
	 */
	public double getLegendRelXPosition() {
		return legend.getRelXPosition();
	}

	/**
	 * returns the relative y position of the legend relative to drawing area.
	 * 
	 * @return the relative y positon
	 */
	public double getLegendRelYPosition() {
		return legend.getRelYPosition();
	}

	/**
	 * returns true if the legend is pinned on a anchor.
	 * 
	 * @return true if the legend is pinned on a anchor.
	 */
	public boolean isLegendPinnedOnAnchor() {
		return legend.isPinnedOnAnchor();
	}

	/**
	 * Returns the index of the chart (only if chart has legend anchors) the
	 * legend is pinned to.
	 * 
	 * @return the pinned chart index or -1 if the legend isn't pinned.
	 */
	public int getPinnedLegendChartIndex() {
		// Anchors are compared by identity, and the first chart owning the pinned anchor wins.
		if (legend.isPinnedOnAnchor()) {
			for (int i = 0; i < displayCells.size(); i++) {
				if (displayCells.get(i).chart.getLegendAnchors() != null) {
					for (LegendPositionAnchor anchor : displayCells.get(i).chart.getLegendAnchors()) {
						if (anchor == legend.getPositionAnchor()) {
							return i;
						}
					}
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	/**
	 * Returns the index of the anchor position (only if chart has legend
	 * anchors) the legend is pinned to.
	 * 
	 * @return the pinned anchor index or -1 if the legend isn't pinned.
	 */
	public int getPinnedLegendAnchorIndex() {
		if (legend.isPinnedOnAnchor()) {
			return legend.getPositionAnchor().getId();
		} else {
			return -1;
		}
	}

	/**
	 * Sets the legend on a anchor position with specified indexes.
	 * 
	 * @param chartIdx
	 *            the index of the chart.
	 * @param anchorIdx
	 *            the index of the anchor.
	 * @return true if the anchor exists otherwise false.
	 */
	public boolean pinLegendOnAnchor(int chartIdx, int anchorIdx) {
		// Both indexes are bounds-checked. An unknown pair leaves the legend unchanged.
		if ((chartIdx < 0) || (chartIdx >= displayCells.size()) || (anchorIdx < 0)) {
			return false;
		}
		LegendPositionAnchor[] anchors = displayCells.get(chartIdx).chart.getLegendAnchors();
		if ((anchors == null) || anchorIdx >= anchors.length) {
			return false;
		}
		legend.setPositionAnchor(anchors[anchorIdx]);
		return true;
	}

	/**
	 * returns true if the legend is enabled.
	 * 
	 * @return true if the enabled false if disabled
	 */
	public boolean isLegendEnabled() {
		return legend.isEnabled();
	}

	/**
	 * Paints all cells inside the drawing bounds.
	 */
	private void paintAllCells() {
		renderer.setPaintArea(null);
		renderer.clearDrawingArea();
		// The area is cleared before this check, so a screen of 10 px or less in either direction
		// ends up blank.
		if (renderer.getScreenWidth() <= 10 || renderer.getScreenHeight() <= 10) {
			return;
		}
		for (DisplayCell cell : displayCells) {
			// A cell body is repainted only when its model changed or its saved screen can't be
			// restored. Otherwise the restored pixels are reused.
			if (cell.actionListener.hasModelDataChanged() || !renderer.restoreScreen(cell.chart)) {
				cell.repaint();
			}
		}
		// Headers, post-restore hooks and the dimming overlay run in a second pass after every
		// body is on screen, so a later cell's restore cannot paint over them.
		for (DisplayCell cell : displayCells) {
			cell.repaintHeader(renderer);
			cell.postRepaint();
			// Cells are dimmed with translucent gray when the legend has keyboard focus or another
			// cell holds the focus.
			if (allCellsDisabled || ((focusedCell != null) && (focusedCell != cell))) {
				renderer.setPaintArea(cell.entireArea);
				renderer.setAlpha(120);
				renderer.setFillColor(Color.LIGHT_GRAY);
				// Coordinates here are relative to the paint area, with y counted from the bottom,
				// so y = height is the top edge and the fill covers the whole cell.
				renderer.fillRectangle(0, cell.entireArea.height, cell.entireArea.width, cell.entireArea.height + 1);
				renderer.setAlpha(255);
			}
		}
	}

	/**
	 * Updates the areas sizes of graph, header, main, legend, etc.
	 */
	private void updateAreaSizes(Renderer source) {
		// Rectangle y is the top edge and values grow upward. The screen spans from y = height
		// down to 0, and rows further down are placed by subtracting from y.
		screenArea.update(0, source.getScreenHeight(), source.getScreenWidth(), source.getScreenHeight());
		mainArea.update(BORDER_LEFT, renderer.getScreenHeight() - BORDER_TOP, renderer.getScreenWidth() - BORDER_LEFT - BORDER_RIGHT, renderer.getScreenHeight() - BORDER_TOP - BORDER_BOTTOM);
		if (!displayCells.isEmpty()) {
			// Column boundaries are rounded from the exact share, so adjacent cells share an edge
			// and the last boundary equals the full width. For example, width 301 with 2 columns
			// gives 0, 151, 301.
			int[] cellColStart = new int[columns + 1];
			for (int col = 0; col <= columns; col++) {
				cellColStart[col] = (int) Math.round(((double) (mainArea.width * col)) / ((double) columns));
			}
			// Occupancy grid of at most 50 rows. Cells are placed row by row into the first free
			// slot. A span reaching past the column count or the 50th row fails the array access
			// and is rethrown as an IllegalStateException.
			boolean[][] cellMatrix = new boolean[50][columns];
			Iterator<DisplayCell> i = displayCells.iterator();
			int rows = 1;
			for (int row = 0; (row < cellMatrix.length) && i.hasNext(); row++) {
				for (int col = 0; (col < cellMatrix[row].length) && i.hasNext(); col++) {
					if (!cellMatrix[row][col]) {
						DisplayCell cell = i.next();
						try {
							for (int deltaRow = 0; deltaRow < cell.rows; deltaRow++) {
								for (int deltaCol = 0; deltaCol < cell.colls; deltaCol++) {
									cellMatrix[row + deltaRow][col + deltaCol] = true;
								}
							}
						} catch (IndexOutOfBoundsException exp) {
							throw new IllegalStateException("Invalid chart layout definition! Check the graph layout settings" + " (columns and chart width)", exp);
						}
						cell.rowPos = row;
						cell.colPos = col;
						// The row count is the lowest row any span reaches. For example, a cell at
						// row 1 with 2 rows makes 3 rows.
						rows = (row + cell.rows) > rows ? row + cell.rows : rows;
					}
				}
			}
			int[] cellRowStart = new int[rows + 1];
			for (int row = 0; row <= rows; row++) {
				cellRowStart[row] = (int) Math.round(((double) (mainArea.height * row)) / ((double) rows));
			}
			// Iterates in layoutOrder, so resize notifications reach the chart moved to the front
			// first.
			for (int idx = 0; idx < layoutOrder.length; idx++) {
				DisplayCell cell = displayCells.get(layoutOrder[idx]);
				int x = mainArea.x + cellColStart[cell.colPos];
				int y = mainArea.y - cellRowStart[cell.rowPos];
				int availableWidth = cellColStart[cell.colPos + cell.colls] - cellColStart[cell.colPos];
				int availableHeight = cellRowStart[cell.rowPos + cell.rows] - cellRowStart[cell.rowPos];
				cell.entireArea.update(x, y, availableWidth, availableHeight);
				int headerHeight = 0;
				if (cell.title != null) {
					// The header is at least the bold title font height and at least 10% of the
					// cell height, e.g. 30 px for a 300 px cell with a 15 px font. A null title
					// gives no header.
					headerHeight = Math.max(cell.getHeaderHeight(renderer), (int) Math.round((double) availableHeight * 0.1d));
				}
				cell.headerArea.update(cell.entireArea.x, cell.entireArea.y, cell.entireArea.width, headerHeight);
				availableHeight -= headerHeight;
				// The horizontal margin on each side is 2% of the width beyond 400 px, e.g. 900 px
				// width gives 10 px. Cells of 400 px or less get none.
				int margin = withHorizontalMargin ? (int) Math.round((double) Math.max(availableWidth - 400, 0) * 0.02d) : 0;
				// The graph takes 90% of the height left below the header and leaves the rest at
				// the bottom, e.g. 270 px leaves 27 px.
				int marginBottom = withMarginBottom ? (int) Math.round((double) availableHeight * 0.9d) : availableHeight;
				// The graph top starts right under the header.
				cell.graphArea.update(cell.entireArea.x + margin, cell.entireArea.y - cell.headerArea.height, cell.entireArea.width - 2 * margin, marginBottom);
				// Disposed cells have no listener and get no resize call.
				if (cell.canDo()) {
					cell.actionListener.resizedDrawingArea(source, cell);
				}
			}
		}
		legend.updateLegendArea(mainArea);
		// Cleared last, so repaintDrawingArea skips relayout until a setter or a screen size
		// change flags it again.
		needsResize = false;
	}

	/**
	 * The renderer action listener unified sharing listener for all graph
	 * charts.
	 */
	private final RendererActionListener rendererActionListener = new RendererActionListener() {

		private boolean legendMoveScreenSave;
		private Object legendScreenBufferKey = new Object();

		@Override
		public void dispose() {
			for (DisplayCell cell : displayCells) {
				renderer.invalidateSavedScreen(cell.chart);
				cell.dispose();
			}
		}

		@Override
		public void initializedDrawingArea(Renderer source) {
			updateAreaSizes(source);
			for (DisplayCell cell : displayCells) {
				cell.actionListener.initializedDrawingArea(source, cell);
			}
			// The initializer runs once, after the cells have been told the area exists, and is
			// then dropped.
			if (initializer != null) {
				initializer.run();
				initializer = null;
			}
		}

		@Override
		public void resizedDrawingArea(Renderer source) {
			updateAreaSizes(source);
		}

		@Override
		public void repaintDrawingArea(Renderer source) {
			// Layout is recomputed when flagged, or when the screen size differs from the size at
			// the last layout.
			if (needsResize || (screenArea.width != source.getScreenWidth()) || (screenArea.height != source.getScreenHeight())) {
				updateAreaSizes(source);
			}
			updateFullScreen();
		}

		@Override
		public void mouseDoubleClicked(Renderer source, int x, int y) {
			for (DisplayCell cell : displayCells) {
				if (cell.canDo(x, y)) {
					cell.actionListener.mouseDoubleClicked(source, x, y, cell);
					break;
				}
			}
		}

		@Override
		public void mouseDownLeft(Renderer source, int x, int y) {
			mouseController.mouseDownLeft(x, y);
			mouseDrggedCell = null;
			// The legend lies on top of the cells, so a press on it never reaches a cell.
			if (!legend.isHovered(x, y)) {
				for (DisplayCell cell : displayCells) {
					if (cell.canDo(x, y)) {
						mouseDrggedCell = cell;
						cell.actionListener.mouseDownLeft(source, x, y, cell);
						return;
					}
				}
			} else {
				// left action 10: legend move / legend item selection
				mouseController.setLeftAction(10);
				mouseController.setMouseDownLegendItem(legend.getFocusedItem());
				// A press on the legend background rather than on an item starts a legend move.
				// The cells are painted once and saved under legendScreenBufferKey, then overlaid
				// with gray and the anchors.
				if (mouseController.getMouseDownLegendItem() == null) {
					legendAnchorController.setLegendMove();
					paintAllCells();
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
			}
		}

		@Override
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

		@Override
		public void mouseHovered(Renderer source, int x, int y) {
			if (legend.isHovered(x, y)) {
				return;
			}
			for (DisplayCell cell : displayCells) {
				if (cell.canDo(x, y)) {
					cell.actionListener.mouseHovered(source, x, y, cell);
					break;
				}
			}
		}

		@Override
		public void mouseMoved(Renderer source, int x, int y) {
			if (!updateLegendCursorState(x, y)) {
				return;
			}
			for (DisplayCell cell : displayCells) {
				if (cell.canDo(x, y)) {
					cell.actionListener.mouseMoved(source, x, y, cell);
					break;
				}
			}
		}

		@Override
		public void mouseMovedByLeftPressed(Renderer source, int x, int y) {
			// Left action 10 was set when the press hit the legend. Any other value forwards the
			// drag to the cell that received the press.
			switch (mouseController.getLeftAction()) {
			case 10:
				if (legend.getFocusedItem() == null) {
					// The first drag step saves a clean screen, and later steps restore it instead
					// of repainting every cell. The flag is reset on mouse up.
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
					// The move is applied from the saved default position by the total offset
					// since the press, not step by step. For example, a press at (100,50) with the
					// pointer now at (130,40) moves the legend by (30,-10).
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

		@Override
		public void mouseMovedByRightPressed(Renderer source, int x, int y) {
			if (mouseDrggedCell != null) {
				mouseDrggedCell.actionListener.mouseMovedByRightPressed(source, x, y, mouseDrggedCell);
			}
		}

		@Override
		public void mouseUpLeft(Renderer source, int x, int y) {
			mouseController.mosuseUpLeft();
			// Reset so that the next legend drag saves a fresh screen.
			legendMoveScreenSave = false;
			updateLegendCursorState(x, y);
			switch (mouseController.getLeftAction()) {
			case 10:
				if (legendAnchorController.isLegendMove()) {
					legendAnchorController.resetLegendMove();
					// Dropping over an anchor pins the legend to it. Anywhere else, the current
					// position becomes the new default.
					LegendPositionAnchor anchor = legendAnchorController.getHoveredAnchor();
					if (anchor != null) {
						legend.setPositionAnchor(anchor);
					} else {
						legend.saveAsDefaultPosition();
					}
					renderer.restoreScreen(legendScreenBufferKey);
					legend.paintLegend();
					renderer.showScreenBuffer();
				} else {
					LegendItem focusedItem = legend.getFocusedItem();
					LegendItemImpl hoveredItem = focusedItem instanceof LegendItemImpl ? (LegendItemImpl) focusedItem : null;
					// An item toggles only when the release happens over the same item that was
					// pressed.
					if (hoveredItem != null && hoveredItem == mouseController.getMouseDownLegendItem()) {
						hoveredItem.preform();
					}
					mouseController.setMouseDownLegendItem(null);
				}
				break;
			default:
				if (mouseDrggedCell != null) {
					mouseDrggedCell.actionListener.mouseUpLeft(source, x, y, mouseDrggedCell);
				}
			}
		}

		@Override
		public void mouseUpRight(Renderer source, int x, int y) {
			mouseController.mosuseUpRight();
			updateLegendCursorState(x, y);
			if (mouseDrggedCell != null) {
				mouseDrggedCell.actionListener.mouseUpRight(source, x, y, mouseDrggedCell);
			}
		}

		// Returns false while the pointer is over the legend, so the cell underneath gets no move
		// event. It also updates hover focus and the cursor, and repaints when the focused item
		// changes or an item is hovered.
		private boolean updateLegendCursorState(int x, int y) {
			if (legend.isHovered(x, y)) {
				LegendItem item = legend.getHoveredItem();
				if (item == null) {
					renderer.setCursor(Renderer.CursorType.CURSOR_MOVE);
					if (legend.getFocusedItem() != null) {
						legend.setFocusedItem(null);
						updateFullScreen();
					}
				} else {
					legend.setFocusedItem(item);
					renderer.setCursor(Renderer.CursorType.CURSOR_SELECT);
					updateFullScreen();
				}
				return false;
			} else if (legend.getFocusedItem() != null) {
				legend.setFocusedItem(null);
				updateFullScreen();
			}
			renderer.setCursor(null);
			return true;
		}

	};

	/**
	 * GraphLegend item implementation.
	 * 
	 */
	private class LegendItemImpl implements LegendItem {
		String text;
		Color color;
		LegendSelectionListener listener;
		LegendSelectionHandler handler;
		boolean selection;
		private boolean isSeparatorItem;

		/**
		 * Separator items have no color.
		 */
		public LegendItemImpl(String text) {
			this.text = text;
			this.color = null;
			isSeparatorItem = true;
		}

		public LegendItemImpl(String text, Color color) {
			this.text = text;
			this.color = color;
			isSeparatorItem = false;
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
		 * With a handler, the handler owns the selection state and the selection field is left
		 * untouched. Otherwise the field is flipped and the listener is told. The whole container
		 * is refreshed in both cases.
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
			GraphChartContainer.this.refresh();
		}

		@Override
		public String getItemText() {
			return text;
		}

		@Override
		public Color getItemColor() {
			return color;
		}

		@Override
		public boolean isSelected() {
			if (handler != null) {
				return handler.getSelection(this);
			}
			return selection;
		}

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

		@Override
		public boolean isSeparatorItem() {
			return isSeparatorItem;
		}
	}

	/**
	 * DisplayCell implementation for the GraphContainerChart.
	 * 
	 */
	public class DisplayCell {

		// Graph layout data members
		int colls; // the number of cols
		int rows; // the number of rows
		int colPos; // the col position
		int rowPos; // the row position
		private String title = null;
		private Image image = null;
		private TitleAlignment alignment = TitleAlignment.CENTER;

		private Rectangle headerArea = new Rectangle();
		private Rectangle graphArea = new Rectangle();
		private Rectangle entireArea = new Rectangle();

		private boolean disposed;

		// Renderer sharing data members
		GraphContainerChart<?> chart;
		ChartsContainerActionListener actionListener; // foreign listener

		// Display helper cache
		private Font titleFont;

		/**
		 * Creates a new DisplayCell.
		 * 
		 * @param colls
		 *            the number of cols the cell needs
		 * @param rows
		 *            the number of rows the cell needs
		 */
		public DisplayCell(int colls, int rows) {
			// Spans below 1 are clamped to 1.
			this.colls = (colls < 1) ? 1 : colls;
			this.rows = (rows < 1) ? 1 : rows;
		}

		private void setChart(GraphContainerChart<?> chart) {
			this.chart = chart;
			actionListener = chart.provideContainerListener();
		}

		/**
		 * True only for cells with a listener, so never for disposed ones.
		 */
		private boolean canDo() {
			if (actionListener != null) {
				return true;
			}
			return false;
		}

		/**
		 * A point is accepted only when the legend does not hold keyboard focus, no other cell
		 * holds the focus, and the point lies inside the entire area.
		 */
		private boolean canDo(int x, int y) {
			if (actionListener != null && !allCellsDisabled) {
				if ((focusedCell != null) && (focusedCell != this) || (!entireArea.isIn(x, y))) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		}

		public LegendPositionAnchor[] getLegendAnchors() {
			return chart.getLegendAnchors();
		}

		/**
		 * Returns the header area.
		 * 
		 * @return the header area.
		 */
		public Rectangle getHeaderArea() {
			return headerArea;
		}

		/**
		 * Returns the graph area.
		 * 
		 * @return the graph area.
		 */
		public Rectangle getGraphArea() {
			return graphArea;
		}

		/**
		 * Returns the entire area.
		 * 
		 * @return the entire area.
		 */
		public Rectangle getEntireArea() {
			return entireArea;
		}

		/**
		 * Repaints this chart cell.
		 */
		private void repaint() {
			renderer.setPaintArea(null);
			if (actionListener != null) {
				actionListener.repaintDrawingArea(renderer);
			}
		}

		/**
		 * Post repaint to notify the chart of a screen restore.
		 */
		private void postRepaint() {
			renderer.setPaintArea(null);
			if (actionListener != null) {
				actionListener.postRestoredScreen(renderer);
			}
		}

		/**
		 * returns the height of the cell header.
		 * 
		 * @param r
		 *            the renderer
		 * @return the header height
		 */
		private int getHeaderHeight(Renderer r) {
			// The title font is built once from the renderer's font at that time, one point larger
			// and bold. The renderer font is restored before returning.
			Font defFont = r.getFont();
			if (this.titleFont == null) {
				this.titleFont = new Font(defFont.getName(), defFont.getSize() + 1, Font.Style.BOLD);
			}
			r.setFont(this.titleFont);
			int result = r.getFontHeight();
			r.setFont(defFont);
			return result;
		}

		/**
		 * repaints the header for this display cell.
		 */
		private void repaintHeader(Renderer r) {
			// Relies on titleFont having been set by getHeaderHeight, which layout calls for every
			// titled cell.
			if ((title == null) || disposed) {
				return;
			}
			r.setPaintArea(headerArea, mainArea);
			r.setDefaultColors();
			Font defFont = r.getFont();
			boolean oldAntialias = r.isAntialiased();
			r.setAntialiased(true);
			r.setForeground(Color.DARK_GRAY);
			r.setFont(this.titleFont);
			int height = r.getFontHeight();
			int width = r.getStringWidth(title);
			// Centers the text vertically, e.g. a 30 px header with a 14 px font gives y = 22.
			int y = (headerArea.height / 2) + (height / 2);
			int x = 0;
			switch (alignment) {
			case LEFT:
				x = 0;
				break;
			case CENTER:
				x = (headerArea.width / 2) - (width / 2);
				break;
			case RIGHT:
				x = (headerArea.width) - width;
				break;
			// LEFT_MAX and RIGHT_MAX center the title on the left or right edge, so half of it
			// lies outside the header.
			case LEFT_MAX:
				x = -(width / 2);
				break;
			case RIGHT_MAX:
				x = (headerArea.width) - (width / 2);
				break;
			default:
				break;
			}
			// Fills the text box with the default background before the title is drawn.
			r.fillRectangle(x, y, width, height);
			if (image != null) {
				// With an image, the text is shifted 20 px right and the image is drawn at the
				// original x.
				r.drawString(title, x + 20, y);
				r.drawImage(new SwtRendererImage(image), x, y - 1);
			} else {
				r.drawString(title, x, y);
			}
			r.setFont(defFont);
			r.setAntialiased(oldAntialias);
		}

		/**
		 * Returns true if the cell is disposed and shouldn't be used anymore.
		 * 
		 * @return true if disposed.
		 */
		public boolean isDisposed() {
			return disposed;
		}

		/**
		 * Prepares the cell to dispose. The cell should not be used after
		 * dispose.
		 */
		public void dispose() {
			// After dispose, the listener and chart are null, and the disposed flag makes
			// repaintHeader skip the cell.
			disposed = true;
			if (actionListener != null) {
				actionListener.dispose();
			}
			actionListener = null;
			chart = null;
		}

		/**
		 * returns the title of this display cell.
		 * 
		 * @return the display cell title.
		 */
		public String getTitle() {
			return title;
		}

		/**
		 * 'Pretty' print style.
		 * 
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return "DisplayCell" + " title=\"" + title + (disposed ? "\" (disposed) :" : "\" : " + entireArea);
		}
	}

	// GraphChartsContainer Key actions and Accessibility implementation

	private boolean tabDirectionNext = true;

	private AccessibilityStateListener ACC;

	private DisplayCell focusedCell;

	private boolean allCellsDisabled;

	public boolean isLegendFocused() {
		return allCellsDisabled;
	}

	/**
	 * Moves the legend within the graph charts.
	 * 
	 * @param pixels
	 *            the amount of move pixels.
	 * @param horizontal
	 *            if true just horizontal move otherwise vertical move.
	 */
	public void moveLegend(int pixels, boolean horizontal) {
		if (isLegendEnabled()) {
			if (horizontal) {
				legend.moveLegend(pixels, 0, mainArea);
			} else {
				legend.moveLegend(0, pixels, mainArea);
			}
			// Keyboard moves become the new default position, which later drags start from.
			legend.saveAsDefaultPosition();
			updateFullScreen();
		}
	}

	/**
	 * Resets the focus and selection to default.
	 */
	public void resetFocused() {
		focusedCell = null;
		allCellsDisabled = false;
		legend.setFocusedItem(null);
		for (LegendItem item : legend.getItems()) {
			if (item instanceof LegendItemImpl) {
				((LegendItemImpl) item).resetSelection();
			}
		}
		// Value bars of line charts are closed as part of the reset.
		for (DisplayCell cell : displayCells) {
			GraphContainerChart<?> chart = cell.chart;
			if (chart instanceof LineGraphChart) {
				((LineGraphChart) chart).closeValueBar();
			}
		}
		// ACC_NONE yields an empty text but still notifies the listener.
		notifyACC(ACC_NONE);
	}

	/**
	 * Focuses next chart. If all charts are disabled by focus the legend
	 * inclusive all items is focused.
	 * 
	 * @return true if successful, otherwise false.
	 */
	public boolean focusNextChart() {
		// Tab order runs through cells 0 to n-1, then to the legend (allCellsDisabled) if it is
		// enabled, then returns false so focus leaves the control. With one chart, the legend is
		// focused directly. The finally block notifies accessibility even when false is returned.
		try {
			if (displayCells.isEmpty()) {
				return false;
			}
			// tabDirectionNext records the direction that reached the legend. Moving on in that
			// same direction leaves the control.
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
					} else {
						return false;
					}
				} else {
					allCellsDisabled = false;
					focusedCell = displayCells.get(0);
					return true;
				}
			} else {
				if (displayCells.indexOf(focusedCell) == displayCells.size() - 1) {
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
				}
			}
			return true;
		} finally {
			notifyACC(ACC_TAB);
		}
	}

	/**
	 * Focuses previous chart. If all charts are disabled by focus the legend
	 * inclusive all items is focused.
	 * 
	 * @return true if successful, otherwise false.
	 */
	public boolean focusPreviousChart() {
		// Mirror of focusNextChart, walking from the last cell down to 0 before reaching the
		// legend.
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
					} else {
						return false;
					}
				} else {
					allCellsDisabled = false;
					focusedCell = displayCells.get(displayCells.size() - 1);
					return true;
				}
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
				}
			}
			return true;
		} finally {
			notifyACC(ACC_TAB);
		}
	}

	/**
	 * Focuses the next legend item.
	 */
	public void focusNextLegendItem() {
		if (isLegendEnabled()) {
			legend.focusNextItem();
			updateFullScreen();
			notifyACC(ACC_LEGEND);
		}
	}

	/**
	 * Focuses the previous legend item.
	 */
	public void focusPrevLegendItem() {
		if (isLegendEnabled()) {
			legend.focusPrevItem();
			updateFullScreen();
			notifyACC(ACC_LEGEND);
		}
	}

	/**
	 * Toggles the selection state by keyboard action.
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

	/**
	 * shift chart focused within the chart.
	 */
	public void keyNext() {
		if (focusedCell != null) {
			focusedCell.chart.keyNext();
		}
	}

	/**
	 * shift chart focused within the chart.
	 */
	public void keyPrevious() {
		if (focusedCell != null) {
			focusedCell.chart.keyPrevious();
		}
	}

	/**
	 * Implementation for the graph charts accessibility state listener.
	 * 
	 */
	private class ACCDelegate implements AccessibilityStateListener {
		private DisplayCell cell;

		public ACCDelegate(DisplayCell cell) {
			this.cell = cell;
		}

		@Override
		public void stateChanged(AccessibleControl control) {
			// Forwards a chart's state change together with that chart's own state text.
			GraphChartContainer.this.notifyACC(cell);
		}
	}

	/**
	 * Sets the accessibility state listener.
	 * 
	 * @param listener
	 *            the listener.
	 */
	public void setAccessibilityStateListener(AccessibilityStateListener listener) {
		ACC = listener;
		// Only charts present now get a delegate. Charts added later are not wired to the
		// listener.
		for (DisplayCell cell : displayCells) {
			cell.chart.setAccessibilityStateListener(new ACCDelegate(cell));
		}
	}

	/**
	 * Removes the accessibility state listener.
	 */
	public void removeAccessibilityStateListener() {
		ACC = null;
		for (DisplayCell cell : displayCells) {
			cell.chart.removeAccessibilityStateListener();
		}
	}

	private String accText = "";

	/**
	 * prepaires a specific accessibility state text for chart cells.
	 * 
	 * @param cell
	 *            the cell.
	 */
	private void notifyACC(DisplayCell cell) {
		if (ACC != null) {
			accText = cell.chart.getAccessibleStateText();
			ACC.stateChanged(this);
		}
	}

	/**
	 * Each ACC_* value selects which text notifyACC builds.
	 */
	private static final int ACC_NONE = 0, ACC_LEGEND = 2, ACC_TAB = 3;

	/**
	 * prepares specific textes and number for accessibility actions.
	 * 
	 * @param accID
	 *            one of ACC_*.
	 */
	private void notifyACC(int accID) {
		if (ACC != null) {
			StringBuilder text = new StringBuilder();
			switch (accID) {
			case ACC_LEGEND:
				if (legend.getFocusedItem() != null) {
					text.append(I18n.___3("Legend item {0} focused, press return to toggle the selection.", legend.getFocusedItem().getItemText()));
				}
				break;
			case ACC_TAB:
				if (focusedCell != null) {
					String title = focusedCell.title != null && focusedCell.title.trim().length() > 0  ? focusedCell.title : "";
					text.append(I18n.___3("Focused chart {0}", title));
					text.append(", ");
					text.append(focusedCell.chart.getAccessibleControlName());
					String state = focusedCell.chart.getAccessibleStateText();
					if (state != null) {
						text.append(", ").append(state);
					}
					text.append(".");
				} else if (allCellsDisabled) {
					text.append(I18n.___2("Legend focused, use the arrow buttons to move."));
				}
				break;
			}
			accText = text.toString();
			ACC.stateChanged(this);
		}
	}

	@Override
	public String getAccessibleControlName() {
		StringBuilder text = new StringBuilder();
		text.append(I18n._n("Graph charts area containing {0} chart.", "Graph charts area containing {0} charts.", displayCells.size(), displayCells.size()));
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
			text.append(I18n._n("Legend containing {0} item.", "Legend containing {0} items.", legend.getItems().length, legend.getItems().length));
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

	@Override
	public String getAccessibleStateText() {
		return accText;
	}

}
