/*
 * Draws a chart where each row pairs table cells on the left with a range line in a graph on the
 * right, split by a draggable main sash, and handles mouse input, row and cell navigation, range
 * selection and accessibility text for it. resizedDrawingArea computes every screen rectangle and
 * one Line per visible group header and item, kept in display order. layoutTable then splits each
 * line into column cells, and the repaint methods draw only from those rectangles. Mouse presses
 * store an action code in the mouse controller, and later move and release events act on that
 * code. The selected row and the focused column are shared state read by painting, listeners and
 * the accessibility text, and a focused column equal to the column count stands for the graph part
 * of the row.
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
import com.sap.jvm.profiling.ui.graph.layouting.RangeLineTableLayoutListener;
import com.sap.jvm.profiling.ui.graph.mouse.RangeTableGraphMouseController;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer.CursorType;
import com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener;

import java.util.ArrayList;
import java.util.HashMap;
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
	 * Maps each laid-out group (header row) or item (data row) to its Line, in insertion order, so
	 * iteration follows the top-to-bottom screen order; it is rebuilt on every resize and is the
	 * only record of which rows are currently on screen.
	 */
	private Map<Object, Line> contents = new LinkedHashMap<Object, Line>();
	/**
	 * Column divider hit areas, one per table column except the last, rebuilt by layoutTable;
	 * index i is the right border of column i.
	 */
	private List<Rectangle> tableSashes = new ArrayList<Rectangle>();
	private Rectangle mainSash = new Rectangle();
	/**
	 * Index into tableSashes of the column divider being dragged, set on press (action 101) and
	 * read while the mouse moves.
	 */
	private int sashIndex = 0;

	/**
	 * Selected data row; repaint code resets it to null when it no longer has a Line in contents.
	 */
	private RangeLineTableDataSet selection = null;
	/**
	 * Focused column of the selected row, from 0 to the column count; the value equal to the
	 * column count means the graph part is focused rather than a table cell.
	 */
	private int focusedCol = 0;

	private RangeTableGraphMouseController mouseController;

	private Color selectionColor;
	private Color selectionTextColor;

	private List<RangeLineSelectionListener<RangeLineTableDataSet>> selectionListeners = new ArrayList<RangeLineSelectionListener<RangeLineTableDataSet>>();
	private boolean linesSelectable = true;

	private RangeLineTableRangeSelector rangeSelector;
	private RangeLineTableValueBar valueBar;

	/**
	 * Both flags only affect layout, so a change shows after the next resizedDrawingArea or
	 * refresh.
	 */
	private boolean show_table = true;
	private boolean show_graph_axis = true;

	private RangeLineAxisCaptionProvider axisCaptionProvider;

	private RangeLineTableLayoutListener layoutListener;

	/**
	 * The range selector and value bar share the cell renderer's axis model, so pixel positions
	 * they use map to the same values as the painted lines.
	 */
	public RangeLineTableChart(final Renderer renderer) {
		this.renderer = renderer;
		// Registers this chart for the renderer's drawing and mouse callbacks, which drive all
		// layout and painting below.
		renderer.addRendererActionListener(this);
		this.container = new RangeLineTableContainer(renderer);
		this.cellRenderer = new RangeLineTableCellRenderer(renderer, container);
		this.rangeSelector = new RangeLineTableRangeSelector(renderer, cellRenderer.getAxisModel());
		this.valueBar = new RangeLineTableValueBar(renderer, cellRenderer.getAxisModel());
		this.mouseController = new RangeTableGraphMouseController();

		this.selectionColor = renderer.getDefaultSelectionColor();
		this.selectionTextColor = renderer.getDefaultSelectionTextColor();
	}

	public Renderer getRenderer() {
		return this.renderer;
	}

	public void adjustAxes(long min, long max) {
		// Sets the range on the cell renderer's axes model; nothing is repainted here, so a
		// refresh is needed to show it.
		cellRenderer.getAxesModel().setRange(min, max);
	}

	public void setLineSelectable(boolean selectable) {
		this.linesSelectable = selectable;
	}

	public void dispose() {
	}

	public void initializedDrawingArea(Renderer source) {
		// Packs the table before the first layout so that the column and table widths exist when
		// rectangles are computed.
		container.packTable();
		resizedDrawingArea(source);
	}

	public void resizedDrawingArea(Renderer source) {
		mainScreen.update(0, source.getHeight(), source.getWidth() - 1, source.getHeight() - 1);
		axisScreenTop.update(mainScreen.x, mainScreen.y, mainScreen.width, show_graph_axis ? source.getFontHeight() : 4);

		// Keeps at least the container's minimum table width free for the graph; with a main width
		// of 800 and a minimum of 100, a table width of 750 is cut to 700.
		if (container.getTableWidth() > mainScreen.width - container.getMinTableWidth())
			container.setTableWidth(mainScreen.width - container.getMinTableWidth());

		// With the table hidden, the table and main sash get zero width, so the graph starts at
		// the left edge of the main area.
		if (show_table) {
			tableScreen.update(mainScreen.x, axisScreenTop.y_end, container.getTableWidth(), mainScreen.height - axisScreenTop.height);
			mainSash.update(tableScreen.x_end, tableScreen.y, 5, tableScreen.height);
			graphScreen.update(mainSash.x_end, axisScreenTop.y, mainScreen.x_end - mainSash.x_end, mainScreen.height);
		}
		else {
			tableScreen.update(mainScreen.x, axisScreenTop.y_end, 0, mainScreen.height - axisScreenTop.height);
			mainSash.update(tableScreen.x_end, tableScreen.y, 0, tableScreen.height);
			graphScreen.update(mainSash.x_end, axisScreenTop.y, mainScreen.x_end - mainSash.x_end, mainScreen.height);
		}

		// The axis model must learn the new graph width before rows are painted, because it maps
		// values to pixels across that width.
		cellRenderer.updateAxisModelScreenWidth(graphScreen.width);

		contents.clear();
		int offset = tableScreen.y;
		// Rows are at least 16 pixels of font plus 4, so a 12-pixel font still gives 20-pixel
		// rows.
		int fontHeight = renderer.getFontHeight() < 16 ? 16 : renderer.getFontHeight();
		for (TableGroup group : container.getGroups()) {
			// A group gets a header row only if it has a non-empty range line of its own or at
			// least one item; groups without either take no screen space.
			if (group.getRangeLine() != null && !group.getRangeLine().isEmpty() || !container.getItems(group).isEmpty()) {
				Line header = new Line(container.getColumnCount(), new Rectangle(tableScreen.x, offset, mainScreen.width, fontHeight + 4), true);
				// Each following row starts two pixels above the previous row's end, so
				// neighbouring rows share their border lines.
				offset = header.getLineArea().y_end - 2;
				header.updateGraphArea(graphScreen);
				contents.put(group, header);
				for (RangeLineTableDataSet item : container.getItems(group)) {
					Line line = new Line(container.getColumnCount(), new Rectangle(tableScreen.x, offset, mainScreen.width, fontHeight + 4), false);
					offset = line.getLineArea().y_end - 2;
					line.updateGraphArea(graphScreen);
					contents.put(item, line);
				}
			}
		}

		// After all rows are placed, the table, graph and sash heights are recomputed from the
		// final offset.
		tableScreen.update(tableScreen.width, tableScreen.height - offset);
		graphScreen.update(graphScreen.width, graphScreen.height - offset);
		mainSash.update(mainSash.width, mainSash.height - offset);

		// The bottom axis strip sits right under the table area and collapses to zero height when
		// the axis is hidden.
		axisScreenBottom.update(mainScreen.x, tableScreen.y_end, mainScreen.width, show_graph_axis ? fontHeight : 0);

		minScreen.update(axisScreenTop.x, axisScreenTop.y, axisScreenTop.width, axisScreenTop.y - axisScreenBottom.y_end);

		// layoutTable needs both the final tableScreen and the filled contents map, so it must run
		// after the loop above.
		layoutTable();

		repaintDrawingArea(source);

		// Listeners are told only after repainting, and they receive the row areas laid out above.
		notifyLayoutlisteners(contents);
	}

	private void notifyLayoutlisteners(Map<Object, Line> data) {
		if (layoutListener != null) {
			// The map values are the Lines' own lineArea rectangles, so a later resize updates
			// rows through new Line objects rather than these rectangles.
			HashMap<Object, Rectangle> lines = new HashMap<Object, Rectangle>(data.size());
			for (Map.Entry<Object, Line> item : data.entrySet())
				lines.put(item.getKey(), item.getValue().lineArea);
			layoutListener.layoutChanged(lines);
		}
	}

	public void repaintDrawingArea(Renderer source) {
		renderer.setPaintArea(null);
		renderer.clearDrawingArea();
		// With no data, only the cleared area is shown, and no rows, axes or selection are
		// painted.
		if (container.isEmpty()) {
			renderer.showScreenBuffer();
			return;
		}

		// render selection
		Line selectedLine = null;
		// The selection highlight is drawn first so table cells and lines paint over it; a
		// selection without a Line is dropped.
		if (selection != null) {
			selectedLine = contents.get(selection);
			if (selectedLine == null)
				selection = null;
			else {
				renderer.setFillColor(selectionColor);
				if (renderer.isFocused()) {
					renderer.fillRectangle(selectedLine.getLineArea().x, selectedLine.getLineArea().y, tableScreen.width, selectedLine.getLineArea().height);
				}
				else {
					// Without keyboard focus the highlight is drawn at alpha 30, a faint tint, and
					// alpha is put back to opaque afterwards.
					renderer.setAlpha(30);
					renderer.fillRectangle(selectedLine.getLineArea().x, selectedLine.getLineArea().y, tableScreen.width, selectedLine.getLineArea().height);
					renderer.setAlpha(255);
				}
				renderer.setDefaultColors();
			}
		}

		if (show_table)
			repaintTableArea(false);

		// Both parts are painted without showing the buffer, so the screen is flipped once here at
		// the end.
		repaintGraphArea(false);

		renderer.showScreenBuffer();
	}

	/**
	 * With standalon set, clears its own area, checks the selection and shows the buffer itself,
	 * so it can be called alone to redraw just the graph and axes.
	 */
	private void repaintGraphArea(boolean standalon) {
		if (standalon) {
			renderer.setDefaultColors();
			renderer.fillRectangle(graphScreen.x, graphScreen.y, graphScreen.width, graphScreen.height);

			renderer.fillRectangle(axisScreenTop.x, axisScreenTop.y, axisScreenTop.width, axisScreenTop.height);
			renderer.fillRectangle(axisScreenBottom.x, axisScreenBottom.y, axisScreenBottom.width, axisScreenBottom.height);

			if (selection != null) {
				Line line = contents.get(selection);
				if (line == null)
					selection = null;
			}
		}

		// A range of zero means the axis has no span to map to pixels, so a framed placeholder is
		// drawn instead of lines.
		if (cellRenderer.getAxisModel().getRange() > 0) {
			// Header backgrounds are filled in a first pass so that the lines painted in the
			// second pass lie on top of them.
			for (Map.Entry<Object, Line> entry : contents.entrySet()) {
				if (entry.getValue().isHeader) {
					renderer.setForeground(Color.LIGHT_GRAY);
					renderer.setFillColor(Color.LIGHT_GRAY);
					renderer.fillRectangle(entry.getValue().getGraphArea().x, entry.getValue().getLineArea().y, graphScreen.width,
							entry.getValue().getLineArea().height);
					renderer.setDefaultColors();
				}
			}

			if (show_graph_axis)
				cellRenderer.paintAxis(axisScreenTop, axisScreenBottom, graphScreen);

			// The visible time stamp cache is cleared before every line is painted again.
			cellRenderer.clearVisibleTSCache();
			Line lastLine = null;

			for (Map.Entry<Object, Line> entry : contents.entrySet()) {
				if (entry.getValue().isHeader()) {
					RangeLineDataSet data = ((TableGroup) entry.getKey()).getRangeLine();
					if (data != null)
						cellRenderer.paintLine(entry.getValue().graphArea, data, true, false);
				}
				else {
					// A data line is drawn as focused only when it is the selection, the renderer
					// has focus and the focused column is the graph column, which equals the
					// number of table columns.
					boolean focused = renderer.isFocused() && entry.getKey() == selection && focusedCol == entry.getValue().cols.length;
					cellRenderer.paintLine(entry.getValue().graphArea, (RangeLineDataSet) entry.getKey(), false, focused);
				}
				renderer.setForeground(entry.getValue().isHeader() ? Color.GRAY : Color.LIGHT_GRAY);
				// A data row's bottom separator is drawn while the following entry is handled,
				// while a header draws its own bottom line right away.
				if (lastLine != null && !lastLine.isHeader())
					renderer.drawLine(lastLine.getGraphArea().x, lastLine.getLineArea().y_end, lastLine.getGraphArea().x_end, lastLine.getLineArea().y_end);
				if (entry.getValue().isHeader())
					renderer.drawLine(entry.getValue().getGraphArea().x, entry.getValue().getLineArea().y_end, entry.getValue().getGraphArea().x_end,
							entry.getValue().getLineArea().y_end);

				lastLine = entry.getValue();
			}

		}
		else {
			Rectangle rec = new Rectangle(graphScreen.x, graphScreen.y - axisScreenTop.height, graphScreen.width - 1, graphScreen.height
					- axisScreenTop.height - 1);
			rec.drawAndFill(renderer, Color.DARK_GRAY, new Color(255, 244, 244));
		}

		// Saves the painted lines so mouse and value-bar code can restore them and redraw only the
		// selection or value bar overlay.
		renderer.saveScreen();

		// drawSelection reports whether a range selection was drawn; the value bar is painted only
		// when no range is selected.
		if (!rangeSelector.drawSelection(graphScreen, axisScreenTop.height + 1)) {
			if (valueBar.isEnabled())
				valueBar.drawValueBar(graphScreen, show_graph_axis);
		}

		if (standalon)
			renderer.showScreenBuffer();
	}

	/**
	 * Splits each row into column cells from the container's column widths, adding a 2-pixel
	 * divider after each column except the last.
	 */
	private void layoutTable() {
		tableSashes.clear();
		int offset = tableScreen.x;
		boolean allIn = true;
		for (int i = 0; i < container.getColumnCount() - 1; i++) {
			final int width = container.getColumnWidth(i);
			Rectangle sash = new Rectangle(offset + width, tableScreen.y, 2, tableScreen.height);
			// When a divider would fall outside the table area, the column is clipped at the main
			// sash and layout stops, so later columns keep no new rectangle.
			if (!tableScreen.isInXRange(sash)) {
				// the column is cut off at the main sash
				for (Line line : contents.values())
					line.cols[i] = new Rectangle(sash.x - width, line.getLineArea().y, width - (sash.x - mainSash.x), line.getLineArea().height);
				allIn = false;
				break;
			}
			offset = sash.x_end;
			tableSashes.add(sash);
			for (Line line : contents.values())
				line.cols[i] = new Rectangle(sash.x - width, line.getLineArea().y, width, line.getLineArea().height);
		}
		// If every divider fit, the last column takes whatever room is left up to the main sash.
		if (allIn)
			for (Line line : contents.values())
				line.cols[container.getColumnCount() - 1] = new Rectangle(offset, line.getLineArea().y, mainSash.x - offset,
						line.getLineArea().height);
	}

	/**
	 * With standalone set, clears the table area, repaints the selection highlight using the
	 * renderer's default selection color, and shows the buffer itself; refreshTable relies on
	 * this.
	 */
	private void repaintTableArea(boolean standalone) {

		if (standalone) {
			renderer.setDefaultColors();
			renderer.fillRectangle(tableScreen.x, tableScreen.y, tableScreen.width, tableScreen.height);

			// render selection
			if (selection != null) {
				Line line = contents.get(selection);
				if (line == null)
					selection = null;
				else {
					renderer.setFillColor(renderer.getDefaultSelectionColor());
					if (renderer.isFocused()) {
						renderer.fillRectangle(line.getLineArea().x, line.getLineArea().y, tableScreen.width, line.getLineArea().height);
					}
					else {
						renderer.setAlpha(30);
						renderer.fillRectangle(line.getLineArea().x, line.getLineArea().y, tableScreen.width, line.getLineArea().height);
						renderer.setAlpha(255);
					}
					renderer.setDefaultColors();
				}
			}
		}

		for (Map.Entry<Object, Line> entry : contents.entrySet()) {

			Line line = entry.getValue();
			if (line.isHeader()) {
				// draw header
				renderer.setAlpha(150);
				renderer.setForeground(renderer.getDefaultHeaderBackground());
				renderer.setFillColor(renderer.getDefaultInactiveHeaderBackground());
				renderer.fillGradientRectangle(line.getLineArea().x, line.getLineArea().y, tableScreen.width, line.getLineArea().height, true);
				renderer.setAlpha(255);
				renderer.setDefaultColors();

				// draw horiz. line
				renderer.drawRectangle(line.getLineArea().x, line.getLineArea().y_end + 2, tableScreen.width, 2);

				// draw cols
				for (int i = 0; i < line.cols.length; i++) {
					// Null cells are columns that were clipped or dropped by layoutTable, so they
					// are skipped.
					if (line.cols[i] != null)
						cellRenderer.renderTableHeaderCell(i, line.cols[i], (TableGroup) entry.getKey());
				}
			}
			else {
				renderer.setDefaultColors();
				// draw horiz. line
				renderer.drawLine(line.getLineArea().x, line.getLineArea().y_end, line.getLineArea().x + tableScreen.width, line.getLineArea().y_end);

				// render cells
				Color defaultTextColor = renderer.getForeground();

				RangeLineTableDataSet data = (RangeLineTableDataSet) entry.getKey();
				for (int i = 0; i < line.cols.length; i++) {
					// Text takes the selection text color only on the selected row while focused,
					// and a cell is marked focused when its index equals focusedCol.
					if (line.cols[i] != null)
						cellRenderer.renderTableCell(i, line.cols[i], data, data == selection && renderer.isFocused() ? selectionTextColor
								: defaultTextColor, renderer.isFocused() && focusedCol == i && data == selection);
				}

				renderer.setDefaultColors();
			}
		}

		// x column delimiters
		for (Rectangle sash : tableSashes)
			renderer.drawLine(sash.x, sash.y, sash.x, sash.y_end + 2);

		// main sash
		renderer.setDefaultColors();
		// The main sash is drawn two pixels wide, even though its hit area from resizedDrawingArea
		// is five pixels.
		renderer.fillRectangle(mainSash.x, mainSash.y, 2, mainSash.height - 1);

		renderer.setForeground(renderer.getDefaultForeground());
		renderer.drawRectangle(mainSash.x, mainSash.y, 2, mainSash.height - 1);

		// table border
		renderer.drawRectangle(tableScreen.x, tableScreen.y, tableScreen.width, tableScreen.height - 1);

		if (standalone)
			renderer.showScreenBuffer();

	}

	public void mouseDoubleClicked(Renderer source, int x, int y) {
		// Header cells are checked first because double-clicking a header cell packs that column
		// instead of selecting a row.
		if (tableScreen.isIn(x, y)) {
			for (TableGroup group : container.getGroups()) {
				Line headerLine = contents.get(group);
				if (headerLine != null && headerLine.getLineArea().isIn(x, y)) {
					for (int i = 0; i < headerLine.cols.length; i++) {
						if (headerLine.cols[i] != null && headerLine.cols[i].isIn(x, y)) {
							// Packing the last column uses the other flag and a full refresh,
							// since the whole layout is redone; other columns only need the table
							// cells laid out again.
							if (i == headerLine.cols.length - 1) {
								container.packColumn(i, true);
								refresh();
							}
							else {
								container.packColumn(i, false);
								refreshTable();
							}
							return;
						}
					}
				}
				for (RangeLineTableDataSet data : container.getItems(group)) {
					Line line = contents.get(data);
					// Double-clicks on data rows only reach listeners while lines are selectable.
					if (linesSelectable
							&& line != null
							&& (line.lineArea.isIn(x, y) || line.graphArea.isIn(x, y))) {
						notifyLineDoubleClickSelection(data);
						return;
					}
				}
			}
		}

		if (graphScreen.isIn(x, y)) {
			for (TableGroup group : container.getGroups()) {
				// In the graph, a double-click opens a row only while no range selection is
				// active, so clicks inside a range are left to the selector.
				if (!rangeSelector.isEnabled() || !rangeSelector.isSelected()) {
					for (RangeLineTableDataSet data : container.getItems(group)) {
						Line line = contents.get(data);
						if (linesSelectable
								&& line != null
								&& line.graphArea.isIn(x, y)) {
							notifyLineDoubleClickSelection(data);
							return;
						}
					}
				}
			}
		}

	}

	private void notifyLineDoubleClickSelection(RangeLineTableDataSet data) {
		for (RangeLineSelectionListener<RangeLineTableDataSet> l : selectionListeners)
			l.lineDoubleClickSelection(data);
	}

	/**
	 * Records the press and chooses an action code that mouseMovedByLeftPressed and mouseUpLeft
	 * act on: 100 main sash, 101 column divider, 102 row pick, 5 and 6 range border drags, 7 click
	 * on the range, 3 new range.
	 */
	public void mouseDownLeft(Renderer source, int x, int y) {
		mouseController.mouseDownLeft(x, y);
		if (mainSash.isIn(x, y)) {
			mouseController.setLeftAction(100);
		}
		else if (tableScreen.isIn(x, y)) {
			// search column sash
			for (int i = 0; i < tableSashes.size(); i++) {
				if (tableSashes.get(i).isIn(x, y)) {
					mouseController.setLeftAction(101);
					sashIndex = i;
					return;
				}
			}
			// there was no hit ...select possible line in the table part
			for (Map.Entry<Object, Line> entry : contents.entrySet()) {
				// The row is found by y alone; its column comes from getColIndex, which gives -1
				// when x is in no cell.
				if (!entry.getValue().isHeader() && entry.getValue().getLineArea().isInYRange(y)) {
					RangeLineTableDataSet newSelection = (RangeLineTableDataSet) entry.getKey();
					int newFocusedCell = entry.getValue().getColIndex(x);
					// Clicking another cell of the already selected row does not change the
					// selection, so listeners are told of the cell here; setSelection then returns
					// false without notifying.
					if ((newSelection == selection) && (newFocusedCell != focusedCol)) {
						focusedCol = newFocusedCell;
						repaintDrawingArea(renderer);

						if (linesSelectable)
							for (RangeLineSelectionListener<RangeLineTableDataSet> l : selectionListeners)
								l.cellSelected(selection, focusedCol);
					}
					else
						focusedCol = newFocusedCell;
					setSelection(newSelection);
					mouseController.setLeftAction(102);

					return;
				}
			}
		}
		else if (graphScreen.isIn(x, y)) {
			int x_trans = graphScreen.getXinRec(x);
			// Dragging the min border keeps the max as the fixed start, and dragging the max
			// border keeps the min, so the grabbed border follows the mouse.
			if (rangeSelector.isMinBorderHovered(x_trans)) {
				rangeSelector.setMaxAsStart();
				mouseController.setLeftAction(5);
			}
			else if (rangeSelector.isMaxBorderHovered(x_trans)) {
				rangeSelector.setMinAsStart();
				mouseController.setLeftAction(6);
			}
			else if (rangeSelector.isHovered(x_trans))
				mouseController.setLeftAction(7);
			else if (rangeSelector.isEnabled()) {
				rangeSelector.startSelection(x_trans);
				mouseController.setLeftAction(3);
			}
		}
	}

	public void mouseDownRight(Renderer source, int x, int y) {
		mouseController.mouseDownRight(x, y);
	}

	public void mouseUpLeft(Renderer source, int x, int y) {

		// Action 3 is a press in the graph with no drag, since a drag changes the code to 4.
		switch (mouseController.getLeftAction()) {
		case 3:
			// A plain click while a range is selected only removes the range and restores the
			// saved lines with the value bar, and does not select a row.
			if (rangeSelector.isSelected()) {
				rangeSelector.resetSelection();
				container.notifySelectionReset();
				renderer.restoreScreen();
				valueBar.drawValueBar(graphScreen, show_graph_axis);
				renderer.showScreenBuffer();
				break;
			}
			else if (rangeSelector.isSelected()) {
				break;
			}
			else if (!graphScreen.isIn(x, y))
				break;
		// Case 0 also runs through fall-through from case 3 when nothing was selected and the
		// release is inside the graph.
		case 0:
			if (graphScreen.isIn(x, y)) {
				// simple selection in graph .. displays the valuebar there
				rangeSelector.resetSelection();
				container.notifySelectionReset();
				repaintGraphArea(true);

				if (!linesSelectable)
					break;

				for (Map.Entry<Object, Line> entry : contents.entrySet()) {
					if (!entry.getValue().isHeader() && entry.getValue().getGraphArea().isInYRange(y)) {
						RangeLineTableDataSet newSelection = (RangeLineTableDataSet) entry.getKey();
						// Clicking a row in the graph focuses the graph column, whose index is the
						// column count.
						int newFocusedCell = entry.getValue().cols.length;
						if ((newSelection == selection) && (newFocusedCell != focusedCol)) {
							focusedCol = newFocusedCell;
							repaintDrawingArea(renderer);
							if (linesSelectable)
								for (RangeLineSelectionListener<RangeLineTableDataSet> l : selectionListeners)
									l.rangeLineSelected(newSelection);
						}
						else
							focusedCol = newFocusedCell;
						setSelection((RangeLineTableDataSet) entry.getKey());
					}
				}
			}
			break;
		// Cases 5 and 6 set the resize cursor and then fall through to case 4, the end of a border
		// drag or new selection.
		case 5:
		case 6:
			renderer.setCursor(CursorType.CURSOR_RESIZE);
		case 4:
			// The selection is snapped to the raster; only when that changes it is the overlay
			// redrawn, and if snapping left nothing selected, listeners are told of the reset.
			if (rangeSelector.adaptSelectionToRaster()) {
				renderer.restoreScreen();
				renderer.setPaintArea(graphScreen);
				if (rangeSelector.isSelected())
					rangeSelector.drawSelection(graphScreen, axisScreenTop.height + 1);
				else {
					container.notifySelectionReset();
					valueBar.drawValueBar(graphScreen, show_graph_axis);
				}
				renderer.showScreenBuffer();
			}
			// Listeners get the final bounds only on release; during dragging they get change
			// notices instead.
			if (rangeSelector.isSelected())
				container.notifySelected(rangeSelector.getMin(), rangeSelector.getMax());
			break;
		// A click on the selected range passes the click on to listeners first and then removes
		// the range.
		case 7:
			container.notifySelectionClickedOn();
			rangeSelector.resetSelection();
			container.notifySelectionReset();
			repaintGraphArea(true);
			break;
		default:
			break;
		}
	}

	public void mouseUpRight(Renderer source, int x, int y) {
		// nothing to do
	}

	public void mouseHovered(Renderer source, int x, int y) {
		cellRenderer.provideToolTip(source, x, y);

	}

	public void mouseMoved(Renderer source, int x, int y) {
		// The cursor is reset on every move and set to resize only over the main sash, a column
		// divider or a range border.
		renderer.setCursor(null);

		// check hovered parts
		if (show_table && mainSash.isIn(x, y))
			renderer.setCursor(CursorType.CURSOR_RESIZE);
		else if (tableScreen.isIn(x, y)) {
			// hover over sashes?
			for (Rectangle sash : tableSashes)
				if (sash.isIn(x, y)) {
					renderer.setCursor(CursorType.CURSOR_RESIZE);
					return;
				}
		}
		else if (graphScreen.isIn(x, y)) {
			final int x_trans = graphScreen.getXinRec(x);
			if (rangeSelector.isMinBorderHovered(x_trans)
					|| rangeSelector.isMaxBorderHovered(x_trans))
				renderer.setCursor(CursorType.CURSOR_RESIZE);
		}
	}

	public void mouseMovedByLeftPressed(Renderer source, int x, int y) {

		switch (mouseController.getLeftAction()) {
		case 3:
		case 4:
		case 5:
		case 6:
			// Each accepted drag step switches the action to 4, restores the saved lines and
			// redraws the selection clipped to the graph.
			if (!container.isEmpty() && rangeSelector.select(graphScreen.getXinRec(x))) {
				mouseController.setLeftAction(4);
				renderer.restoreScreen();
				renderer.setPaintArea(graphScreen);
				rangeSelector.drawSelection(graphScreen, axisScreenTop.height + 1);
				container.notifyselectionChanged(rangeSelector.getMin(), rangeSelector.getMax());
				renderer.showScreenBuffer();
			}
			break;
		case 100: {
			// The new table width is the mouse x from the table's left edge; a full refresh lays
			// out graph and rows again.
			container.setTableWidth(x - tableScreen.x);
			refresh();
			break;
		}
		case 101:
			// The column's left edge is the table start for the first column and the previous
			// divider's end otherwise; an end of 182 with the mouse at 250 gives a width of 68.
			final int offset = sashIndex == 0 ? tableScreen.x : tableSashes.get(sashIndex - 1).x_end;
			container.setColumnWidth(sashIndex, x - offset);
			refreshTable();
			break;
		default:
			break;
		}

	}

	public void mouseMovedByRightPressed(Renderer source, int x, int y) {
		// nothing to do
	}

	public void refresh() {
		// Does nothing until the renderer is visible and initialized, since layout needs its real
		// size.
		if (renderer.isVisibleInitialized()) {
			resizedDrawingArea(renderer);
			// The axis is packed after layout, since layout sets the graph width, and the chart is
			// painted again to show the packed axis.
			cellRenderer.packAxis();
			repaintDrawingArea(renderer);
		}
	}

	public void refreshTable() {
		// Only the cell rectangles are recomputed; row positions and the graph stay as they are.
		if (renderer.isVisibleInitialized()) {
			layoutTable();
			if (show_table)
				repaintTableArea(true);
		}
	}

	public void repaintControl() {
		if (renderer.isVisibleInitialized()) {
			repaintDrawingArea(renderer);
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
	 * Returns false when lines are not selectable, the row is not on screen, or it is already
	 * selected.
	 */
	public boolean setSelection(RangeLineTableDataSet selection) {
		if (!linesSelectable)
			return false;

		if (contents.containsKey(selection) && this.selection != selection) {
			this.selection = selection;
			repaintDrawingArea(renderer);

			// Each listener first gets lineSelected, then rangeLineSelected when the graph column
			// is focused or cellSelected with the focused column otherwise.
			for (RangeLineSelectionListener<RangeLineTableDataSet> l : selectionListeners) {
				l.lineSelected(selection);
				final int colSize = contents.get(selection).cols.length;
				if (focusedCol == colSize)
					l.rangeLineSelected(selection);
				else
					l.cellSelected(selection, focusedCol);
			}

			return true;
		}
		return false;
	}

	/**
	 * Moves to the previous item; from a group's first item it goes to the last item of the
	 * nearest earlier group with items, and stays put if there is none.
	 */
	public void selectPrevious() {
		if (selection != null) {
			List<RangeLineTableDataSet> list = container.getItems(selection.getGroup());
			int idx = list.indexOf(selection);
			if (idx == 0) {
				Set<TableGroup> groups = container.getGroups();
				// Groups are copied into an array in reverse so that they can be walked backwards
				// from the current group.
				TableGroup[] reversedGroups = new TableGroup[groups.size()];
				int revIdx = groups.size() - 1;
				for (TableGroup group : groups)
					reversedGroups[revIdx--] = group;
				boolean look = false;
				for (TableGroup group : reversedGroups) {
					if (look) {
						List<RangeLineTableDataSet> sets = container.getItems(group);
						if (!sets.isEmpty()) {
							setSelection(sets.get(sets.size() - 1));
							return;
						}
					}
					else if (group == selection.getGroup())
						look = true;
				}
			}
			else
				setSelection(list.get(idx - 1));
		}
		else
			selectFirst();
	}

	/**
	 * Moves to the next item; from a group's last item it goes to the first item of the nearest
	 * later group with items, and stays put if there is none.
	 */
	public void selectNext() {
		if (selection != null) {
			List<RangeLineTableDataSet> list = container.getItems(selection.getGroup());
			int idx = list.indexOf(selection);
			if (idx == list.size() - 1) {
				Iterator<TableGroup> i = container.getGroups().iterator();
				while (i.hasNext()) {
					if (i.next() == selection.getGroup()) {
						while (i.hasNext()) {
							List<RangeLineTableDataSet> sets = container.getItems(i.next());
							if (!sets.isEmpty()) {
								setSelection(sets.get(0));
								return;
							}
						}
						break;
					}
				}
			}
			else
				setSelection(list.get(idx + 1));
		}
		else
			selectFirst();
	}

	/**
	 * Steps focus right through the cells and then onto the graph; with three columns, 0 to 1 and
	 * 1 to 2 send cellSelected, 2 to 3 sends rangeLineSelected, and at 3 nothing happens.
	 */
	public void setNextCellFocused() {
		if (!linesSelectable)
			return;
		if (contents.containsKey(selection)) {
			Line line = contents.get(selection);
			if (focusedCol + 1 < line.cols.length) {
				focusedCol++;
				repaintDrawingArea(renderer);
				for (RangeLineSelectionListener<RangeLineTableDataSet> l : selectionListeners)
					l.cellSelected(selection, focusedCol);
			}
			else if (focusedCol < line.cols.length) {
				focusedCol++;
				repaintDrawingArea(renderer);
				for (RangeLineSelectionListener<RangeLineTableDataSet> l : selectionListeners)
					l.rangeLineSelected(selection);
			}
		}
	}

	public void setPreviousCellFocused() {
		if (!linesSelectable)
			return;
		if (contents.containsKey(selection)) {
			// Steps focus left down to column 0, and each step sends cellSelected, even when
			// leaving the graph column.
			if (focusedCol - 1 >= 0) {
				focusedCol--;
				repaintDrawingArea(renderer);
				for (RangeLineSelectionListener<RangeLineTableDataSet> l : selectionListeners)
					l.cellSelected(selection, focusedCol);
			}
		}
	}

	/**
	 * Picks the first item of the first group that has one; setSelection still refuses it if it is
	 * not on screen.
	 */
	private void selectFirst() {
		for (TableGroup group : container.getGroups()) {
			for (RangeLineTableDataSet line : container.getItems(group)) {
				setSelection(line);
				return;
			}
		}
	}

	/**
	 * Adds a new listener that will be triggered if a node is focused or a
	 * range is selected.
	 * 
	 * @param listener
	 */
	public void addRangeLineSelectionListener(RangeLineSelectionListener<RangeLineTableDataSet> listener) {
		selectionListeners.add(listener);
	}

	/**
	 * Removes the listener.
	 * 
	 * @param listener
	 */
	public void removeRangeLineSelectionListener(RangeLineSelectionListener<RangeLineTableDataSet> listener) {
		selectionListeners.remove(listener);
	}

	/**
	 * If a line or node is selected, the default action selection (like
	 * double-click) will be triggered. If nothing is selected, nothing happens.
	 */
	public void performDefaultActionSelection() {
		if (!linesSelectable)
			return;

		if (getSelection() != null)
			notifyLineDoubleClickSelection(getSelection());
	}

	public void setLayoutListener(RangeLineTableLayoutListener listener) {
		this.layoutListener = listener;
	}

	public Rectangle getMinScreen() {
		return minScreen;
	}

	/**
	 * Animated packing measures the packed width, puts back the old width and grows it in ten
	 * steps; 95 extra pixels give steps of 9, which add 90 pixels.
	 */
	public void packTable(boolean animated) {
		if (animated) {
			final int tabWidth = container.getTableWidth();
			container.packTable();
			final int toBeExpandedSpace = container.getTableWidth() - tabWidth;
			if (toBeExpandedSpace > 0) {
				container.setTableWidth(tabWidth);
				final int STEP = toBeExpandedSpace / 10;
				// The background thread only sleeps 20 ms between steps, and each width change and
				// refresh is passed to the renderer through asyncExec.
				final Thread animation = new Thread(new Runnable() {
					public void run() {
						for (int i = 0; i < 10; i++) {
							renderer.asyncExec(new Runnable() {
								public void run() {
									container.setTableWidth(container.getTableWidth() + STEP);
									refresh();
								}
							});
							try {
								Thread.sleep(20);
							}
							catch (InterruptedException e) {
							}
						}
					}
				});
				animation.start();
			}
		}
		else {
			container.packTable();
			refresh();
		}
	}

	public void maximizeGraph(boolean animated) {
		if (animated) {
			// Each of the ten steps shrinks the table by a tenth of its width above the minimum;
			// 300 with a minimum of 100 gives steps of 20, ending at 100.
			final int STEP = (container.getTableWidth() - container.getMinTableWidth()) / 10;
			final Thread animation = new Thread(new Runnable() {
				public void run() {
					for (int i = 0; i < 10; i++) {
						renderer.asyncExec(new Runnable() {
							public void run() {
								container.setTableWidth(container.getTableWidth() - STEP);
								refresh();
							}
						});
						try {
							Thread.sleep(20);
						}
						catch (InterruptedException e) {
						}
					}
				}
			});
			animation.start();
		}
		else {
			// Without animation the table width becomes 0 at once.
			container.setTableWidth(0);
			refresh();
		}
	}

	public void appendRangeGroup(TableGroup group) {
		this.container.appendRangeGroup(group);
	}

	/**
	 * The axis model is widened for the new data and packed, but nothing is repainted until
	 * refresh.
	 */
	public void appendRangeLine(RangeLineTableDataSet data) {
		this.container.appendRangeLine(data);
		cellRenderer.updateAxisModel(data);
		cellRenderer.packAxis();
	}

	public void setAxisCaptionProvider(RangeLineAxisCaptionProvider provider) {
		this.cellRenderer.setAxisCaptionProvider(provider);
		this.axisCaptionProvider = provider;
	}

	public long getRasterSize() {
		return this.cellRenderer.getRasterSize();
	}

	public boolean isEmpty() {
		return container.isEmpty();
	}

	public void removeAll() {
		container.removeAll();
	}

	public void enableTableView(boolean enable) {
		this.show_table = enable;
	}

	public void enableGraphAxis(boolean enable) {
		this.show_graph_axis = enable;
	}

	public void enableRangeSelection(boolean enable) {
		rangeSelector.enable(enable);
	}

	/**
	 * When a range was removed, the saved lines are restored and the value bar drawn; silent skips
	 * the reset notice to listeners.
	 */
	public void resetRangeSelection(boolean silent) {
		if (rangeSelector.resetSelection()) {
			renderer.restoreScreen();
			valueBar.drawValueBar(graphScreen, show_graph_axis);
			renderer.showScreenBuffer();
			if (!silent)
				container.notifySelectionReset();
		}
	}

	public void selectRange(long min, long max) {
		// Selects a range given in axis values and redraws it without notifying listeners.
		if (!container.isEmpty() && rangeSelector.select(min, max)) {
			renderer.restoreScreen();
			renderer.setPaintArea(graphScreen);
			rangeSelector.drawSelection(graphScreen, axisScreenTop.height + 1);
			renderer.showScreenBuffer();
		}
	}

	public boolean isSelected() {
		return this.rangeSelector.isSelected();
	}

	/**
	 * Increases or decreases the range line selection by changing the bounds
	 * direction once the start point has been reached. Can be used for key
	 * handling to move the range line bounds.
	 */
	boolean selDirectionRight = true;
	private String accName;

	/**
	 * Grows or shrinks the range selection by a pixel amount; with no selection, a nonzero amount
	 * starts one at the value bar and extends it.
	 */
	public void selectFromValueBar(int pixels, boolean silent) {
		if (!container.isEmpty() && rangeSelector.isEnabled()) {
			RangeLineAxisModel axes_model = cellRenderer.getAxisModel();
			boolean selected = false;
			if (rangeSelector.isSelected()) {
				// The range is divided by the graph width before multiplying, so a range of 1000
				// over 300 pixels gives 3 per pixel and 5 pixels move 15; a range smaller than the
				// width gives 0.
				long delta = axes_model.getRange() / graphScreen.width * pixels;
				if (selDirectionRight) {
					long newMax = rangeSelector.getMax() + delta;
					// Moving right changes the max; if it would reach the min, the bounds are
					// swapped and the direction flips so later steps move the other border.
					if (newMax > rangeSelector.getMin())
						selected = rangeSelector.select(rangeSelector.getMin(), newMax);
					else {
						selDirectionRight = false;
						selected = rangeSelector.select(newMax, rangeSelector.getMin());
					}

				}
				else {
					long newMin = rangeSelector.getMin() + delta;
					if (newMin < rangeSelector.getMax())
						selected = rangeSelector.select(newMin, rangeSelector.getMax());
					else {
						selDirectionRight = true;
						selected = rangeSelector.select(rangeSelector.getMax(), newMin);
					}
				}

			}
			else if (pixels != 0) {
				// The sign of the first step sets which border later steps move.
				selDirectionRight = pixels > 0;
				rangeSelector.startSelection(valueBar.getPixelPosition());
				selected = rangeSelector.select(valueBar.getPixelPosition() + pixels);
			}
			if (selected) {
				if (!silent)
					container.notifyselectionChanged(rangeSelector.getMin(), rangeSelector.getMax());
				renderer.restoreScreen();
				renderer.setPaintArea(graphScreen);
				rangeSelector.drawSelection(graphScreen, axisScreenTop.height + 1);
				renderer.showScreenBuffer();
			}
		}
	}

	public void enableValueBar(boolean enable) {
		valueBar.setEnabled(enable);
	}

	public void setValueBarPosition(long value) {
		if (valueBar.isEnabled() && !isEmpty()) {
			valueBar.setPosition(value);
			repaintGraphArea(true);
		}
	}

	/**
	 * Moves the value bar by pixels, keeps it within the graph width, repaints the graph and,
	 * unless silent, tells listeners the axis value, found as axis min plus the pixel converted to
	 * a value.
	 */
	public void moveValueBar(int pixels, boolean left, boolean silent) {
		if (valueBar.isEnabled() && !isEmpty()) {
			int px = valueBar.getPixelPosition();
			if (left)
				px -= pixels;
			else
				px += pixels;

			valueBar.setPosition(px);
			valueBar.checkPositionAndAdjust(graphScreen.width);
			repaintGraphArea(true);
			if (!silent) {
				long val = cellRenderer.getAxisModel().getMin() + (long) cellRenderer.getAxisModel().toValue(valueBar.getPixelPosition());
				container.notifyValueBarPositionChanged(val);
			}
		}
	}

	public void setRasterAdapter(RangeLineAxisRasterAdapter adapter) {
		this.cellRenderer.setRasterAdapter(adapter);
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
	 * Wraps the array as a raster anchor list; it reads the captured array on each call, so later
	 * changes to the array are seen.
	 */
	public void enableRasterSelection(final long[] anchors) {
		RasterAnchorsList list = new RasterAnchorsList() {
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
	 * One laid-out row: lineArea spans the whole width, cols holds a cell per table column,
	 * graphArea is the row's part of the graph, and isHeader marks group header rows.
	 */
	static class Line {
		private Rectangle lineArea;
		private Rectangle[] cols;
		private Rectangle graphArea;
		private boolean isHeader;

		private Line(int columns, Rectangle lineArea, boolean isHeader) {
			this.lineArea = lineArea;
			this.isHeader = isHeader;
			this.cols = new Rectangle[columns];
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
		 * Returns the column whose cell covers x, or -1 when none does.
		 */
		public int getColIndex(int x) {
			for (int i = 0; i < cols.length; i++)
				if (cols[i].isInXRange(x))
					return i;
			return -1;
		}

		private void updateGraphArea(Rectangle rec) {
			// The graph strip uses the graph's x and width with the row's y, moved up 2 pixels and
			// made 6 pixels lower than the row.
			graphArea.update(rec.x, lineArea.y - 2, rec.width, lineArea.height - 6);
		}
	}

	public void setAccessibleControlName(String name) {
		this.accName = name;
	}

	/**
	 * Builds spoken text naming the chart and, for each group that resizedDrawingArea would lay
	 * out, its column count, line count and column names.
	 */
	public String getAccessibleName() {
		StringBuilder text = new StringBuilder(this.accName == null ? "Range Line Table" : accName);
		text.append(',');
		List<TableGroup> groups = new ArrayList<TableGroup>();
		for (TableGroup g : container.getGroups())
			if ((g.getRangeLine() != null && !g.getRangeLine().isEmpty()) || !container.getItems(g).isEmpty())
				groups.add(g);

		if (groups.isEmpty())
			text.append("is empty");
		else {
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

				for (int i = 0; i < g.getColumnCount(); i++) {
					text.append(',');
					// "and," goes before the last name only when there are two or more columns;
					// columns A, B and C give ",A,B,and,C".
					if (i > 0 && i + 1 == g.getColumnCount())
						text.append("and,");
					text.append(g.getColumnName(i));
				}
			}
		}

		return text.toString();
	}

	/**
	 * Describes the focused part of the selected row: for the graph column its ranges, stamps and
	 * group line; otherwise the column name and cell value. Returns empty text with no selection.
	 */
	public String getAccessibleText() {
		StringBuilder result = new StringBuilder();

		RangeLineTableDataSet data = getSelection();
		if (data != null) {

			Line line = contents.get(data);
			if (focusedCol == line.cols.length) {
				// ranges and stamps
				this.getRanges(data, result);

				// group range
				RangeLineDataSet group = data.getGroup().getRangeLine();
				if (group != null) {
					result.append("group, ");
					result.append(getValue(group.getName(), "undefined"));
					result.append(",");
					this.getRanges(group, result);
				}
			}
			else {
				// cell value
				result.append(getValue(data.getGroup().getColumnName(focusedCol)));
				result.append(", ");
				result.append(getValue(data.getValue(focusedCol)));
			}
			result.append(", to move in the table use the arrow keys");
		}

		return result.toString();
	}

	private void getRanges(RangeLineDataSet data, StringBuilder result) {
		// ranges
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
		}
		else
			result.append("range line with no ranges defined");
		// stamps
		if (!data.getAllTimeStamps().isEmpty()) {
			int stampsCount = data.getAllTimeStamps().size();
			result.append(',');
			result.append(stampsCount);
			result.append(", ");
			result.append(stampsCount > 1 ? "stamps" : "stamp");
			result.append(" available");
			for (TimeStamp s : data.getAllTimeStamps()) {
				result.append(", stamp at, ");
				result.append(getAxisValue(s.getValue()));
				String tip = s.getTooltip();
				// A stamp's tooltip is added only when it has non-blank text.
				if (tip.trim().length() > 0) {
					result.append(',');
					result.append(tip);
					result.append(' ');
				}
			}
		}
		else
			result.append("no stamps defined, ");
	}

	/**
	 * Null or blank values are read out as "empty", so speech never has a silent gap.
	 */
	private String getValue(String value) {
		return value == null || value.trim().length() == 0 ? "empty" : value;
	}

	private String getValue(String value, String defText) {
		return value == null || value.trim().length() == 0 ? defText : value;
	}

	/**
	 * Values use the caption provider with the current raster size when one is set, else their
	 * plain decimal form.
	 */
	private String getAxisValue(long value) {
		if (axisCaptionProvider != null)
			return this.axisCaptionProvider.getValueCaption(value, cellRenderer.getRasterSize());
		else
			return String.valueOf(value);
	}
}
