/*
 * Draws a chart with two panes: on the left a table of rows, each group's header row followed by
 * its data rows; on the right each row's range line, with time axes above and below and a
 * draggable sash between the panes. Renderer callbacks drive everything. A resize rebuilds the row
 * geometry in `contents` and lays out the column cells. A repaint draws the table and then the
 * graph. A left mouse press picks an action code in the mouse controller, and the drag and release
 * handlers act on that code. `selection` and `focusedCol` track the selected row and which of its
 * cells is focused. Row listeners are told of selection and focus changes, and graph range events
 * go out through the container.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisModel;
import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisRasterAdapter;
import com.sap.jvm.profiling.ui.graph.axes.RasterAnchorsList;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineDataSet.Range;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineDataSet.TimeStamp;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineTableDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineTableDataSet.TableGroup;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.mouse.RangeTableGraphMouseController;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer.CursorType;
import com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RangeLineTableChart implements RendererActionListener {

	private Renderer renderer;
	private RangeLineTableContainer container;
	private RangeLineTableCellRenderer cellRenderer;
	private Rectangle mainScreen = new Rectangle();
	private Rectangle minScreen = new Rectangle();
	private Rectangle axisScreenTop = new Rectangle();
	private Rectangle axisScreenBottom = new Rectangle();
	private Rectangle tableScreen = new Rectangle();
	private Rectangle graphScreen = new Rectangle();
	/**
	 * Maps each visible TableGroup (header row) and each RangeLineTableDataSet (data row) to its
	 * Line. Insertion order is each group followed by its items, so iterating it paints and
	 * hit-tests rows from top to bottom. It is rebuilt on every resize.
	 */
	private Map<Object, Line> contents = new LinkedHashMap<Object, Line>();
	/**
	 * Column separators, each 2 pixels wide, one for each column boundary that fits inside the
	 * table pane. They are rebuilt by layoutTable.
	 */
	private List<Rectangle> tableSashes = new ArrayList<Rectangle>();
	/**
	 * Strip 5 pixels wide between the table pane and the graph pane. Dragging it changes the table
	 * width.
	 */
	private Rectangle mainSash = new Rectangle();
	/**
	 * Index into tableSashes of the column separator being dragged (left action 101). The column
	 * with this index is the one that gets resized.
	 */
	private int sashIndex = 0;
	/**
	 * Selected data row, or null. The paint methods reset it to null when it no longer has a Line
	 * in contents.
	 */
	private RangeLineTableDataSet selection = null;
	/**
	 * Focused cell of the selected row: 0 to cols.length-1 is a table column, and cols.length
	 * means the row's graph cell.
	 */
	private int focusedCol = 0;
	private RangeTableGraphMouseController mouseController;
	private Color selectionColor;
	private Color selectionTextColor;
	private List<RangeLineSelectionListener<RangeLineTableDataSet>> selectionListeners =
		new ArrayList<RangeLineSelectionListener<RangeLineTableDataSet>>();
	private RangeLineTableRangeSelector rangeSelector;
	private RangeLineTableValueBar valueBar;
	private RangeLineAxisCaptionProvider axisCaptionProvider; 

	/**
	 * Registers this chart for renderer callbacks. The range selector and value bar are built on
	 * the cell renderer's axis model, so all three convert between pixels and axis values the same
	 * way.
	 */
	public RangeLineTableChart(Renderer renderer) {
		this.renderer = renderer;
		renderer.addRendererActionListener(this);
		container = new RangeLineTableContainer(renderer);
		cellRenderer = new RangeLineTableCellRenderer(renderer, container);
		rangeSelector = new RangeLineTableRangeSelector(renderer, cellRenderer.getAxisModel());
		valueBar = new RangeLineTableValueBar(renderer, cellRenderer.getAxisModel()); 
		mouseController = new RangeTableGraphMouseController();
		selectionColor = renderer.getDefaultSelectionColor();
		selectionTextColor = renderer.getDefaultSelectionTextColor();
	}
	
	public Renderer getRenderer() {
		return renderer;
	}

	/**
	 * Holds no resources of its own, so there is nothing to release.
	 */
	public void dispose() {
	}

	/**
	 * Packs the table columns first, so the first layout uses widths fitted to the content.
	 */
	public void initializedDrawingArea(Renderer source) {
		container.packTable();
		resizedDrawingArea(source);
	}

	/**
	 * Recomputes every pane rectangle and row Line for the current drawing size, lays out the
	 * table cells, and repaints.
	 */
	public void resizedDrawingArea(Renderer source) {
		mainScreen.update(0, source.getHeight(), source.getWidth()-1, source.getHeight()-1); 
		axisScreenTop.update(mainScreen.x, mainScreen.y, mainScreen.width, source.getFontHeight());
		// Clamps the table width so that at least getMinTableWidth() pixels stay beyond it. For
		// example, with a width of 800, a minimum of 100 and a table of 750, the table is cut to
		// 700.
		if (container.getTableWidth() > mainScreen.width - container.getMinTableWidth()) {
			container.setTableWidth(mainScreen.width - container.getMinTableWidth());
		}
		tableScreen.update(mainScreen.x, axisScreenTop.y_end,
				container.getTableWidth(), mainScreen.height - axisScreenTop.height);
		
		// The graph pane begins at the sash's right edge and runs to the right edge of the main
		// screen.
		mainSash.update(tableScreen.x_end, tableScreen.y, 5, tableScreen.height);
		graphScreen.update(mainSash.x_end, axisScreenTop.y,
				mainScreen.x_end - mainSash.x_end, mainScreen.height);
		// The axis model needs the graph pane's pixel width to map axis values to x positions.
		cellRenderer.updateAxisModelScreenWidth(graphScreen.width);
		
		contents.clear();
		int offset = tableScreen.y;
		
		// line height is at least 16
		final int lineHeight = renderer.getFontHeight() < 16 ? 16 : renderer.getFontHeight();
				
		for (TableGroup group : container.getGroups()) {
			// A group with neither a range line nor items gets no Line, so it is never painted,
			// hit-tested or selectable.
			if ((group.getRangeLine() == null || group.getRangeLine().isEmpty())
					&& container.getItems(group).isEmpty()) continue;
			// table group row
			Line header = new Line(container.getColumnCount(),
					new Rectangle(tableScreen.x, offset, mainScreen.width, lineHeight +4),
					true);
			// Each row is the line height plus 4 pixels tall, and the next row starts 2 pixels
			// before this row's y_end. Adjacent rows therefore share a 2-pixel separator band.
			offset = header.getLineArea().y_end -2; // bottom separator
			// The row's graph band takes its horizontal extent from the graph pane and its
			// vertical extent from the row.
			header.updateGraphArea(graphScreen);
			contents.put(group, header);
			// table group range lines
			for (RangeLineTableDataSet data : container.getItems(group)) {
					final Line line = new Line(container.getColumnCount(),
							new Rectangle(tableScreen.x, offset, mainScreen.width, lineHeight +4),
							false);
					offset = line.getLineArea().y_end -2; // bottom separator
					line.updateGraphArea(graphScreen);
					this.contents.put(data, line);
			}
		}
		
		// Reduces the table, graph and sash heights by the final row offset, so each of them ends
		// where the last row ends.
		tableScreen.update(tableScreen.width, tableScreen.height - offset);
		graphScreen.update(graphScreen.width, graphScreen.height - offset);
		mainSash.update(mainSash.width, mainSash.height - offset);
		axisScreenBottom.update(mainScreen.x, tableScreen.y_end, mainScreen.width, lineHeight);		
		// minScreen covers the span from the top axis to the bottom axis and is exposed through
		// getMinScreen.
		minScreen.update(axisScreenTop.x, axisScreenTop.y, axisScreenTop.width, axisScreenTop.y - axisScreenBottom.y_end);
		
		// Must run after contents is rebuilt, because it fills the cols array of every new Line.
		layoutTable();
	
		repaintDrawingArea(source);	
	}
	
	public void repaintDrawingArea(Renderer source) {
		// Resets the paint area and clears the whole surface before drawing. An empty container
		// shows only the cleared buffer.
		renderer.setPaintArea(null);
		renderer.clearDrawingArea();
		if (container.isEmpty()) {
			renderer.showScreenBuffer();
			return;
		}
		
		// The selection highlight is filled first so that table text and cells are drawn over it.
		// Without focus, it is drawn at alpha 30 as a faint tint.
		Line selectedLine = null;
		if (selection != null) {
			selectedLine = contents.get(selection);
			if (selectedLine == null) {
				selection = null;
			} else {
				// paint first selection
				renderer.setFillColor(selectionColor);
				if (renderer.isFocused()) {
					renderer.fillRectangle(selectedLine.getLineArea().x, selectedLine.getLineArea().y, 
							tableScreen.width, selectedLine.getLineArea().height);
				} else {
					renderer.setAlpha(30);
					renderer.fillRectangle(selectedLine.getLineArea().x, selectedLine.getLineArea().y, 
							tableScreen.width, selectedLine.getLineArea().height);
					renderer.setAlpha(255);
				}
				renderer.setDefaultColors();
			}
		}

		// TABLE
		repaintTableArea(false);
		
		// GRAPH
		repaintGraphArea(false);

		renderer.showScreenBuffer();
	}
	
	/**
	 * When standalone is true, clears the graph and axis areas itself and shows the buffer at the
	 * end. Otherwise the caller has already cleared the surface and shows the buffer.
	 */
	private void repaintGraphArea(final boolean standalon) {
		if (standalon) {
			renderer.setDefaultColors();
			renderer.fillRectangle(graphScreen.x, graphScreen.y, 
					graphScreen.width, graphScreen.height);
			renderer.fillRectangle(axisScreenTop.x, axisScreenTop.y, 
					axisScreenTop.width, axisScreenTop.height);
			renderer.fillRectangle(axisScreenBottom.x, axisScreenBottom.y, 
					axisScreenBottom.width, axisScreenBottom.height);
			if (selection != null) {
				final Line line = contents.get(selection);
				if (line == null) {
					selection = null;
				} 
			}
		}
		
		// Range lines are drawn only when the axis model has a positive range. Otherwise a shaded
		// box is drawn in place of the graph.
		if (cellRenderer.getAxisModel().getRange() > 0) {
			for (Map.Entry<Object, Line> entry : contents.entrySet()) {
				if (entry.getValue().isHeader) {
					renderer.setForeground(Color.LIGHT_GRAY);
					renderer.setFillColor(Color.LIGHT_GRAY);
					// Header rows get a light gray band across the graph pane, painted before the
					// lines so the lines appear on top.
					renderer.fillRectangle(entry.getValue().getGraphArea().x, entry.getValue().getLineArea().y, 
							graphScreen.width, entry.getValue().getLineArea().height);
					renderer.setDefaultColors();
				}
			}
			cellRenderer.paintAxis(axisScreenTop, axisScreenBottom, graphScreen);
			// The cache of visible time stamps is cleared before the lines are painted again.
			cellRenderer.clearVisibleTSCache();
			Line lastLine = null;
			for (Map.Entry<Object, Line> entry : contents.entrySet()) {
				if (entry.getValue().isHeader()) {
					final RangeLineDataSet data = ((TableGroup) entry.getKey()).getRangeLine();
					if (data != null) {
						cellRenderer.paintLine(entry.getValue().graphArea, data, true, false);
					}
				} else {
					// A row's graph cell shows focus only when that row is selected, the renderer
					// has focus and focusedCol points past the last table column.
					final boolean focused = renderer.isFocused() && entry.getKey() == selection 
							&& focusedCol == entry.getValue().cols.length;
					cellRenderer.paintLine(entry.getValue().graphArea, (RangeLineDataSet) entry.getKey(), 
							false, focused);
				}
				renderer.setForeground(entry.getValue().isHeader() ? Color.GRAY : Color.LIGHT_GRAY);
				// A data row's bottom separator is drawn when the next entry is processed. A
				// header row's bottom is drawn right away in gray.
				if (lastLine != null && !lastLine.isHeader()) {
					renderer.drawLine(lastLine.getGraphArea().x, lastLine.getLineArea().y_end,
						lastLine.getGraphArea().x_end, lastLine.getLineArea().y_end);
				}
				if (entry.getValue().isHeader()) {
					renderer.drawLine(entry.getValue().getGraphArea().x, entry.getValue().getLineArea().y_end, 
							entry.getValue().getGraphArea().x_end, entry.getValue().getLineArea().y_end);				
				}
				lastLine = entry.getValue();
			}
		} else { // a hint that no graph can be rendered in this case
			final Rectangle rec = new Rectangle(graphScreen.x,
			graphScreen.y -axisScreenTop.height, graphScreen.width -1, graphScreen.height
			-axisScreenTop.height -1 /*baseline*/);
			rec.drawAndFill(renderer, Color.DARK_GRAY, new Color(0xff, 0xf4, 0xf4));
		}
		
		// Saves the frame without overlays, so the range selection and the value bar can later be
		// redrawn through restoreScreen without repainting every line. The value bar is drawn only
		// when drawSelection draws no selection.
		renderer.saveScreen();
		if (!rangeSelector.drawSelection(graphScreen, axisScreenTop.height + 1) &&
				valueBar.isEnabled()) {
			valueBar.drawValueBar(graphScreen);
		}
		if (standalon) {
			renderer.showScreenBuffer();
		}
	}
	
	/**
	 * Places columns left to right from the table's x. Each column that fits gets a 2-pixel sash
	 * at its right edge and a cell in every Line. For example, with widths of 100 and 150 starting
	 * at x 0, column 0's cell is 0 to 100 and the next column starts at that sash's x_end.
	 */
	private void layoutTable() {
		tableSashes.clear();
		int offset = tableScreen.x;

		boolean allIn = true;
		for (int i = 0; i < container.getColumnCount() - 1; ++i) {
			int width = container.getColumnWidth(i);
			Rectangle sash = new Rectangle(offset + width, tableScreen.y, 2, tableScreen.height);
			if (tableScreen.isInXRange(sash)) {
				offset = sash.x_end;
				tableSashes.add(sash);
				for (Line line : contents.values()) {
					line.cols[i] = new Rectangle(sash.x - width, line.getLineArea().y, width, line.getLineArea().height);
				}
			} else {
				for (Line line : contents.values()) {
					line.cols[i] = new Rectangle(sash.x - width, line.getLineArea().y,
								width - (sash.x - mainSash.x), line.getLineArea().height);
				}
				allIn = false;
				break;
			}
		}
		
		// The last column gets no sash and stretches to the main sash, but only when every earlier
		// column fit.
		if (allIn) {
			for (Line line : contents.values()) {
				line.cols[container.getColumnCount() - 1] = 
					new Rectangle(offset, line.getLineArea().y, mainSash.x - offset, line.getLineArea().height);
			}
		}
	}
	
	/**
	 * Draws the header rows, the data rows, the column separators and the borders. When standalone
	 * is true, it first fills the background and the selection highlight, and it shows the buffer
	 * at the end.
	 */
	private void repaintTableArea(boolean standalone) {
		if (standalone) {
			// fill background graphics
			renderer.setDefaultColors();
			renderer.fillRectangle(tableScreen.x, tableScreen.y, tableScreen.width, tableScreen.height);
			if (selection != null) {
				final Line line = contents.get(selection);
				if (line == null) {
					selection = null;
				} else {
					renderer.setFillColor(renderer.getDefaultSelectionColor());
					if (renderer.isFocused()) {
						renderer.fillRectangle(line.getLineArea().x, line.getLineArea().y, 
								tableScreen.width, line.getLineArea().height);
					} else {
						renderer.setAlpha(30);
						renderer.fillRectangle(line.getLineArea().x, line.getLineArea().y, 
								tableScreen.width, line.getLineArea().height);
						renderer.setAlpha(255);
					}
					renderer.setDefaultColors();
				}
			}
		}
		for (Map.Entry<Object, Line> entry : contents.entrySet()) {
			Line line = entry.getValue();
			if (line.isHeader()) {
				// Header rows get a half-transparent gradient between the header background
				// colors, with a thin rectangle drawn along their bottom.
				renderer.setAlpha(150);
				renderer.setForeground(renderer.getDefaultHeaderBackground());
				renderer.setFillColor(renderer.getDefaultInactiveHeaderBackground());
				renderer.fillGradientRectangle(line.getLineArea().x, line.getLineArea().y, 
						tableScreen.width, line.getLineArea().height, true);
				renderer.setAlpha(255);
				renderer.setDefaultColors();

				renderer.drawRectangle(line.getLineArea().x, line.getLineArea().y_end + 2,
						tableScreen.width, 2);
				
				for (int i = 0; i < line.cols.length; ++i) {
					// Null cells are columns that layoutTable cut off, so they are skipped.
					if (line.cols[i] != null) {
						cellRenderer.renderTableHeaderCell(i, line.cols[i],
								(TableGroup) entry.getKey());
					}
				}
			} else {
				renderer.setDefaultColors();
				renderer.drawLine(line.getLineArea().x, line.getLineArea().y_end,
						line.getLineArea().x + tableScreen.width, line.getLineArea().y_end);
				
				final Color defaultTextColor = renderer.getForeground();
				final RangeLineTableDataSet data = (RangeLineTableDataSet) entry.getKey();
				for (int i = 0; i < line.cols.length; ++i) {
					if (line.cols[i] != null) {
						// The selection text color is used only for the selected row while the
						// renderer has focus. The per-cell focus flag is set only on the focused
						// column of that row.
						cellRenderer.renderTableCell(i, line.cols[i], data,
								data == selection && renderer.isFocused() ? selectionTextColor : defaultTextColor,
										renderer.isFocused() && focusedCol == i && data == selection);
					}
				}
				renderer.setDefaultColors();
			}
		}
		
		// table column separators.
		for (Rectangle sash : tableSashes) {
			renderer.drawLine(sash.x, sash.y, sash.x, sash.y_end +2);
		}
		
		// draw sash between table and graph, and the table border
		renderer.setDefaultColors();
		renderer.fillRectangle(mainSash.x, mainSash.y, 2, mainSash.height -1);
		renderer.setForeground(renderer.getDefaultForeground());
		renderer.drawRectangle(mainSash.x, mainSash.y, 2, mainSash.height -1);
		renderer.drawRectangle(tableScreen.x, tableScreen.y, tableScreen.width, tableScreen.height -1);
		
		if (standalone) {
			renderer.showScreenBuffer();
		}
	}

	/**
	 * In the table, double-clicking a header cell packs that column, and double-clicking a data
	 * row notifies the row listeners. In the graph, double-clicking a row notifies the listeners
	 * unless a range selection is active.
	 */
	public void mouseDoubleClicked(Renderer source, int x, int y) {
		if (tableScreen.isIn(x, y)) {
			for (TableGroup group : container.getGroups()) {
				Line headerLine = contents.get(group);
				if (headerLine != null && headerLine.getLineArea().isIn(x, y)) {
					for (int i = 0; i < headerLine.cols.length; ++i) {
						if (headerLine.cols[i] != null && headerLine.cols[i].isIn(x, y)) {
							// Packing the last column triggers a full refresh. Packing any other
							// column only lays out and repaints the table.
							if (i == headerLine.cols.length - 1) {
								container.packColumn(i, true);
								refresh();
							} else {
								container.packColumn(i, false);
								refreshTable();
							}
							return;
						}
					}	
				}
				for (RangeLineTableDataSet data : container.getItems(group)) {
					final Line line = contents.get(data);
					if (line != null && (line.lineArea.isIn(x, y) || line.graphArea.isIn(x, y))) {
						notifyLineDoubleClickSelection(data);
						return;
					}
				}
			}
		}
		if (graphScreen.isIn(x, y)) {
			for (TableGroup group : container.getGroups()) {
				// While a range selection exists, graph double-clicks are ignored, so they do not
				// act as row activation.
				if (rangeSelector.isEnabled() && rangeSelector.isSelected()) continue;
				for (RangeLineTableDataSet data : container.getItems(group)) {
					final Line line = contents.get(data);
					if (line != null && line.graphArea.isIn(x, y)) {
						notifyLineDoubleClickSelection(data);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Sends the double-click, or default action, for a row to each row selection listener.
	 */
	private void notifyLineDoubleClickSelection(RangeLineTableDataSet data) {
		for (RangeLineSelectionListener<RangeLineTableDataSet> l : selectionListeners) {
			l.lineDoubleClickSelection(data);
		}
	}

	/**
	 * Records the press and chooses the left action that the drag and release handlers act on. The
	 * codes are 100 for the main sash, 101 for a column sash, 102 for a row click, 5 and 6 for
	 * dragging the min or max border of the range, 7 for a click inside the range and 3 for
	 * starting a new range. Column sashes are checked before rows, so a press on a separator
	 * resizes instead of selecting.
	 */
	public void mouseDownLeft(Renderer source, int x, int y) {
		mouseController.mouseDownLeft(x, y);
		if (mainSash.isIn(x, y)) {
			// sash between table and graph
			mouseController.setLeftAction(100);
		} else if (tableScreen.isIn(x, y)) {
			for (int i = 0; i < tableSashes.size(); ++i) {
				if (tableSashes.get(i).isIn(x, y)) {
					// table column sash
					mouseController.setLeftAction(101);
					this.sashIndex = i;
					return;
				}
			}
			for (Map.Entry<Object, Line> entry : contents.entrySet()) {
				if (!entry.getValue().isHeader() && entry.getValue().getLineArea().isInYRange(y)) {
					final RangeLineTableDataSet newSelection = (RangeLineTableDataSet) entry.getKey();
					final int newFocusedCell = entry.getValue().getColIndex(x);

					// setSelection does nothing for the row that is already selected, so a new
					// cell within that row is repainted and reported here instead. For a different
					// row, focusedCol is set first so that setSelection reports the new column.
					if (newSelection == selection && newFocusedCell != focusedCol) {
						focusedCol = newFocusedCell;
						repaintDrawingArea(renderer);
						for (RangeLineSelectionListener<RangeLineTableDataSet> l : selectionListeners) {
							l.cellSelected(selection, focusedCol); 
						}
					} else {
						focusedCol = newFocusedCell;
					}
					setSelection(newSelection);
		        	mouseController.setLeftAction(102);
		        	return;
		        }
		     }
		} else if (graphScreen.isIn(x, y)) {
			final int x_trans = graphScreen.getXinRec(x);
			// When the min border is grabbed, max becomes the fixed start, so the drag moves min.
			// Action 6 does the opposite.
			if (rangeSelector.isMinBorderHovered(x_trans)) {
				rangeSelector.setMaxAsStart();
				mouseController.setLeftAction(5);
				return;
			}
			if (rangeSelector.isMaxBorderHovered(x_trans)) {
				rangeSelector.setMinAsStart();
				mouseController.setLeftAction(6);
				return;
			}
			if (rangeSelector.isHovered(x_trans)) {
  	          	mouseController.setLeftAction(7);
				return;
			}
			if (rangeSelector.isEnabled()) {
				rangeSelector.startSelection(x_trans);
		        mouseController.setLeftAction(3);
		        return;
			}
		}
	}

	public void mouseDownRight(Renderer source, int x, int y) {
		mouseController.mouseDownRight(x, y);
	}

	/**
	 * Finishes the action chosen on press. Actions 100, 101 and 102 need no work on release.
	 */
	public void mouseUpLeft(Renderer source, int x, int y) {
		switch (mouseController.getLeftAction()) {
		case 3:
			// A press that started a range (3) and was not dragged is a plain click: it clears any
			// existing range and notifies the reset. Otherwise it falls through to case 0 and
			// selects the row under the pointer.
			if (rangeSelector.isSelected()) {
				rangeSelector.resetSelection();
				container.notifySelectionReset();
				renderer.restoreScreen();
				valueBar.drawValueBar(graphScreen);
				renderer.showScreenBuffer();
				break;
			} else if (rangeSelector.isSelected()) {
				break;
			}
		case 0:
			if (graphScreen.isIn(x, y)) {
				for (Map.Entry<Object, Line> entry : contents.entrySet()) {
					if (!entry.getValue().isHeader() && entry.getValue().getGraphArea().isInYRange(y)) {
						final RangeLineTableDataSet newSelection = (RangeLineTableDataSet) entry.getKey();
						// A click in the graph focuses the row's graph cell, which is one past the
						// last table column.
						final int newFocusedCell = entry.getValue().cols.length;

						if (newSelection == selection && newFocusedCell != focusedCol) {
							focusedCol = newFocusedCell;
							repaintDrawingArea(renderer);
							for (RangeLineSelectionListener<RangeLineTableDataSet> l : selectionListeners) {
								l.rangeLineSelected(newSelection); 
							}
						} else {
							focusedCol = newFocusedCell;
						}
						setSelection((RangeLineTableDataSet) entry.getKey());
					}
				}
			}
		break;
		// After a border drag, the cursor stays as the resize cursor, and handling falls through
		// to the end of the drag.
		case 6:
		case 5:
			renderer.setCursor(CursorType.CURSOR_RESIZE);
		case 4:
			// The range is snapped to the raster. The overlay is redrawn only when snapping
			// changed it, and a range that snaps to nothing counts as a reset.
			if (rangeSelector.adaptSelectionToRaster()) {
				renderer.restoreScreen();
				renderer.setPaintArea(graphScreen);
				if (rangeSelector.isSelected()) {
					rangeSelector.drawSelection(graphScreen, axisScreenTop.height + 1);
				} 
				else {
					container.notifySelectionReset();
	 		        valueBar.drawValueBar(graphScreen);
				}
	 		    renderer.showScreenBuffer();
			}
			if (rangeSelector.isSelected()) {
				// the selection listener is only notified after the
				// selection was adapted to the raster
				container.notifySelected(rangeSelector.getMin(), rangeSelector.getMax()); 
			}
			break;
		case 7:
		{
			container.notifySelectionClickedOn();
			rangeSelector.resetSelection();
			container.notifySelectionReset();
			repaintGraphArea(true);
		}
		break;
		}
	}

	public void mouseUpRight(Renderer source, int x, int y) {
	}

	public void mouseHovered(Renderer source, int x, int y) {
		cellRenderer.provideToolTip(source, x, y);
	}

	public void mouseMoved(Renderer source, int x, int y) {
		// The cursor is reset on every move, and the resize cursor is set again only over a sash
		// or a range border.
		renderer.setCursor(null);
		if (mainSash.isIn(x, y)) {
			renderer.setCursor(CursorType.CURSOR_RESIZE);
		} else if (tableScreen.isIn(x, y)) {
			for (Rectangle sash : tableSashes) {
				if (sash.isIn(x, y)) {
					renderer.setCursor(CursorType.CURSOR_RESIZE);
					return;
				}
			}
		} else if (graphScreen.isIn(x, y)) {
			final int x_trans = graphScreen.getXinRec(x);
			if (rangeSelector.isMinBorderHovered(x_trans) || 
					rangeSelector.isMaxBorderHovered(x_trans)) {
				renderer.setCursor(CursorType.CURSOR_RESIZE);
			} 
		}
	}
	
	public void mouseMovedByRightPressed(Renderer source, int x, int y) {
	}

	public void mouseMovedByLeftPressed(Renderer source, int x, int y) {
		switch (mouseController.getLeftAction()) {
		case 3:
		case 4:
		case 5:
		case 6:
			// A change in the range switches the action to 4, so the release is handled as the end
			// of a drag rather than a click. Listeners get the range on every changed drag step,
			// and the snapped final range only on release.
			if (!container.isEmpty() && rangeSelector.select(graphScreen.getXinRec(x))) { 
				mouseController.setLeftAction(4);
				renderer.restoreScreen();
				renderer.setPaintArea(graphScreen);
				rangeSelector.drawSelection(graphScreen, axisScreenTop.height + 1);
				container.notifyselectionChanged(rangeSelector.getMin(),
						rangeSelector.getMax());
				renderer.showScreenBuffer();
			} 
		break;
		case 100:
            // Table width follows the pointer. refresh re-applies the clamp from
            // resizedDrawingArea.
            container.setTableWidth(x - tableScreen.x);
            refresh();
		break;
		case 101:
            // The dragged column's left edge is the table's left edge for the first sash, or
            // otherwise the preceding sash's x_end. The new width is the distance from that edge
            // to the pointer.
            int offset;
            if (sashIndex == 0) {
                offset = tableScreen.x;
            } else {
                offset = tableSashes.get(sashIndex -1).x_end;
            }
            container.setColumnWidth(sashIndex, x -offset);
            refreshTable();
		break;
		}
	}
	
    /**
     * Does nothing until the renderer reports it is visible and initialized. It rebuilds the full
     * layout, packs the axis and repaints.
     */
    public void refresh() {
    	if (renderer.isVisibleInitialized()) {
    		resizedDrawingArea(renderer);
    		cellRenderer.packAxis();
    		repaintDrawingArea(renderer);
    	}
    }

    /**
     * Lays out and repaints only the table pane. The graph pane and the row geometry are
     * unchanged.
     */
    public void refreshTable() {
    	if (renderer.isVisibleInitialized()) {
    		layoutTable();
    		repaintTableArea(true);
    	}
    }

    public Set<TableGroup> getGroups() {
    	return container.getGroups();
    }
    
	public List<RangeLineTableDataSet> getItems(TableGroup group) {
		return container.getItems(group);
	}
	
	public RangeLineTableDataSet getSelection() {
		return selection;
	}

	/**
	 * Returns false and changes nothing when the row has no Line in contents or is already
	 * selected. Otherwise it repaints, then tells each listener lineSelected followed by either
	 * rangeLineSelected (graph cell focused) or cellSelected.
	 */
	public boolean setSelection(RangeLineTableDataSet selection) {
		if (contents.containsKey(selection) && this.selection != selection) {
			this.selection = selection;
			repaintDrawingArea(renderer);
			for (RangeLineSelectionListener<RangeLineTableDataSet> l : selectionListeners) {
				l.lineSelected(selection);
				final int colSize = contents.get(selection).cols.length;
				if (focusedCol == colSize) {
					l.rangeLineSelected(selection);
				} else {
					l.cellSelected(selection, focusedCol);
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Moves up within the group. From a group's first row, it walks the groups in reverse to the
	 * nearest earlier group with items and selects that group's last row. For example, with groups
	 * A, B and C, where B is empty, leaving C's first row selects A's last row. With no selection,
	 * it selects the first row.
	 */
	public void selectPrevious() {
		if (selection != null) {
			final List<RangeLineTableDataSet> list = container.getItems(selection.getGroup());
			final int idx = list.indexOf(selection);
			if (idx != 0) {
				this.setSelection(list.get(idx -1));
				return;
			} 
			final Set<TableGroup> groups = container.getGroups();
			final TableGroup[] reversedGroups = new TableGroup[groups.size()];
			int revIdx = groups.size() -1;
			for (TableGroup group : groups) {
				reversedGroups[revIdx--] = group;
			}
			boolean look = false;
			for (TableGroup group : reversedGroups) {
				if (look) {
					final List<RangeLineTableDataSet> sets = container.getItems(group);
					if (!sets.isEmpty()) {
						setSelection(sets.get(sets.size() -1));
						return;
					}
				} else if (group == selection.getGroup()) {
					look = true;
				}
			}
		} else {
			selectFirst();	
		}
	}
	
	/**
	 * Moves down within the group. From a group's last row, it selects the first row of the next
	 * group that has items. It stays put at the very last row, and it selects the first row when
	 * nothing is selected.
	 */
	public void selectNext() {
		if (selection != null) {
			final List<RangeLineTableDataSet> list = container.getItems(selection.getGroup());
			final int idx = list.indexOf(selection);
			if (idx != list.size() - 1) {
				this.setSelection(list.get(idx +1));
				return;
			}
			final Iterator<TableGroup> i = container.getGroups().iterator();
			while (i.hasNext()) {
				if (i.next() == selection.getGroup()) {
					while (i.hasNext()) {
						final List<RangeLineTableDataSet> sets = container.getItems(i.next());
						if (!sets.isEmpty()) {
							setSelection(sets.get(0));
							return;
						}
					}
				}
			}
		} else {
			selectFirst();	
		}
	}
	
	/**
	 * Advances the focus through the table columns and then one step further, onto the graph cell.
	 * With 3 columns, the focus goes 0→1→2 and reports cellSelected, then 2→3 and reports
	 * rangeLineSelected. At 3 it stops.
	 */
	public void setNextCellFocused() {
		if (contents.containsKey(selection)) {
			final Line line = contents.get(selection);
			if (focusedCol +1 < line.cols.length) {
				focusedCol++;
				repaintDrawingArea(renderer);
				for (RangeLineSelectionListener<RangeLineTableDataSet> l : selectionListeners) {
					l.cellSelected(selection, focusedCol);
				} 
			} else if (focusedCol < line.cols.length) {
				focusedCol++;
				repaintDrawingArea(renderer);
				for (RangeLineSelectionListener<RangeLineTableDataSet> l : selectionListeners) {
					l.rangeLineSelected(selection);
				} 
			}
		}
	}
	
	/**
	 * Moves the focus left down to column 0, so leaving the graph cell (cols.length) reports the
	 * last table column.
	 */
	public void setPreviousCellFocused() {
		if (contents.containsKey(selection)) {
			if (focusedCol -1 >= 0) {
				focusedCol--;
				repaintDrawingArea(renderer);
				for (RangeLineSelectionListener<RangeLineTableDataSet> l : selectionListeners) {
					l.cellSelected(selection, focusedCol);
				} 
			}
		}
	}
	
	/**
	 * Selects the first item of the first group, in group order, that has any items.
	 */
	private void selectFirst() {
		for (TableGroup group : container.getGroups()) {
			final Iterator<RangeLineTableDataSet> iterator = 
				container.getItems(group).iterator();
			if (iterator.hasNext()) {
				final RangeLineTableDataSet line = iterator.next();
				setSelection(line);
				return;
			}	    	
		}
	}

	public void addRangeLineSelectionListener(RangeLineSelectionListener<RangeLineTableDataSet> listener) {
		this.selectionListeners.add(listener);
	}
	
	public void removeRangeLineSelectionListener(RangeLineSelectionListener<RangeLineTableDataSet> listener) {
		this.selectionListeners.remove(listener);
	}

	public void performDefaultActionSelection() {
		if (this.getSelection() != null) {
			notifyLineDoubleClickSelection(this.getSelection());
		}
	}

	public Rectangle getMinScreen() {
		return minScreen;
	}

	/**
	 * When animated, it packs to learn the target width, puts the old width back, and grows the
	 * table in 10 steps 20 ms apart on a background thread. Each step is posted to the renderer
	 * through asyncExec. Integer division drops the remainder: widening by 95 pixels gives steps
	 * of 9, which end 5 pixels short. Only widening is animated.
	 */
	public void packTable(boolean animated) {
	    if (animated) {
	    	int tabWidth = container.getTableWidth();
	    	container.packTable();
	        int toBeExpandedSpace = container.getTableWidth() - tabWidth;
        
	        if (toBeExpandedSpace > 0) {
	            container.setTableWidth(tabWidth);
	            final int STEP_COUNT = 10;
	            final long DELAY = 20;
	            final int STEP = toBeExpandedSpace / STEP_COUNT;
	            final Thread animation = new Thread(new Runnable() {
	            	public void run() {
	            		for (int i = 0; i < STEP_COUNT; ++i) {
	            			renderer.asyncExec(new Runnable() {
	            				public void run() {
            	         			container.setTableWidth(container.getTableWidth() + STEP);
            	         			refresh();
	            				}
	            			});
	            			try {
	            				Thread.sleep(DELAY);
	            			} catch (InterruptedException e) {
	            			}
	            		}
	            	}
    	        });
    	        animation.start();
           }
    	} else {
    		container.packTable();
    		refresh();
    	}
	}
	
	public void maximizeGraph(boolean animated) {
	    if (animated) {
	        final int STEP_COUNT = 10;
	        final long DELAY = 20;

		    // The table shrinks toward getMinTableWidth in 10 equal steps. A table of 300 with a
		    // minimum of 100 shrinks by 20 per step.
		    final int STEP = (container.getTableWidth() - container.getMinTableWidth()) / STEP_COUNT;
	    	final Thread animation = new Thread(new Runnable() {
	            public void run() {
            		for (int i = 0; i < STEP_COUNT; ++i) {
    	        		renderer.asyncExec(new Runnable() {
    	        			public void run() {
        	         			container.setTableWidth(container.getTableWidth() - STEP);
        	         			refresh();
    	        			}
    	        		});
            			try {
            				Thread.sleep(DELAY);
            			} catch (InterruptedException e) {
            			}
            		}
	            }
	        });
	        animation.start();
	        
	    } else {
	        // Without animation, the table width is set straight to 0.
	        container.setTableWidth(0);
	        refresh();
	    }
	}

	public void appendRangeGroup(TableGroup group) {
		container.appendRangeGroup(group);
	}

	/**
	 * Widens the shared axis model to cover the new line and re-packs the axis. No repaint is done
	 * here.
	 */
	public void appendRangeLine(RangeLineTableDataSet data) {
		container.appendRangeLine(data);
		cellRenderer.updateAxisModel(data);
		cellRenderer.packAxis();
	}

	public void setAxisCaptionProvider(RangeLineAxisCaptionProvider provider) {
		cellRenderer.setAxisCaptionProvider(provider);
		axisCaptionProvider = provider;
	}

	public long getRasterSize() {
		return cellRenderer.getRasterSize();
	}

	public boolean isEmpty() {
		return container.isEmpty();
	}

	public void removeAll() {
		container.removeAll();
	}

	public void enableRangeSelection(boolean enable) {
		rangeSelector.enable(enable);
	}

	/**
	 * Redraws only when a range was actually cleared. With silent set, the reset is not reported
	 * to the graph selection listeners.
	 */
	public void resetRangeSelection(boolean silent) {
		if (rangeSelector.resetSelection()) {
			renderer.restoreScreen();
	        valueBar.drawValueBar(graphScreen);
	        renderer.showScreenBuffer();
	        if (!silent) {
	        	container.notifySelectionReset();
	        }
	     }
	}

	/**
	 * Applies a range set by program code. It redraws the range but sends no selection-changed
	 * notification.
	 */
	public void selectRange(long min, long max) {
		if (!container.isEmpty() && rangeSelector.select(min, max)) { 
			renderer.restoreScreen();
			renderer.setPaintArea(graphScreen);
			rangeSelector.drawSelection(graphScreen, axisScreenTop.height + 1);
	    	renderer.showScreenBuffer();
		}
	}
	
	/**
	 * Chooses which border selectFromValueBar moves: max when true, min when false. It flips when
	 * a moved border crosses the other one.
	 */
	boolean selDirectionRight = true;
	
	/**
	 * Turns a pixel step into an axis delta as range / width * pixels, with integer division
	 * first. A range of 10000 over 400 pixels and 3 pixels gives 75. A range narrower than the
	 * width in pixels gives 0. With no range yet, it starts one at the value bar's pixel, unless
	 * pixels is 0.
	 */
	public void selectFromValueBar(int pixels, boolean silent) {
		if (!container.isEmpty() && rangeSelector.isEnabled()) {
			RangeLineAxisModel axes_model = cellRenderer.getAxisModel();
			boolean selected = false;
			if (rangeSelector.isSelected()) {
				long delta = axes_model.getRange() / graphScreen.width * pixels;
				if (selDirectionRight) {
					long newMax = rangeSelector.getMax() + delta;
					if (newMax > rangeSelector.getMin()) {
						selected = rangeSelector.select(rangeSelector.getMin(), newMax);
					} else {
						selDirectionRight = false;
						// The moved max fell to or below min, so the two swap roles and min
						// becomes the moving border.
						selected = rangeSelector.select(newMax, rangeSelector.getMin());
					}
				} else {
					long newMin = rangeSelector.getMin() + delta;
					if (newMin < rangeSelector.getMax()) {
						selected = rangeSelector.select(newMin, rangeSelector.getMax());
					} else {
						selDirectionRight = true;
						selected = rangeSelector.select(rangeSelector.getMax(), newMin);
					}
				}
			} else {
				if (pixels == 0) return;
				selDirectionRight = pixels > 0;
				rangeSelector.startSelection(valueBar.getPixelPosition());
				selected = rangeSelector.select(valueBar.getPixelPosition() + pixels);
			}
			if (selected) {
				if (!silent) {
					container.notifyselectionChanged(rangeSelector.getMin(), 
							rangeSelector.getMax());
				}
				renderer.restoreScreen();
				renderer.setPaintArea(graphScreen);
				rangeSelector.drawSelection(graphScreen, axisScreenTop.height +1);
		    	renderer.showScreenBuffer();
			}
		}
	}
	
	public void enableValueBar(boolean enable) {
		valueBar.setEnabled(enable);
	}
	
	/**
	 * Moves the value bar to the given position and repaints the graph pane without a
	 * notification.
	 */
	public void setValueBarPosition(long value) {
		if (valueBar.isEnabled() && !isEmpty()) {
			valueBar.setPosition(value);
	        repaintGraphArea(true);
		}
	}
	
	/**
	 * Moves the bar by pixels, clamps it to the graph width and repaints. Unless silent is set, it
	 * reports the axis value min + toValue(pixel) to the listeners.
	 */
	public void moveValueBar(int pixels, boolean left, boolean silent) {
		if (valueBar.isEnabled() && !isEmpty()) {
            int px = valueBar.getPixelPosition();
            if (left) {
              px -= pixels;
            } else {
              px += pixels;
            }
		    valueBar.setPosition(px);
		    valueBar.checkPositionAndAdjust(graphScreen.width);
	        repaintGraphArea(true);
	        if (!silent) {
	        	long val = cellRenderer.getAxisModel().getMin() + 
	        		(long) cellRenderer.getAxisModel().toValue(
	        				valueBar.getPixelPosition());
	        	container.notifyValueBarPositionChanged(val);
	        }
		}
	}

	public void setRasterAdapter(RangeLineAxisRasterAdapter adapter) {
		cellRenderer.setRasterAdapter(adapter);
	}

	public void addGraphSelectionListener(RangeTableGraphSelectionListener listener) {
		container.addSelectionListener(listener);
	}

	public void removeGraphSelectionListener(RangeTableGraphSelectionListener listener) {
		container.removeSelectionListener(listener);
	}

	public void enableRasterSelection(long rasterPeriod) {
		rangeSelector.enableRasterSelection(rasterPeriod);
	}

	public void enableRasterSelection(RasterAnchorsList anchors) {
		rangeSelector.enableRasterSelection(anchors);
	}

	/**
	 * Wraps the array as a RasterAnchorsList view. The array is not copied, so later changes to it
	 * are seen by the range selector.
	 */
	public void enableRasterSelection(long[] anchors) {
		final RasterAnchorsList list = new RasterAnchorsList(){
			public long getLength() {
				return anchors.length;
			}
			public double getValueAt(long idx) {
				return anchors[(int) idx];
			}
		};
		rangeSelector.enableRasterSelection(list);
	}

	/**
	 * Geometry of one row. lineArea spans the row in the table, cols holds one cell per column
	 * (null until layoutTable places it, or when cut off), and graphArea is the row's band in the
	 * graph pane.
	 */
	static class Line {
		private Rectangle lineArea;
		private Rectangle[] cols;
		private Rectangle graphArea;
		private boolean isHeader;

		private Line(int columns, Rectangle lineArea, boolean isHeader) {
			this.lineArea = lineArea;
			this.isHeader = isHeader;
			cols = new Rectangle[columns];
			graphArea = new Rectangle();
		}

		public Rectangle getLineArea() {
			return lineArea;
		}
		
		public Rectangle getGraphArea() {
			return graphArea;
		}
		
		public boolean isHeader() {
			return isHeader;
		}

		/**
		 * Returns the first column whose x-range contains x, or -1 when none does.
		 */
		public int getColIndex(int x) {
			for (int i=0; i<cols.length; ++i) {
				if (cols[i].isInXRange(x)) {
					return i;
				}
			}
			return -1;
		}
		
		private void updateGraphArea(Rectangle rec) {
			// Takes its horizontal extent from the given graph pane. Vertically, it starts 2
			// pixels before lineArea.y and is 6 pixels shorter than the row.
			graphArea.update(rec.x, lineArea.y -2, rec.width, lineArea.height -6);
		}
	}
	
	// accessibility
	
	private String accName;
	
	public void setAccessibleControlName(String name) {
		this.accName = name;
	}
	
	/**
	 * Builds a comma-separated spoken summary that counts only the groups shown as rows, by the
	 * same test as resizedDrawingArea. Before the last column name of a group with more than one
	 * column it adds "and". For example, columns A, B and C give ",A,B,and,C".
	 */
	public String getAccessibleName() {
		final StringBuilder text = new StringBuilder(
				accName == null ? "Range Line Table" : accName);
		text.append(',');
		final List<TableGroup> groups = new ArrayList<RangeLineTableDataSet.TableGroup>();
		for (TableGroup g : this.getGroups()) {
			if ((g.getRangeLine() != null && !g.getRangeLine().isEmpty()) ||
				(!container.getItems(g).isEmpty())) {
				groups.add(g);
			}
		}
		if (groups.isEmpty()) {
			text.append("is empty");
		} else {
			text.append("the table shows, ");
			text.append(groups.size());
			text.append(", groups");
			int groupIdx = 1;
			for (TableGroup g : groups) {
				text.append(", group number, ");
				text.append(groupIdx++);
				text.append(", shows, ");
				text.append(g.getColumnCount());
				text.append(", columns and contains, ");
				text.append(container.getItems(g).size());
				text.append(", lines, the column names are");
				for (int i = 0; i < g.getColumnCount(); ++i) {
					text.append(',');
					if (i > 0 && i +1 == g.getColumnCount()) {
						text.append("and,");
					}
					text.append(g.getColumnName(i));
				}
			}
		}
		return text.toString();
	}
	
	/**
	 * For the selected row, it describes either its ranges and those of its group's range line
	 * (graph cell focused), or the focused column's name and value. Blank or null text reads as
	 * "empty".
	 */
	public String getAccessibleText() {
		final StringBuilder result = new StringBuilder();
		RangeLineTableDataSet data = getSelection();
		if (data != null) {
			final Line line = contents.get(data);
			if (focusedCol == line.cols.length) {
				getRanges(data, result);
				final RangeLineDataSet group = data.getGroup().getRangeLine();
				if (group != null) {
					result.append("group, ");
					result.append(getValue(group.getName(), "undefined"));
					result.append(",");
					getRanges(group, result);
				}
			} else {
				result.append(getValue(data.getGroup().getColumnName(focusedCol)));
				result.append(", ");
				result.append(getValue(data.getValue(focusedCol)));
			}
			result.append(", to move in the table use the arrow keys");
		}
		return result.toString();
	}

	/**
	 * The count uses getRangeCount, but only ranges whose type is not a space are listed. Time
	 * stamps with a non-blank tooltip have that tooltip appended.
	 */
	private void getRanges(RangeLineDataSet data, StringBuilder result) {
		if (!data.getAllRanges().isEmpty()) {
			result.append("range line with, ");
			result.append(data.getRangeCount());
			result.append(", ");
			result.append(data.getRangeCount() > 1 ? "ranges" : "range");
			for (Range r : data.getAllRanges()) {
				if (!r.getType().isSpace()) {
					result.append(", ");
					result.append(r.getType().getName());
					result.append(" from ");
					result.append(getAxisValue(r.getMinValue()));
					result.append(" to ");
					result.append(getAxisValue(r.getMaxValue()));
				}
			}
		} else {
			result.append("range line with no ranges defined");
		}
		if (!data.getAllTimeStamps().isEmpty()) {
			final int stampsCount = data.getAllTimeStamps().size();
			result.append(',');
			result.append(stampsCount);
			result.append(", ");
			result.append(stampsCount > 1 ? "stamps" : "stamp");
			result.append(" available");
			for (TimeStamp s : data.getAllTimeStamps()) {
				result.append(", stamp at, ");
				result.append(getAxisValue(s.getValue()));
				final String tip = s.getTooltip();
				if (tip.trim().length() > 0) {
					result.append(',');
					result.append(tip);
					result.append(' ');
				}
			}
		} else {
			result.append("no stamps defined, ");
		}
	}
	
	private String getValue(String value) {
		return (value == null || value.trim().length() == 0) ? "empty" : value;
	}
	
	private String getValue(String value, String defText) {
		return (value == null || value.trim().length() == 0) ? defText : value;
	}
		
	/**
	 * Uses the caption provider, when one is set, with the current raster size. Otherwise it
	 * returns the plain number.
	 */
	private String getAxisValue(long value) {
		if (axisCaptionProvider != null) 
			return axisCaptionProvider.getValueCaption(value, 
					cellRenderer.getRasterSize());
		else
			return String.valueOf(value);
	}
}
