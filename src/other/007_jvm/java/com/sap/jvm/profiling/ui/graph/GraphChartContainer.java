/*
 * Lays out several charts in a grid on one shared Renderer, draws a common legend over them, and
 * routes the renderer's resize, repaint and mouse events to the charts through per-chart container
 * listeners. Charts are added as DisplayCells, whose grid slots and screen areas are recomputed on
 * every resize, with a separate layout order deciding which cell gets its resize event first.
 * Repaints restore each chart's saved screen or redraw it, then paint headers, decorations, focus
 * overlays and finally the legend before showing the buffer. The legend can be dragged with the
 * mouse, dropped onto a chart anchor or moved by keyboard. Keyboard focus cycles through the
 * charts and the legend, dimming the cells without focus, and each step is announced as text to an
 * accessibility listener.
 */
package com.sap.jvm.profiling.ui.graph;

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

public class GraphChartContainer implements AccessibleControl
{
	/**
	 * Margins in pixels between the renderer's screen edges and mainArea; resizedDrawingArea
	 * subtracts them, so a 400x300 screen gives a mainArea 394 wide and 294 high.
	 */
	private int BORDER_LEFT = 3;
	private int BORDER_RIGHT = 3;
	private int BORDER_TOP = 3;
	private int BORDER_BOTTOM = 3;

	private Renderer renderer;
	/**
	 * screenArea spans the whole drawing surface and mainArea the inset region that cells are laid
	 * out in; both are recomputed on every resize and take the top edge as y, with lower content
	 * at smaller y.
	 */
	private Rectangle screenArea = new Rectangle();
	private Rectangle mainArea = new Rectangle();
	private GraphLegend legend;
	/**
	 * Tracks whether a legend drag is in progress and which anchor the cursor is over.
	 */
	private LegendAnchorController legendAnchorController = new LegendAnchorController();
	private int columns = 1;
	private List<DisplayCell> displayCells = new ArrayList<DisplayCell>();
	private AbstractMouseActionController mouseController = new AbstractMouseActionController();
	/**
	 * Cell that received the last mouse press; drag and release events go to it even after the
	 * cursor leaves its area. Cleared on each press and by removeAllCharts.
	 */
	private DisplayCell mouseDrggedCell = null;
	/**
	 * Run once after the drawing area is initialized, then dropped.
	 */
	private Runnable initializer;



	public GraphChartContainer(Renderer renderer, int columns)
	{
		this(renderer);
		setColumnsCount(columns);
	}

	public GraphChartContainer(Renderer renderer)
	{
		this.renderer = renderer;
		legend = new GraphLegend(renderer);

		renderer.addRendererActionListener(rendererActionListener);
	}

	public void setColumnsCount(int columnsCount)
	{
		// Values below 1 become 1, so the width division in resizedDrawingArea never divides by
		// zero.
		columns = columnsCount < 1 ? 1 : columnsCount;
	}

	public int getColumnsCount()
	{
		return columns;
	}

	/**
	 * Matches by reference; returns null if the chart was never added.
	 */
	public DisplayCell getCell(GraphContainerChart<?> chart)
	{
		for(DisplayCell cell : displayCells)
			if(cell.chart == chart) return cell;

		return null;
	}

	public int getChartsCount()
	{
		return displayCells.size();
	}

	public void setInitializer(Runnable initializer)
	{
		this.initializer = initializer;
	}

	public void setChartTitle(String title)
	{
		setChartTitle(title, 0);
	}

	public void setChartTitle(String title, int idx)
	{
		setChartTitle(title, TitleAlignment.CENTER, idx);
	}

	/**
	 * idx is a position in displayCells, which is the order charts were added; an index out of
	 * range throws from List.get.
	 */
	public void setChartTitle(String title, TitleAlignment alignment, int idx)
	{
		displayCells.get(idx).title = title;
		displayCells.get(idx).alignment = alignment;
	}

	public String getChartTitle(int idx)
	{
		return displayCells.get(idx).title;
	}

	public Renderer getRenderer()
	{
		return renderer;
	}

	public boolean isRefreshNotBlocked()
	{
		return !mouseController.isRefreshBlocked();
	}

	/**
	 * Does nothing until the renderer has its visible area set up, and a refresh blocked by the
	 * mouse controller goes through only when forced. Calling resize before repaint sets
	 * resizedScreen, so repaint takes the full-redraw path instead of restoring saved screens.
	 */
	public void refresh(boolean force)
	{
		if(renderer.isVisibleInitialized() && (isRefreshNotBlocked() || force))
		{
			rendererActionListener.resizedDrawingArea(renderer);
			rendererActionListener.repaintDrawingArea(renderer);
		}
	}

	public void refresh()
	{
		refresh(false);
	}

	public void setBackground(Color color)
	{
		renderer.setDefaultBackground(color);
	}

	/**
	 * Indices into displayCells in the order cells get their geometry and resize event; the entry
	 * at position 0 goes first.
	 */
	private int[] layoutOrder = new int[0];

	/**
	 * Appends the index the next cell will get, which is displayCells.size() before the add, so
	 * addChart must call this before adding the cell. Example: with two cells, [0,1] becomes
	 * [0,1,2].
	 */
	private void updLayoutOrder()
	{
		int[] newOrder = new int[layoutOrder.length + 1];
		System.arraycopy(layoutOrder, 0, newOrder, 0, layoutOrder.length);
		newOrder[layoutOrder.length] = displayCells.size();
		layoutOrder = newOrder;
	}

	/**
	 * Moves list[idx] to the front and shifts the entries before it one place right, keeping their
	 * order. Example: [0,1,2,3] with idx 2 becomes [2,0,1,3]. A list shorter than 2 or idx 0
	 * leaves it unchanged.
	 */
	private void putFirst(int[] list, int idx)
	{
		if(list.length < 2 || idx == 0) return;

		int topIdx = list[idx];
		int prev = list[0];

		for(int i = 1; i <= idx; i++)
		{
			int tmp = list[i];
			list[i] = prev;
			prev = tmp;
		}
		list[0] = topIdx;
	}

	/**
	 * Scans from position 1 since a chart already at 0 needs no move; a chart not found leaves the
	 * order unchanged. Only the order of resize handling changes, not the grid positions.
	 */
	public void putChartOnTopLayoutOrder(GraphContainerChart<?> chart)
	{
		if(layoutOrder.length < 2) return;

		for(int idx = 1; idx < layoutOrder.length; idx++)
		{
			if(displayCells.get(layoutOrder[idx]).chart == chart)
			{
				putFirst(layoutOrder, idx);
				return;
			}
		}
	}

	/**
	 * Adds a one-slot chart; the first chart offering a default legend position sets the legend
	 * anchor, and later ones keep whatever anchor is already set.
	 */
	public void addChart(GraphContainerChart<?> chart)
	{
		addChart(chart, 1, 1);

		if(legend.getPositionAnchor() == null && chart.getDefaultLegedPosition() != null)
			legend.setPositionAnchor(chart.getDefaultLegedPosition());
	}

	/**
	 * cols and rows are the span in grid slots, clamped to at least 1 by DisplayCell. setChart
	 * fetches the chart's container listener; a null listener leaves the cell without input and
	 * resize events.
	 */
	public void addChart(GraphContainerChart<?> chart, int cols, int rows)
	{
		DisplayCell cell = new DisplayCell(cols, rows);
		updLayoutOrder();
		displayCells.add(cell);
		cell.setChart(chart);
	}

	/**
	 * Focus and drag references are cleared first so no event is routed to a removed cell; each
	 * cell is only flagged disposed, and the layout order is emptied to stay in step with the
	 * list.
	 */
	public void removeAllCharts()
	{
		mouseDrggedCell = null;
		focusedCell = null;
		Iterator<DisplayCell> cells = displayCells.iterator();
		while(cells.hasNext())
		{
			cells.next().dispose();
			cells.remove();
		}
		layoutOrder = new int[0];
	}

	/**
	 * Full redraw that copies every chart back from the renderer's saved screens instead of asking
	 * charts to repaint, then adds headers, the gray overlay on cells without focus, and the
	 * legend.
	 */
	void updateFullScreen()
	{
		if(renderer.isVisibleInitialized())
		{
			renderer.setPaintArea(null);
			renderer.clearDrawingArea();

			for(DisplayCell cell : displayCells)
				renderer.restoreScreen(cell.chart);
			for(DisplayCell cell : displayCells)
			{
				cell.repaintHeader(renderer);
				cell.postRepaint();

				// No overlay when keyboard focus is off or on this cell; it is drawn when the
				// legend holds focus or another cell does.
				if(!allCellsDisabled && (focusedCell == null || focusedCell == cell)) continue;

				renderer.setPaintArea(cell.entireArea);
				renderer.setAlpha(120);
				renderer.setFillColor(Color.LIGHT_GRAY);
				// Coordinates are local to the cell's paint area set just above; alpha 120 makes
				// the gray translucent, and alpha is put back to 255 for later drawing.
				renderer.fillRectangle(0, cell.entireArea.height, cell.entireArea.width, cell.entireArea.height + 1);
				renderer.setAlpha(255);
			}

			legend.paintLegend();
			renderer.showScreenBuffer();
		}
	}

	/**
	 * Refreshes one cell's header, decoration and focus overlay without touching other cells.
	 * During a legend drag it also dims the cell more strongly and draws its anchors.
	 */
	void updateScreen(DisplayCell cell)
	{
		if(renderer.isVisibleInitialized())
		{
			cell.repaintHeader(renderer);
			cell.decorate(renderer);

			if(!allCellsDisabled && (focusedCell == null || focusedCell == cell))
			{
			}
			else
			{
				renderer.setPaintArea(cell.entireArea);
				renderer.setAlpha(120);
				renderer.setFillColor(Color.LIGHT_GRAY);
				renderer.fillRectangle(0, cell.entireArea.height, cell.entireArea.width, cell.entireArea.height + 1);
				renderer.setAlpha(255);
			}

			if(legendAnchorController.isLegendMove())
			{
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


	public void removeAllLegendItems()
	{
		legend.removeAllItems();
	}

	/**
	 * Each of these overloads wraps text and color in a LegendItemImpl; with a handler the handler
	 * owns the selection state, with a listener the item keeps it and reports changes.
	 */
	public LegendItem addLegendItem(String text, Color color, LegendSelectionListener listener)
	{
		return legend.appendItem(new LegendItemImpl(text, color, listener));
	}

	public LegendItem addLegendItem(String text, Color color, LegendSelectionHandler handler)
	{
		return legend.appendItem(new LegendItemImpl(text, color, handler));
	}

	public LegendItem addLegendItem(String text, Color color)
	{
		return legend.appendItem(new LegendItemImpl(text, color));
	}

	/**
	 * Items added here that are not LegendItemImpl are never performed by clicks or
	 * toggleFocusItemSelection, which both check the type.
	 */
	public void addLegendItem(LegendItem item)
	{
		legend.appendItem(item);
	}

	public void removeLegendItem(LegendItem item)
	{
		legend.removeItem(item);
	}

	public void enableLegend(boolean enable)
	{
		legend.setEnabled(enable);
	}

	public void enableLegendItemSelection(boolean enable)
	{
		legend.setItemSelectionEnabled(enable);
	}

	public void setPositionAnchor(LegendPositionAnchor anchor)
	{
		legend.setPositionAnchor(anchor);
	}

	public void adjustLegendPosition(double xRel, double yRel)
	{
		legend.setRelPosition(xRel, yRel);
	}

	public double getLegendRelXPosition()
	{
		return legend.getRelXPosition();
	}

	public double getLegendRelYPosition()
	{
		return legend.getRelYPosition();
	}

	public boolean isLegendPinnedOnAnchor()
	{
		return legend.isPinnedOnAnchor();
	}

	/**
	 * Finds, by reference, the first chart whose anchors include the legend's current anchor; -1
	 * when the legend is not pinned or no chart owns the anchor.
	 */
	public int getPinnedLegendChartIndex()
	{
		if(legend.isPinnedOnAnchor())
		{
			for(int i = 0; i < displayCells.size(); i++)
			{
				if(displayCells.get(i).chart.getLegendAnchors() != null)
				{
					for(LegendPositionAnchor a : displayCells.get(i).chart.getLegendAnchors())
					{
						if(a == legend.getPositionAnchor()) return i;
					}
				}
			}
		}

		return -1;
	}

	/**
	 * Returns the anchor's getId value, whereas pinLegendOnAnchor takes a position in the chart's
	 * anchor array.
	 */
	public int getPinnedLegendAnchorIndex()
	{
		if(legend.isPinnedOnAnchor())
		{
			return legend.getPositionAnchor().getId();
		}

		return -1;
	}

	/**
	 * Returns false without touching the legend for a chart index outside the list, a negative
	 * anchor index, a chart without anchors or an anchor index past the array end.
	 */
	public boolean pinLegendOnAnchor(int chartIdx, int anchorIdx)
	{
		if(chartIdx < 0 || chartIdx >= displayCells.size() || anchorIdx < 0) return false;

		LegendPositionAnchor[] anchors = displayCells.get(chartIdx).chart.getLegendAnchors();
		if(anchors == null || anchorIdx >= anchors.length) return false;

		legend.setPositionAnchor(anchors[anchorIdx]);
		return true;
	}

	public boolean isLegendEnabled()
	{
		return legend.isEnabled();
	}

	/**
	 * Rebuilds plain chart content: charts whose model data changed are repainted by their
	 * listener, others are copied back from the renderer's saved screen. postRepaint for each cell
	 * runs in a second pass, after all cells are restored.
	 */
	private void restoreAllCellScreens()
	{
		renderer.setPaintArea(null);
		renderer.clearDrawingArea();

		for(DisplayCell cell : displayCells)
			if(cell.actionListener.hasModelDataChanged())
				cell.repaint();
			else
				renderer.restoreScreen(cell.chart);

		for(DisplayCell cell : displayCells)
			cell.postRepaint();
	}

	private void paintChartsDetails()
	{
		for(DisplayCell cell : displayCells)
		{
			paintChartDetails(cell);
		}
	}

	/**
	 * Draws what sits on top of chart content: title header, chart decorator and the focus
	 * overlay. Callers run it after restoring or repainting the charts and before painting the
	 * legend.
	 */
	private void paintChartDetails(DisplayCell cell)
	{
		cell.repaintHeader(renderer);
		cell.decorate(renderer);

		if(!allCellsDisabled && (focusedCell == null || focusedCell == cell))
		{
		}
		else
		{
			renderer.setPaintArea(cell.entireArea);
			renderer.setAlpha(120);
			renderer.setFillColor(Color.LIGHT_GRAY);
			renderer.fillRectangle(0, cell.entireArea.height, cell.entireArea.width, cell.entireArea.height + 1);
			renderer.setAlpha(255);
		}
	}

	/**
	 * Receives drawing-area and mouse events from the renderer and dispatches them to cells,
	 * handling legend clicks and drags itself.
	 */
	private RendererActionListener rendererActionListener = new RendererActionListener()
	{
		// resizedScreen is set by resizedDrawingArea and consumed by the next repaint.
		// legendMoveScreenSave tells whether the snapshot under legendScreenBufferKey is current
		// for the running legend drag.
		private boolean resizedScreen;
		private boolean legendMoveScreenSave;
		// Identity key under which the renderer stores the screen snapshot used while dragging the
		// legend.
		private Object legendScreenBufferKey = new Object();

		public void dispose()
		{
			for(DisplayCell cell : displayCells) cell.actionListener.dispose();
		}

		// Cells are initialized before the initializer runs, which happens at most once since it
		// is cleared afterwards.
		public void initializedDrawingArea(Renderer source)
		{
			for(DisplayCell cell : displayCells)
				cell.actionListener.initializedDrawingArea(source, cell);

			if(initializer != null)
			{
				initializer.run();
				initializer = null;
			}
		}

		// Recomputes the grid: cells are placed in list order into the first free slot, scanning
		// rows left to right, and each marks the slots its span covers. Example with 2 columns and
		// cells A(2x1), B(1x1), C(1x1): A takes both columns of row 0, B row 1 column 0, C row 1
		// column 1, giving 2 rows.
		public void resizedDrawingArea(Renderer source)
		{
			resizedScreen = true;
			screenArea.update(0, source.getScreenHeight(), source.getScreenWidth(), source.getScreenHeight());
			mainArea.update(
				BORDER_LEFT,
				renderer.getScreenHeight() - BORDER_TOP,
				renderer.getScreenWidth() - BORDER_LEFT - BORDER_RIGHT,
				renderer.getScreenHeight() - BORDER_TOP - BORDER_BOTTOM);

			if(!displayCells.isEmpty())
			{
				// Integer division; leftover pixels stay unused on the right. A 601 pixel mainArea
				// with 4 columns gives cells 150 wide and 1 spare pixel.
				int cellWidth = mainArea.width / columns;
				// occupancy grid used to place cells spanning several rows/columns
				boolean [][] cellMatrix = new boolean[50][columns];
				// Height of the grid in rows: the largest row plus span seen while placing.
				int rows = 1;

				Iterator<DisplayCell> i = displayCells.iterator();
				// The occupancy grid has 50 rows, so cells are only placed within those rows.
				for(int row = 0; row < cellMatrix.length && i.hasNext(); row++)
				{
					for(int col = 0; col < cellMatrix[row].length && i.hasNext(); col++)
					{
						if(!cellMatrix[row][col])
						{
							DisplayCell cell = i.next();

							try
							{
								for(int deltaRow = 0; deltaRow < cell.rows; deltaRow++)
									for(int deltaCol = 0; deltaCol < cell.colls; deltaCol++)
										cellMatrix[row+deltaRow][col+deltaCol] = true;
							}catch (IndexOutOfBoundsException exp)
							{
								// Raised when a span runs past the column count or the 50 row
								// limit, for example a 3 column cell in a 2 column container.
								throw new IllegalStateException("Invalid chart layout definition! Check the graph layout settings (columns and chart width)");
							}

							cell.rowPos = row;
							cell.colPos = col;
							rows = row + cell.rows > rows ? row + cell.rows : rows;
						}
					}
				}

				// With 2 rows and a 400 pixel high mainArea, each row is 200 high.
				int cellHeight = mainArea.height / rows;

				// Geometry is assigned in layoutOrder, so charts moved to the front by
				// putChartOnTopLayoutOrder get their resize event first.
				for(int idx = 0; idx < layoutOrder.length; idx++)
				{
					DisplayCell cell = displayCells.get(layoutOrder[idx]);

					int x = cell.colPos * cellWidth + mainArea.x;
					// Rows go downward from mainArea's top edge, so row 1 sits one cellHeight
					// lower than row 0.
					int y = mainArea.y - cell.rowPos * cellHeight;

					cell.entireArea.update(x, y, cellWidth * cell.colls, cellHeight * cell.rows);
					// The header only takes space when a title is set; graphArea is what remains
					// below it.
					cell.headerArea.update(cell.entireArea.x, cell.entireArea.y, cell.entireArea.width, cell.title != null ? cell.getHeaderHeight(renderer) : 0);
					cell.graphArea.update(cell.entireArea.x, cell.entireArea.y - cell.headerArea.height,
						cell.entireArea.width, cell.entireArea.height - cell.headerArea.height);

					// Cells without a container listener still get geometry but no event.
					if(cell.canDo()) cell.actionListener.resizedDrawingArea(source, cell);

				}
			}

			legend.updateLegendArea(mainArea);
		}

		// Without a prior resize it restores saved chart screens; after a resize it redraws every
		// chart from scratch, except on a screen 10 pixels or smaller in either direction, where
		// it falls back to restoring. The flag is cleared so the next plain repaint restores
		// again.
		public void repaintDrawingArea(Renderer source)
		{
			if(!resizedScreen)
			{
				restoreAllCellScreens();
				paintChartsDetails();
				legend.paintLegend();
				renderer.showScreenBuffer();
			}
			else
			{
				if(renderer.getScreenHeight() > 10 && renderer.getScreenWidth() > 10)
				{
					renderer.setPaintArea(screenArea);
					renderer.clearDrawingArea();
					for(DisplayCell cell : displayCells)
						cell.repaint();
					paintChartsDetails();
					for(DisplayCell cell : displayCells)
						cell.postRepaint();
					legend.paintLegend();
				}
				else
				{
					restoreAllCellScreens();
					paintChartsDetails();
					legend.paintLegend();
				}
				renderer.showScreenBuffer();
                resizedScreen = false;
			}
		}

		// Goes to the first cell, in list order, that accepts the point; canDo rejects cells while
		// keyboard focus sits elsewhere.
		public void mouseDoubleClicked(Renderer source, int x, int y)
		{
			for(DisplayCell cell : displayCells)
			{
				if(cell.canDo(x, y))
				{
					cell.actionListener.mouseDoubleClicked(source, x, y, cell);
					return;
				}
			}
		}

		// Pressing on the legend sets left action 10, which later move and release events check.
		// Pressing on an empty part of the legend starts a drag: the screen without overlay is
		// saved under legendScreenBufferKey before the gray overlay and anchors are drawn, so
		// later steps can restore it.
		public void mouseDownLeft(Renderer source, int x, int y)
		{
			mouseController.mouseDownLeft(x, y);
			mouseDrggedCell = null;

			if(legend.isHovered(x, y))
			{
				mouseController.setLeftAction(10);
				mouseController.setMouseDownLegendItem(legend.getFocusedItem());

				if(mouseController.getMouseDownLegendItem() == null)
				{
					legendAnchorController.setLegendMove();
					restoreAllCellScreens();
					paintChartsDetails();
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
			else
			{
				for(DisplayCell cell : displayCells)
				{
					if(cell.canDo(x, y))
					{
						mouseDrggedCell = cell;
						cell.actionListener.mouseDownLeft(source, x, y, cell);
						return;
					}
				}
			}
		}

		// Right presses never go to the legend; the cell hit becomes the target of the following
		// drag and release.
		public void mouseDownRight(Renderer source, int x, int y)
		{
			mouseController.mouseDownRight(x, y);
			mouseController.setRightAction(0);

			mouseDrggedCell = null;

			for(DisplayCell cell : displayCells)
			{
				if(cell.canDo(x, y))
				{
					mouseDrggedCell = cell;
					cell.actionListener.mouseDownRight(source, x, y, cell);
					return;
				}
			}
		}

		// Hovering over the legend is not forwarded to any cell.
		public void mouseHovered(Renderer source, int x, int y)
		{
			if(legend.isHovered(x, y)) return;

			for(DisplayCell cell : displayCells)
			{
				if(cell.canDo(x, y))
				{
					cell.actionListener.mouseHovered(source, x, y, cell);
					return;
				}
			}
		}

		// checkCursorState updates legend focus and cursor and returns false over the legend, so
		// the cell below gets no move event there.
		public void mouseMoved(Renderer source, int x, int y)
		{
			if(checkCursorState(x, y))
				for(DisplayCell cell : displayCells)
				{
					if(cell.canDo(x, y))
					{
						cell.actionListener.mouseMoved(source, x, y, cell);
						return;
					}
				}
		}

		// With left action 10, a drag on the legend background redraws the saved snapshot (taking
		// it on the first move), the anchor overlay and the legend at its new place. Other actions
		// forward the drag to the pressed cell.
		public void mouseMovedByLeftPressed(Renderer source, int x, int y)
		{
			switch(mouseController.getLeftAction())
			{
				case 10:
				{
					if(legend.getFocusedItem() == null)
					{
						if(legendMoveScreenSave)
						{
							renderer.restoreScreen(legendScreenBufferKey);
						}
						else
						{
							restoreAllCellScreens();
							paintChartsDetails();
							renderer.saveScreen(screenArea, legendScreenBufferKey);
							legendMoveScreenSave = true;
						}
						if(legendAnchorController.isLegendMove())
						{
							renderer.setPaintArea(null);
							renderer.setFillColor(Color.LIGHT_GRAY);
							renderer.setAlpha(210);
							renderer.fillRectangle(mainArea.x, mainArea.y, mainArea.width, mainArea.height);
							renderer.setAlpha(255);

							legendAnchorController.paintAnchors(renderer, displayCells, legend);
						}
						// The offset is measured from the press point and applied to the default
						// position, not added to the last step. Example: press at (100, 50),
						// cursor now at (130, 40): the legend moves by (30, -10) from its default
						// position.
						legend.restoreDefaultPosition();
						legend.moveLegend(x - mouseController.getDownLeftX(), y - mouseController.getDownLeftY(), mainArea);
						legend.paintLegend();
						renderer.showScreenBuffer();
					}
					break;
				}

				default:
					if(mouseDrggedCell != null) mouseDrggedCell.actionListener.mouseMovedByLeftPressed(source, x, y, mouseDrggedCell);
			}
		}

		public void mouseMovedByRightPressed(Renderer source, int x, int y)
		{
			if(mouseDrggedCell != null) mouseDrggedCell.actionListener.mouseMovedByRightPressed(source, x, y, mouseDrggedCell);
		}

		// Releasing a legend drag pins the legend to the hovered anchor or keeps the dropped place
		// as its new default, then restores the snapshot to remove the overlay. Releasing on an
		// item toggles it only when it is the item that was pressed, so pressing one item and
		// releasing on another does nothing.
		public void mouseUpLeft(Renderer source, int x, int y)
		{
			mouseController.mosuseUpLeft();
			// Reset so the next legend drag takes a fresh snapshot.
			legendMoveScreenSave = false;

			checkCursorState(x, y);
			switch(mouseController.getLeftAction())
			{
				case 10:
				{
					if(legendAnchorController.isLegendMove())
					{
						legendAnchorController.resetLegendMove();

						LegendPositionAnchor anchor = legendAnchorController.getHoveredAnchor();
						if(anchor != null)
							legend.setPositionAnchor(anchor);
						else
							legend.saveAsDefaultPosition();

						renderer.restoreScreen(legendScreenBufferKey);
						legend.paintLegend();
						renderer.showScreenBuffer();
					}
					else
					{
						LegendItem focusedItem = legend.getFocusedItem();
						LegendItemImpl hoveredItem = focusedItem instanceof LegendItemImpl ? (LegendItemImpl) focusedItem : null;
						if(hoveredItem != null && hoveredItem == mouseController.getMouseDownLegendItem()) hoveredItem.preform();
						mouseController.setMouseDownLegendItem(null);
					}
					break;
				}
				default:
					if(mouseDrggedCell != null) mouseDrggedCell.actionListener.mouseUpLeft(source, x, y, mouseDrggedCell);
			}
		}

		public void mouseUpRight(Renderer source, int x, int y)
		{
			mouseController.mosuseUpRight();
			checkCursorState(x, y);

			if(mouseDrggedCell != null) mouseDrggedCell.actionListener.mouseUpRight(source, x, y, mouseDrggedCell);
		}

		// Over the legend it shows a move cursor on the background or a select cursor on an item,
		// moves legend focus to the hovered item, repaints and returns false. Elsewhere it clears
		// any legend item focus, resets the cursor and returns true so callers forward the event
		// to cells.
		private boolean checkCursorState(int x, int y)
		{
			if(legend.isHovered(x, y))
			{
				LegendItem item = legend.getHoveredItem();
				if(item == null)
				{
					renderer.setCursor(Renderer.CursorType.CURSOR_MOVE);
					if(legend.getFocusedItem() != null)
					{
						legend.setFocusedItem(null);
						restoreAllCellScreens();
						paintChartsDetails();
						legend.paintLegend();
						renderer.showScreenBuffer();
					}
				}
				else
				{
					legend.setFocusedItem(item);
					renderer.setCursor(Renderer.CursorType.CURSOR_SELECT);
					restoreAllCellScreens();
					paintChartsDetails();
					legend.paintLegend();
					renderer.showScreenBuffer();
				}

				return false;
			}
			else if(legend.getFocusedItem() != null)
			{
				legend.setFocusedItem(null);
				restoreAllCellScreens();
				paintChartsDetails();
				legend.paintLegend();
				renderer.showScreenBuffer();
			}

			renderer.setCursor(null);
			return true;
		}


	};

	/**
	 * Legend entry whose selection is either held locally and reported to a listener, or delegated
	 * to a handler.
	 */
	private class LegendItemImpl implements LegendItem
	{
		String text;
		Color color;
		LegendSelectionListener listener;
		LegendSelectionHandler handler;
		boolean selection;

		public LegendItemImpl(String text, Color color)
		{
			this.text = text;
			this.color = color;
		}

		public LegendItemImpl(String text, Color color, LegendSelectionListener listener)
		{
			this(text, color);
			this.listener = listener;
		}

		public LegendItemImpl(String text, Color color, LegendSelectionHandler handler)
		{
			this(text, color);
			this.handler = handler;
		}

		/**
		 * With a handler the handler toggles and owns the state; otherwise the local flag flips
		 * and the listener is told. Either way the container refreshes without forcing, so a
		 * blocked refresh is skipped.
		 */
		public void preform()
		{
			if(handler != null)
				handler.toggleSelection(this);
			else
			{
				selection = !selection;
				if(listener != null) listener.selectionChanged(this);
			}

			refresh();
		}


		public String getItemText()
		{
			return text;
		}

		public Color getItemColor()
		{
			return color;
		}

		/**
		 * The handler takes precedence over the local flag, as in preform.
		 */
		public boolean isSelected()
		{
			if(handler != null)
				return handler.getSelection(this);
			return selection;
		}

		public void resetSelection()
		{
			if(handler != null)
				handler.resetSelection(this);
			else
			{
				selection = false;
				if(listener != null) listener.selectionChanged(this);
			}
		}
	}

	/**
	 * One grid slot holding a chart, its span, its assigned position and the three areas set on
	 * each resize.
	 */
	public class DisplayCell
	{
		/**
		 * Span in columns and rows, at least 1; colPos and rowPos are the top-left slot assigned
		 * during resize.
		 */
		int colls;
		int rows;
		int colPos;
		int rowPos;
		private String title = null;
		private TitleAlignment alignment = TitleAlignment.CENTER;
		private Rectangle headerArea = new Rectangle();
		private Rectangle graphArea = new Rectangle();
		private Rectangle entireArea = new Rectangle();
		/**
		 * Only flags the cell; removeAllCharts drops it from the list right after.
		 */
		private boolean dispose;

		GraphContainerChart<?> chart;
		ChartsContainerActionListener actionListener;
		private Font titleFont;

		public DisplayCell(int colls, int rows)
		{
			this.colls = colls < 1 ? 1 : colls;
			this.rows = rows < 1 ? 1 : rows;
		}

		private void decorate(Renderer r)
		{
			chart.notifyPaintDecorator(entireArea, r);
		}

		private void setChart(GraphContainerChart<?> chart)
		{
			this.chart = chart;
			actionListener = chart.provideContainerListener();
		}

		private boolean canDo()
		{
			return actionListener != null;
		}

		/**
		 * Accepts a point only when the cell has a listener, the legend does not hold keyboard
		 * focus, no other cell holds it and the point lies in the cell's area.
		 */
		private boolean canDo(int x, int y)
		{
			if(actionListener != null && !allCellsDisabled)
				if(focusedCell == null || focusedCell == this)
					if(entireArea.isIn(x, y))
						return true;
			return false;
		}

		public LegendPositionAnchor[] getLegendAnchors()
		{
			return chart.getLegendAnchors();
		}

		public Rectangle getHeaderArea()
		{
			return headerArea;
		}

		public Rectangle getGraphArea()
		{
			return graphArea;
		}

		public Rectangle getEntireArea()
		{
			return entireArea;
		}

		private void repaint()
		{
			if(actionListener != null) actionListener.repaintDrawingArea(renderer);
		}

		private void postRepaint()
		{
			if(actionListener != null) actionListener.postRestoredScreen(renderer);
		}

		/**
		 * The title font is the renderer's current font one size larger and bold, created on first
		 * call and kept. The renderer's font is swapped only for measuring and then restored.
		 */
		private int getHeaderHeight(Renderer r)
		{
			Font defFont = r.getFont();
			if(titleFont == null)
				titleFont = new Font(defFont.getName(), defFont.getSize() + 1, Font.Style.BOLD);
			r.setFont(titleFont);
			int result = r.getFontHeight();
			r.setFont(defFont);
			return result;
		}

		/**
		 * Uses the title font made by getHeaderHeight during layout. Positions are relative to the
		 * header: centered text starts at width/2 minus half its width, so a 60 pixel title in a
		 * 200 pixel header starts at 70. LEFT_MAX and RIGHT_MAX center the text on the left or
		 * right edge, half of it outside.
		 */
		private void repaintHeader(Renderer r)
		{
			if(title == null) return;

			r.setPaintArea(headerArea, mainArea);
			r.clearDrawingArea();
			r.setDefaultColors();

			Font defFont = r.getFont();

			r.setAntialiased();
			r.setForeground(Color.DARK_GRAY);
			r.setFont(titleFont);
			switch(alignment)
			{
				case CENTER:
					r.drawString(title, headerArea.width / 2 - r.getStringWidth(title) / 2, headerArea.height);
					break;
				case LEFT:
					r.drawString(title, 0, headerArea.height);
					break;
				case RIGHT:
					r.drawString(title, headerArea.width - r.getStringWidth(title), headerArea.height);
					break;
				case LEFT_MAX:
					r.drawString(title, -(r.getStringWidth(title) / 2), headerArea.height);
					break;
				case RIGHT_MAX:
					r.drawString(title, headerArea.width - r.getStringWidth(title) / 2, headerArea.height);
					break;
			}
			r.setFont(defFont);
			r.resetAntialiased();
		}

		public boolean isDisposed()
		{
			return dispose;
		}

		public void dispose()
		{
			dispose = true;
		}
	}

	/**
	 * True while keyboard focus sits on the legend rather than on a chart.
	 */
	public boolean isLegendFocused()
	{
		return allCellsDisabled;
	}
	/**
	 * Keyboard counterpart of dragging: shifts by pixels on one axis, stores the result as the
	 * default position and repaints.
	 */
	public void moveLegend(int pixels, boolean horizontal)
	{
		if(isLegendEnabled())
		{
			if(horizontal) legend.moveLegend(pixels, 0, mainArea);
			else legend.moveLegend(0, pixels, mainArea);
			legend.saveAsDefaultPosition();

			restoreAllCellScreens();
			paintChartsDetails();
			legend.paintLegend();
			renderer.showScreenBuffer();
		}
	}

	/**
	 * Keyboard focus state: allCellsDisabled means the legend has focus and every cell is dimmed;
	 * focusedCell is the chart with focus, null for none. tabDirectionNext records which way focus
	 * entered the legend, so another step that way returns false.
	 */
	private boolean allCellsDisabled;
	private DisplayCell focusedCell;
	private boolean tabDirectionNext = true;
	private AccessibilityStateListener ACC;
	private String accText;


	/**
	 * Clears chart and legend focus and resets every legend item's selection, then announces an
	 * empty state text.
	 */
	public void resetFocused()
	{
		focusedCell = null;
		allCellsDisabled = false;

		legend.setFocusedItem(null);
		for(LegendItem i : legend.getItems()) ((LegendItemImpl) i).resetSelection();

		notifyACC(ACC_NONE);
	}

	/**
	 * Order is chart 0 to the last chart, then the legend if enabled. Example with three charts
	 * and the legend on: none, 0, 1, 2, legend, then false. A single chart goes straight to the
	 * legend. Without a legend, stepping past the last chart clears focus and returns false. The
	 * finally block announces the state on every path, false included.
	 */
	public boolean focusNextChart()
	{
		try
		{
			if(displayCells.isEmpty()) return false;
			if(allCellsDisabled && tabDirectionNext) return false;

			if(focusedCell == null)
			{
				if(displayCells.size() == 1)
				{
					if(isLegendEnabled())
					{
						allCellsDisabled = true;
						tabDirectionNext = true;
						focusedCell = null;
						return true;
					}
					else
						return false;
				}
				else
				{
					allCellsDisabled = false;
					focusedCell = displayCells.get(0);
					return true;
				}
			}

			if(displayCells.indexOf(focusedCell) == displayCells.size() - 1)
			{
				focusedCell = null;
				tabDirectionNext = true;
				if(isLegendEnabled())
				{
					allCellsDisabled = true;
					return true;
				}
				else
				{
					allCellsDisabled = false;
					return false;
				}
			}

			allCellsDisabled = false;
			focusedCell = displayCells.get(displayCells.indexOf(focusedCell) + 1);
			return true;
		}
		finally
		{
			notifyACC(ACC_TAB);
		}
	}

	/**
	 * Mirror of focusNextChart: from no focus it starts at the last chart, from chart 0 it moves
	 * to the legend, and from a legend entered backwards it returns false.
	 */
	public boolean focusPreviousChart()
	{
		try
		{
			if(displayCells.isEmpty()) return false;
			if(allCellsDisabled && !tabDirectionNext) return false;

			if(focusedCell == null)
			{
				if(displayCells.size() == 1)
				{
					if(isLegendEnabled())
					{
						allCellsDisabled = true;
						tabDirectionNext = false;
						focusedCell = null;
						return true;
					}
					else
						return false;
				}
				else
				{
					allCellsDisabled = false;
					focusedCell = displayCells.get(displayCells.size() - 1);
					return true;
				}
			}

			if(displayCells.indexOf(focusedCell) == 0)
			{
				focusedCell = null;
				tabDirectionNext = false;
				if(isLegendEnabled())
				{
					allCellsDisabled = true;
					return true;
				}
				else
				{
					allCellsDisabled = false;
					return false;
				}
			}

			allCellsDisabled = false;
			focusedCell = displayCells.get(displayCells.indexOf(focusedCell) - 1);
			return true;
		}
		finally
		{
			notifyACC(ACC_TAB);
		}
	}

	/**
	 * Moves legend item focus and repaints so the highlight shows; the announcement reads the
	 * focused item's text.
	 */
	public void focusNextLegendItem()
	{
		if(isLegendEnabled())
		{
			legend.focusNextItem();
			restoreAllCellScreens();
			paintChartsDetails();
			legend.paintLegend();
			renderer.showScreenBuffer();

			notifyACC(ACC_LEGEND);
		}
	}

	public void focusPrevLegendItem()
	{
		if(isLegendEnabled())
		{
			legend.focusPrevItem();
			restoreAllCellScreens();
			paintChartsDetails();
			legend.paintLegend();
			renderer.showScreenBuffer();

			notifyACC(ACC_LEGEND);
		}
	}

	/**
	 * Acts like a click on the focused item, but only for items of this container's own
	 * LegendItemImpl type.
	 */
	public void toggleFocusItemSelection()
	{
		if(isLegendEnabled())
		{
			LegendItem focusedItem = legend.getFocusedItem();
			LegendItemImpl hoveredItem = focusedItem instanceof LegendItemImpl ? (LegendItemImpl) focusedItem : null;
			if(hoveredItem != null) hoveredItem.preform();
		}
	}

	/**
	 * Key steps go only to the chart holding keyboard focus; nothing happens while the legend or
	 * nothing has focus.
	 */
	public void keyNext()
	{
		if(focusedCell != null) focusedCell.chart.keyNext();
	}

	public void keyPrevious()
	{
		if(focusedCell != null) focusedCell.chart.keyPrevious();
	}

	/**
	 * Each chart present now gets a delegate bound to its cell; charts added later get none until
	 * this is called again.
	 */
	public void setAccessibilityStateListener(AccessibilityStateListener listener)
	{
		ACC = listener;
		for(DisplayCell cell : displayCells)
			cell.chart.setAccessibilityStateListener(new ACCDelegate(cell));
	}

	private class ACCDelegate implements AccessibilityStateListener
	{
		private DisplayCell cell;

		public ACCDelegate(DisplayCell cell)
		{
			this.cell = cell;
		}

		/**
		 * A chart's own state change is announced with that chart's state text.
		 */
		public void stateChanged(AccessibleControl control)
		{
			notifyACC(cell);
		}
	}

	public void removeAccessibilityStateListener()
	{
		ACC = null;
		for(DisplayCell cell : displayCells)
			cell.chart.removeAccessibilityStateListener();
	}

	private void notifyACC(DisplayCell cell)
	{
		if(ACC != null)
		{
			accText = cell.chart.getAccessibleStateText();
			ACC.stateChanged(this);
		}
	}

	private static final int ACC_NONE = 0;
	private static final int ACC_LEGEND = 2;
	private static final int ACC_TAB = 3;

	/**
	 * Builds the announcement for a focus step. ACC_NONE gives empty text. ACC_LEGEND expects a
	 * focused legend item. ACC_TAB names the focused chart, with its title when not blank, or the
	 * legend when it has focus.
	 */
	private void notifyACC(int accID)
	{
		if(ACC != null)
		{
			StringBuilder text = new StringBuilder();

			switch(accID)
			{
				case ACC_TAB:
					if(focusedCell != null)
					{
						text.append("Focused chart, ");
						if(focusedCell.title != null && focusedCell.title.trim().length() > 0)
						{
							text.append(focusedCell.title);
							text.append(", ");
						}
						text.append(focusedCell.chart.getAccessibleControlName());
						text.append(", ");
						text.append(focusedCell.chart.getAccessibleStateText());
					}
					else if(allCellsDisabled)
					{
						text.append("Legend focused, use the arrow buttons to move");
					}
					break;

				case ACC_LEGEND:
					text.append("Legend item focused, ");
					text.append(legend.getFocusedItem().getItemText());
					text.append(", press return to toggle the selection.");
			}

			accText = text.toString();
			ACC.stateChanged(this);
		}
	}

	/**
	 * Lists the chart count and each chart's name, then, when the legend is enabled, its item
	 * count and item texts.
	 */
	public String getAccessibleControlName()
	{
		StringBuilder text = new StringBuilder("Graph Charts Container ");
		text.append("containing ");
		text.append(displayCells.size());
		text.append(", charts, ");
		for(DisplayCell cell : displayCells)
		{
			text.append(", ");
			text.append(cell.chart.getAccessibleControlName());
		}
		if(isLegendEnabled())
		{
			text.append(", ");
			text.append("legend containing ");
			text.append(legend.getItems().length);
			text.append(", items ");
			for(LegendItem item : legend.getItems())
			{
				text.append(", ");
				text.append(item.getItemText());
			}
		}
		return text.toString();
	}

	/**
	 * Last text built by either notifyACC; null before any announcement.
	 */
	public String getAccessibleStateText()
	{
		return accText;
	}
}
