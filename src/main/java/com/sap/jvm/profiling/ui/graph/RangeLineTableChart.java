/*
 * Lays out and paints a table of grouped rows next to a graph area of range lines, and turns
 * renderer mouse and keyboard events into row, cell, range and value-bar selections.
 * resizedDrawingArea rebuilds every screen rectangle and the contents map of per-row geometry.
 * Painting, hit-testing, selection and the accessible texts all read that map, so they only work
 * after a layout has run. A left press stores an action code in the mouse controller, and the drag
 * and release handlers switch on that code. The container holds groups, items and column widths.
 * The cell renderer, range selector and value bar share one axis model for value-to-pixel
 * conversion.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisModel;
import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisRasterAdapter;
import com.sap.jvm.profiling.ui.graph.axes.RasterAnchorsList;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineTableDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.layouting.RangeLineTableLayoutListener;
import com.sap.jvm.profiling.ui.graph.mouse.RangeTableGraphMouseController;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Top-level of the Range-Line-Table components, which wraps all necessary 
 * features to provide a table with value range graphs.
 */
public class RangeLineTableChart implements RendererActionListener 
{
	/**
	 * Drawing surface for all output; the constructor registers this chart as its action listener,
	 * so resize, paint and mouse callbacks arrive here.
	 */
	private Renderer renderer;
	
	/**
	 * Source of groups, items, column widths and table width, and the channel through which graph
	 * selection events reach their listeners.
	 */
	private RangeLineTableContainer container;
	private RangeLineTableCellRenderer cellRenderer;

	/**
	 * These regions are recomputed on every resizedDrawingArea call; hit tests and painting read
	 * them, so they hold zero-sized values until the first layout.
	 */
	private Rectangle mainScreen = new Rectangle();		//all graph areas
	private Rectangle minScreen = new Rectangle();  //graph-area without axes
	private Rectangle axisScreenTop = new Rectangle(); //only axis area
	private Rectangle axisScreenBottom = new Rectangle(); //only axis area in bottom
	private Rectangle tableScreen = new Rectangle(); //only table area
	private Rectangle graphScreen = new Rectangle(); //only graph area
	
	/**
	 * Keys are TableGroup objects for header rows and RangeLineTableDataSet items for data rows.
	 * Insertion order is top-to-bottom display order, and the paint loops depend on it when
	 * drawing separators between neighbouring rows.
	 */
	private Map<Object,Line> contents = new LinkedHashMap<Object,Line>();
	private List<Rectangle> tableSashes = new ArrayList<Rectangle>(); //each sash between two columns
	private Rectangle mainSash = new Rectangle(); //sash between graph and content
	
	/**
	 * Index into tableSashes, recorded on a left press over a column sash and read while dragging
	 * (action 101) to know which column to resize.
	 */
	private int sashIndex = 0;  // current index of table column sash
	
	/**
	 * Expected to be a key of contents; repaint methods reset it to null when the row is no longer
	 * laid out.
	 */
	private RangeLineTableDataSet selection = null;
	/**
	 * Values below the row's column count focus that table cell; a value equal to cols.length
	 * means the row's range-line graph is focused. That is how painting, setSelection and
	 * getAccessibleText tell the two cases apart.
	 */
	private int focusedCol = 0;

	/**
	 * Keeps the left-button action code: 3 new range, 4 range dragged, 5/6 moving the min/max
	 * border, 7 click inside the range, 100 main sash drag, 101 column resize, 102 row selection.
	 */
	private RangeTableGraphMouseController mouseController;
	private Color selectionColor;
	private Color selectionTextColor;
	private List<RangeLineSelectionListener<RangeLineTableDataSet>> selectionListeners 
								= new ArrayList<RangeLineSelectionListener<RangeLineTableDataSet>>();
	/**
	 * When false, setSelection, cell focus moves, the default action and double-click row
	 * notifications all do nothing.
	 */
	private boolean linesSelectable = true; //decides if the lines are selectable (also by keyboard)
	
	/**
	 * Both use the cell renderer's axis model, so selection borders and the value bar line up with
	 * the painted lines.
	 */
	private RangeLineTableRangeSelector rangeSelector;	
	private RangeLineTableValueBar valueBar;
	
	/**
	 * Both flags are read only during layout and painting; changing them has no visible effect
	 * until the next refresh.
	 */
	private boolean show_table = true;  // table is visible
	private boolean show_graph_axis = true; 
	
	/**
	 * Kept here as well as in the cell renderer so that getAxisValue can format values for the
	 * accessible texts.
	 */
	private RangeLineAxisCaptionProvider axisCaptionProvider;
	/**
	 * Only one layout listener is held; setting another replaces it.
	 */
	private RangeLineTableLayoutListener layoutListener;


	/**
	 * Constructor to create the chart
	 * @param renderer the corresponding or supporting renderer
	 */
	public RangeLineTableChart(Renderer renderer) 
	{
		// Registering before the sub-components exist is harmless because the renderer calls back
		// only later, on initialization, resize, paint or input.
		this.renderer = renderer;
		this.renderer.addRendererActionListener(this);
		
		container = new RangeLineTableContainer(renderer);
		cellRenderer = new RangeLineTableCellRenderer(renderer,container);
		// The selector and value bar get the same axis model instance that the cell renderer
		// paints with.
		rangeSelector = new RangeLineTableRangeSelector(renderer, cellRenderer.getAxisModel());
		valueBar = new RangeLineTableValueBar(renderer, cellRenderer.getAxisModel());
		this.mouseController = new RangeTableGraphMouseController();
		
		// Selection colors start as the renderer defaults.
		this.selectionColor = renderer.getDefaultSelectionColor();
		this.selectionTextColor = renderer.getDefaultSelectionTextColor();
	}


	public Renderer getRenderer() 
	{
		return renderer;
	}
	
	
	/**
	 * Only sets the axis range on the cell renderer's model; nothing is repainted here, so a
	 * refresh or repaintControl is needed to show the new scale.
	 */
	public void adjustAxes(long min, long max)
	{
		cellRenderer.getAxesModel().setRange(min, max);
	}
	
	
	/**
	 * Existing selection is kept; it just can no longer be changed by user input or by
	 * setSelection.
	 */
	public void setLineSelectable(boolean selectable)
	{
		this.linesSelectable = selectable;
	}
	
	
	@Override
	public void dispose()
	{
		//Nothing to do
	}


	/**
	 * Columns are packed before the first layout so that layoutTable works with packed widths.
	 */
	@Override
	public void initializedDrawingArea( Renderer source)
	{
		container.packTable();
		resizedDrawingArea(source);
	}


	/**
	 * Rebuilds all geometry for the current renderer size, then repaints and informs the layout
	 * listener. The order matters: the regions first, then the rows, then the column rectangles
	 * (layoutTable needs the final tableScreen and all rows), and only then painting.
	 */
	@Override
	public void resizedDrawingArea(Renderer source )
	{
		// Every other region is derived from mainScreen.
		mainScreen.update(0, source.getHeight(), source.getWidth() - 1, source.getHeight() - 1);
		
		// The top axis strip is one font height tall when axes are shown, otherwise a 4-pixel gap.
		axisScreenTop.update(mainScreen.x, mainScreen.y, mainScreen.width, 
								show_graph_axis ? source.getFontHeight() : 4);
		
		// Caps the table width at mainScreen.width minus getMinTableWidth(); for example an
		// 800-pixel area with a value of 50 limits the table to 750.
		if (container.getTableWidth() > mainScreen.width - container.getMinTableWidth())
			container.setTableWidth(mainScreen.width - container.getMinTableWidth());
		
		// With the table shown it sits at the left below the top axis, a 5-pixel main sash
		// follows, and the graph takes the rest up to mainScreen.x_end. When hidden, table and
		// sash get zero width, so the graph starts at mainScreen.x.
		if (show_table)
		{
			tableScreen.update(mainScreen.x, axisScreenTop.y_end, 
					container.getTableWidth(), mainScreen.height - axisScreenTop.height);
			
			mainSash.update(tableScreen.x_end, tableScreen.y, 5, tableScreen.height);

			graphScreen.update(mainSash.x_end, axisScreenTop.y, 
					mainScreen.x_end - mainSash.x_end, mainScreen.height);
		}
		else
		{
			tableScreen.update(mainScreen.x, axisScreenTop.y_end, 
					   0, mainScreen.height - axisScreenTop.height);
			
			mainSash.update(tableScreen.x_end, tableScreen.y, 0, tableScreen.height);

			graphScreen.update(mainSash.x_end, axisScreenTop.y, 
					mainScreen.x_end - mainSash.x_end, mainScreen.height);
		}
		
		// The axis model needs the graph width to map values to pixels before any line is painted.
		cellRenderer.updateAxisModelScreenWidth(graphScreen.width);

		// All Line objects are recreated, so Line references held from an earlier layout no longer
		// match contents.
		contents.clear();
		
		int offset = tableScreen.y;
		// Row height is the font height, but at least 16, plus 4 pixels.
		int fontHeight = renderer.getFontHeight() < 16 ? 16 : renderer.getFontHeight();
		
		// A group gets rows only if its own range line has content or it has items;
		// getAccessibleName applies the same rule.
		for (RangeLineTableDataSet.TableGroup group : container.getGroups())
		{
			// only groups with a range line or items are shown
			if ((group.getRangeLine() != null && !group.getRangeLine().isEmpty())
			   		|| !container.getItems(group).isEmpty())
			{
				// insert line for group name
				Line header = new Line(
						container.getColumnCount(),
						new Rectangle(tableScreen.x, offset, mainScreen.width, fontHeight+4), true);
						
				// Each following row starts 2 pixels above the previous row's y_end, so
				// neighbouring rows share their border.
				offset = header.getLineArea().y_end - 2;

				// Each row's graph area is derived from graphScreen, with the row's vertical
				// position.
				header.updateGraphArea(graphScreen);
				// The header row is stored under the group object itself, which is how painting
				// and double-click handling find it.
				contents.put(group, header);  // group is the key

				// insert lines for all items
				for(RangeLineTableDataSet item : container.getItems(group))
				{
					Line line = new Line(
						container.getColumnCount(),
						new Rectangle(tableScreen.x, offset, mainScreen.width, fontHeight+4), false);
						
					offset = line.getLineArea().y_end - 2;

					line.updateGraphArea(graphScreen);
					contents.put(item, line);
				}
			}
		}
		
		// The region heights are reduced by the final row offset before the bottom axis is placed
		// at the table's end.
		tableScreen.update(tableScreen.width, tableScreen.height - offset);
		graphScreen.update(graphScreen.width, graphScreen.height - offset);
		mainSash.update(mainSash.width, mainSash.height - offset);
		
		// The bottom axis uses the clamped row font height (at least 16) when axes are shown,
		// otherwise zero height.
		axisScreenBottom.update(mainScreen.x, tableScreen.y_end, mainScreen.width, 
				                show_graph_axis ? fontHeight : 0);
		
		// minScreen is exposed through getMinScreen.
		minScreen.update(axisScreenTop.x, axisScreenTop.y, axisScreenTop.width, 
						axisScreenTop.y - axisScreenBottom.y_end);

		layoutTable();
		
		repaintDrawingArea(source);
		// Listeners get the row rectangles after the repaint.
		notifyLayoutlisteners(contents);
	}
	
	
	/**
	 * Passes a HashMap from each group or item to its row rectangle. These are the Lines' own
	 * Rectangle objects, and the map does not keep display order.
	 */
	private void notifyLayoutlisteners(Map<Object,Line> data)
	{
		if (layoutListener != null)
		{
			HashMap<Object,Rectangle> lines = new HashMap<Object,Rectangle>(data.size());
			
			for(Map.Entry<Object,Line> item : data.entrySet())
				lines.put(item.getKey(), item.getValue().lineArea);
			
			layoutListener.layoutChanged(lines);
		}
	}
	
	
	@Override
	public void repaintDrawingArea(Renderer source)
	{
		// The paint area is reset to null, so the full repaint is not limited to the graph region
		// that selection redraws set.
		renderer.setPaintArea(null);

		renderer.clearDrawingArea();

		// With no data, only the cleared area is shown: no table, axis or grid.
		if (container.isEmpty())
		{
			renderer.showScreenBuffer();
			return;
		}
		
		//draw selection-bar behind all other lines
		Line selectedLine = null;
		
		// The selection bar is filled before the table and graph, so text and lines are drawn on
		// top of it. A selection with no row in contents is dropped here.
		if (this.selection != null)
		{
			selectedLine = contents.get(this.selection);
			
			if (selectedLine == null)
				selection = null;
			else
			{
				renderer.setFillColor(selectionColor);

				// A focused control gets a solid bar; otherwise the same bar is drawn at alpha 30
				// as a faint highlight, and alpha is then restored to 255.
				if (renderer.isFocused())
					renderer.fillRectangle(selectedLine.getLineArea().x, selectedLine.getLineArea().y,
											tableScreen.width, selectedLine.getLineArea().height);
				else
				{
					renderer.setAlpha(30);
					renderer.fillRectangle(selectedLine.getLineArea().x, selectedLine.getLineArea().y,
											tableScreen.width, selectedLine.getLineArea().height);
					renderer.setAlpha(255);
				}
				
				renderer.setDefaultColors();
			}
		}
		
		// The graph is always painted, even when the table is hidden.
		if (show_table)
			repaintTableArea(false);
		
		repaintGraphArea(false);
		
		renderer.showScreenBuffer();
	}
	
	
	/**
	 * standalon true means this is called on its own: it clears the graph and both axis strips
	 * first and shows the buffer at the end. False means it is part of repaintDrawingArea, which
	 * does both itself.
	 */
	private void repaintGraphArea(boolean standalon)
	{
		if (standalon)
		{
			renderer.setDefaultColors();
			renderer.fillRectangle(graphScreen.x, graphScreen.y, 
								   graphScreen.width, graphScreen.height);

			renderer.fillRectangle(axisScreenTop.x, axisScreenTop.y, 
								   axisScreenTop.width, axisScreenTop.height);
			
			renderer.fillRectangle(axisScreenBottom.x, axisScreenBottom.y, 
								   axisScreenBottom.width, axisScreenBottom.height);
			
			// In standalone mode a stale selection is dropped, but no selection bar is drawn here.
			if (this.selection != null)
			{
				Line line = contents.get(this.selection);
				
				if (line == null)
					selection = null;
			}
		}

		//grid
		if (cellRenderer.getAxisModel().getRange() > 0)
		{
			//first group grey area
			for (Map.Entry<Object,Line> entry : contents.entrySet())
				if (entry.getValue().isHeader)
				{
					// Header rows get a light grey band across the graph first, so that group
					// lines paint over it.
					renderer.setForeground(Color.LIGHT_GRAY);
					renderer.setFillColor(Color.LIGHT_GRAY);

					renderer.fillRectangle(entry.getValue().getGraphArea().x, 
							entry.getValue().getLineArea().y, 
							graphScreen.width, entry.getValue().getLineArea().height);
					
					renderer.setDefaultColors();
				}
			
			if (show_graph_axis)
				cellRenderer.paintAxis(axisScreenTop, axisScreenBottom, graphScreen);
			
			// The cache is cleared before the lines are painted again.
			cellRenderer.clearVisibleTSCache();
			
			Line lastLine = null;
			
			//now graph data
			for (Map.Entry<Object,Line> entry : contents.entrySet())
			{
				// A header row paints its group's own range line, if it has one, in header style;
				// the group's items are separate entries.
				if (entry.getValue().isHeader())
				{
					RangeLineDataSet data = ((RangeLineTableDataSet.TableGroup)entry.getKey()).getRangeLine();
					
					if (data != null)
						cellRenderer.paintLine(entry.getValue().graphArea, data, true, false);
				}
				else
					cellRenderer.paintLine(entry.getValue().graphArea, (RangeLineDataSet)entry.getKey(), 
								false, renderer.isFocused() && entry.getKey() == selection 
									                 && focusedCol == entry.getValue().cols.length);
					

				//draw helper lines
				renderer.setForeground(entry.getValue().isHeader() ? Color.GRAY : Color.LIGHT_GRAY);

				// The separator under a data row is drawn when the next entry is handled, so the
				// last row gets none. Its colour is picked from that next entry: light grey, or
				// grey when the next entry is a header.
				if (lastLine != null && !lastLine.isHeader())
					renderer.drawLine(
							lastLine.getGraphArea().x, lastLine.getLineArea().y_end, 
							lastLine.getGraphArea().x_end, lastLine.getLineArea().y_end);
				
				// A header row always gets a grey line at its bottom.
				if (entry.getValue().isHeader())
					renderer.drawLine(
							entry.getValue().getGraphArea().x, entry.getValue().getLineArea().y_end, 
							entry.getValue().getGraphArea().x_end, entry.getValue().getLineArea().y_end);

				lastLine = entry.getValue();
			}
		}
		else
		{
			//no usuable data
			Rectangle rec = new Rectangle(graphScreen.x, 
					graphScreen.y - axisScreenTop.height, 
					graphScreen.width - 1, 
					graphScreen.height - axisScreenTop.height - 1);

			rec.drawAndFill(renderer, Color.DARK_GRAY, new Color(255, 244, 244));
		}
		
		// The screen is saved before the range selection or value bar is drawn. Later drag and
		// release handlers use restoreScreen to redraw only that overlay instead of all lines.
		renderer.saveScreen();		
		
		//no range selection, but value bar
		if (!rangeSelector.drawSelection(graphScreen, axisScreenTop.height+1))
			if (valueBar.isEnabled())
				valueBar.drawValueBar(graphScreen, show_graph_axis);
		
		if (standalon) 
			renderer.showScreenBuffer();
	}
	
	
	/**
	 * Builds the column sashes and each row's column rectangles from the container widths. Every
	 * column but the last is placed at the running offset, with a 2-pixel sash after it. The first
	 * column whose sash falls outside the table's x range is cut at the main sash and the loop
	 * stops, so later columns keep no rectangle. The last column fills the space up to mainSash.x
	 * only when all earlier sashes fit.
	 */
	private void layoutTable()
	{
		tableSashes.clear();

		int offset = tableScreen.x;
		boolean allIn = true;
		
		for (int i = 0; i < container.getColumnCount()-1; i++) 
		{
			int width = container.getColumnWidth(i);
			
			// The sash for column i starts right where column i ends, at offset plus width.
			Rectangle sash = new Rectangle(offset + width, tableScreen.y, 2, tableScreen.height);
			
			if (tableScreen.isInXRange(sash))
			{
				// The next column starts after this sash.
				offset = sash.x_end;
				tableSashes.add(sash);
				
				for (Line line: contents.values())
					line.cols[i] = new Rectangle(sash.x-width, line.getLineArea().y, 
												width, line.getLineArea().height);
			}
			else
			{
				// The cut width subtracts how far the sash overshoots mainSash.x; with width 120
				// and an overshoot of 30, the column keeps 90 pixels.
				for (Line line: contents.values())
					line.cols[i] = new Rectangle(sash.x-width, line.getLineArea().y, 
												width - (sash.x-mainSash.x), 
												line.getLineArea().height);
				
				allIn = false;
				break;
			}
		}
			
		if (allIn)
			for (Line line: contents.values())
				line.cols[container.getColumnCount()-1] 
						= new Rectangle(offset, line.getLineArea().y, 
										mainSash.x - offset, line.getLineArea().height);
	}


	/**
	 * standalone true repaints the table background and the selection bar itself and shows the
	 * buffer at the end; used by refreshTable after a column resize.
	 */
	private void repaintTableArea(boolean standalone)
	{
		if (standalone)
		{
			renderer.setDefaultColors();
			renderer.fillRectangle(tableScreen.x, tableScreen.y, 
								tableScreen.width, tableScreen.height);
		
			if (selection != null)
			{
				Line line = contents.get(selection);
				
				if (line == null)
					selection = null;
				else
				{
					renderer.setFillColor(renderer.getDefaultSelectionColor());
					
					if (renderer.isFocused())
						renderer.fillRectangle(line.getLineArea().x, line.getLineArea().y, 
								tableScreen.width, line.getLineArea().height);
					else
					{
						renderer.setAlpha(30);
						renderer.fillRectangle(line.getLineArea().x, line.getLineArea().y, 
											   tableScreen.width, line.getLineArea().height);
						renderer.setAlpha(255);
					}
					
					renderer.setDefaultColors();
				}
			}
		}		
		
		for (Map.Entry<Object,Line> entry : contents.entrySet())
		{
			Line line = entry.getValue();
			
			// A header row gets a semi-transparent gradient (alpha 150), a thin rectangle under
			// it, and header cells rendered from the group's data.
			if (line.isHeader())
			{
				renderer.setAlpha(150);
				renderer.setForeground(renderer.getDefaultHeaderBackground());
				renderer.setFillColor(renderer.getDefaultInactiveHeaderBackground());
				renderer.fillGradientRectangle(line.getLineArea().x, line.getLineArea().y, 
						 tableScreen.width, line.getLineArea().height,true);
				renderer.setAlpha(255);
				renderer.setDefaultColors();
				
				renderer.drawRectangle(line.getLineArea().x, line.getLineArea().y_end + 2, 
										  tableScreen.width, 2);
				
				for (int i = 0; i < line.cols.length; i++)
				{
					// Columns that layoutTable cut off have no rectangle and are skipped.
					if (line.cols[i] == null)
						continue;

					cellRenderer.renderTableHeaderCell(i, line.cols[i], 
							(RangeLineTableDataSet.TableGroup)entry.getKey());
				}
			}
			else
			{
				renderer.setDefaultColors();
				renderer.drawLine(line.getLineArea().x, line.getLineArea().y_end, 
								line.getLineArea().x + tableScreen.width, 
								line.getLineArea().y_end);
				
				Color defaultTextColor = renderer.getForeground();
				RangeLineTableDataSet data = (RangeLineTableDataSet)entry.getKey();
				
				for (int i = 0; i < line.cols.length; i++)
				{
					if (line.cols[i] == null)
						continue;
					
					// The selected row's text uses selectionTextColor only while focused. The cell
					// whose index equals focusedCol is flagged as focused.
					cellRenderer.renderTableCell(i, line.cols[i],data, 
						data == selection && renderer.isFocused() 
								? selectionTextColor : defaultTextColor, 
							renderer.isFocused() && focusedCol == i 
										 && data == selection);
				}
				
				renderer.setDefaultColors();
			}
		}
			
		// Vertical separators for the column sashes run 2 pixels past the table's y_end.
		for (Rectangle sash : tableSashes)
			renderer.drawLine(sash.x, sash.y, sash.x, sash.y_end + 2);
		
		renderer.setDefaultColors();
		// The main sash is painted 2 pixels wide, although its hit area laid out in
		// resizedDrawingArea is 5 pixels wide.
		renderer.fillRectangle(mainSash.x, mainSash.y, 2, mainSash.height -1);
		renderer.setForeground(renderer.getDefaultForeground());
		renderer.drawRectangle(mainSash.x, mainSash.y, 2, mainSash.height -1);
		renderer.drawRectangle(tableScreen.x, tableScreen.y, 
								tableScreen.width, tableScreen.height - 1);
		
		if (standalone)
			renderer.showScreenBuffer();
	}
	
	
	/**
	 * In the table, a double click on a header cell packs that column, and a double click on an
	 * item row, in its table or graph part, notifies double-click listeners. In the graph, rows
	 * are matched by their graph area. Each group is skipped while an enabled range selection
	 * exists, so no row is reported then.
	 */
	@Override
	public void mouseDoubleClicked(Renderer source, int x, int y)
	{
		if (tableScreen.isIn(x, y))
		{
			for (RangeLineTableDataSet.TableGroup group : container.getGroups())
			{
				Line headerLine = contents.get(group);
				
				if (headerLine != null)
				{
					if (headerLine.getLineArea().isIn(x, y))
					{
						for (int i = 0; i < headerLine.cols.length; i++)
						{
							if (headerLine.cols[i] != null && headerLine.cols[i].isIn(x, y))
							{
								// The last column is packed with true and followed by a full
								// refresh, because the whole chart is laid out again. Other
								// columns only need the table re-laid-out.
								if (i == headerLine.cols.length -1)
								{
									container.packColumn(i,true);
									refresh();
								}
								else
								{
									container.packColumn(i,false);
									refreshTable();
								}
								
								return;
							}
						}
					}
				}
				
				for (RangeLineTableDataSet data : container.getItems(group))
				{
					Line line = contents.get(data);
							
					if (linesSelectable && line != null && 
							(line.lineArea.isIn(x, y) || line.graphArea.isIn(x, y)))
					{
						notifyLineDoubleClickSelection(data);
						return;
					}
				}
			}
		}
		
		if (graphScreen.isIn(x, y))
		{
			for (RangeLineTableDataSet.TableGroup group : container.getGroups())
			{
				if (rangeSelector.isEnabled() && rangeSelector.isSelected())
					continue;
				
				for (RangeLineTableDataSet data : container.getItems(group))
				{
					Line line = contents.get(data);
							
					if (linesSelectable && line != null && line.graphArea.isIn(x, y))
					{
						notifyLineDoubleClickSelection(data);
						return;
					}
				}
			}			
		}		
	}
	
	
	/**
	 * Shared by mouse double clicks and performDefaultActionSelection.
	 */
	private void notifyLineDoubleClickSelection(RangeLineTableDataSet data)
	{
		for (RangeLineSelectionListener<RangeLineTableDataSet> l : this.selectionListeners)
			l.lineDoubleClickSelection(data);
	}
	
	
	/**
	 * Records the press, then picks the left action by region in priority order: main sash, column
	 * sash, table row, then graph. mouseMovedByLeftPressed and mouseUpLeft act on that choice.
	 */
	@Override
	public void mouseDownLeft(Renderer source, int x, int y)
	{
		mouseController.mouseDownLeft(x, y);
		
		if (mainSash.isIn(x, y))
			mouseController.setLeftAction(100); // main sash drag
		
		else if (tableScreen.isIn(x, y))
		{
			//sashes of cols
			for (int i = 0; i < tableSashes.size(); i++)
			{
				if (tableSashes.get(i).isIn(x,y))
				{
					mouseController.setLeftAction(101); // column resize
					sashIndex = i; //need to know column
					return;
				}
			}

			//click on row ?
			for (Map.Entry<Object,Line> entry : contents.entrySet())
				if (!entry.getValue().isHeader() 
						&& entry.getValue().getLineArea().isInYRange(y))
				{
					RangeLineTableDataSet newSelection = (RangeLineTableDataSet)entry.getKey();
					int newFocusedCell = entry.getValue().getColIndex(x);
					
					// Clicking another cell of the already selected row repaints and sends
					// cellSelected here, because setSelection below returns early for an unchanged
					// selection. For a new row, focusedCol is updated first so that setSelection
					// reports the clicked cell.
					if (newSelection == selection && newFocusedCell != focusedCol)
					{
						focusedCol = newFocusedCell;
						repaintDrawingArea(renderer);
						
						if (linesSelectable)
						{
							for (RangeLineSelectionListener<RangeLineTableDataSet> l : this.selectionListeners)
								l.cellSelected(selection, focusedCol);
						}
					}
					else
						focusedCol = newFocusedCell;
					
					setSelection(newSelection);
					mouseController.setLeftAction(102); // line selection
					break;
				}
		}
		else if (graphScreen.isIn(x, y))
		{
			// Range selector hit tests work in x relative to the graph's left edge.
			int x_trans = graphScreen.getXinRec(x);
			
			if (rangeSelector.isMinBorderHovered(x_trans))
			{
				// When dragging the min border, the max is fixed as the anchor; the max border
				// does the reverse.
				rangeSelector.setMaxAsStart();
				mouseController.setLeftAction(5); // adjust selection minimum
			} 
			
			else if (rangeSelector.isMaxBorderHovered(x_trans))
			{
				rangeSelector.setMinAsStart();
				mouseController.setLeftAction(6); // adjust selection maximum
			} 
			
			else if (rangeSelector.isHovered(x_trans))
				mouseController.setLeftAction(7); // click on selection
			
			else if (rangeSelector.isEnabled())
			{
				rangeSelector.startSelection(x_trans);
					
				mouseController.setLeftAction(3); // new range selection
			}
		}
	}


	@Override
	public void mouseDownRight(Renderer source, int x, int y)
	{
		mouseController.mouseDownRight(x, y);
	}

	
	@Override
	public void mouseUpLeft(Renderer source, int x, int y)
	{
		// Acts on the action chosen at press time, as changed by dragging, to finish the gesture.
		switch (mouseController.getLeftAction())
		{
			// Action 3 still set at release means the press in the graph was not dragged into a
			// range. If a range is selected it is cleared, and the value bar is redrawn over the
			// saved screen. Otherwise control falls through to case 0.
			case 3: // new range selection
				if (rangeSelector.isSelected())
				{
					rangeSelector.resetSelection();
					container.notifySelectionReset();
					
					renderer.restoreScreen();
					valueBar.drawValueBar(graphScreen, show_graph_axis);
					
					renderer.showScreenBuffer();
					
					break;
				}
				
				else if (rangeSelector.isSelected())
					break;
					
			// A click in the graph clears any range selection and selects the data row under y
			// with the graph part focused (focusedCol = cols.length).
			case 0: // no action
				// check if a line was selected
				if (graphScreen.isIn(x, y))
				{
					this.rangeSelector.resetSelection();
					container.notifySelectionReset();

					this.repaintGraphArea(true);

					if (linesSelectable)
						for (Map.Entry<Object, Line> entry : contents.entrySet())
							if (!entry.getValue().isHeader()
									&& entry.getValue().getGraphArea().isInYRange(y)) 
							{
									RangeLineTableDataSet newSelection = (RangeLineTableDataSet) entry.getKey();
									int newFocusedCell = entry.getValue().cols.length;

									// Moving focus from a cell to the graph of the same row sends
									// rangeLineSelected directly, since setSelection does not
									// notify for an unchanged row.
									if (newSelection == selection && newFocusedCell != focusedCol) 
									{
										focusedCol = newFocusedCell;
										repaintDrawingArea(renderer);
										
										if (linesSelectable)
											for (RangeLineSelectionListener<RangeLineTableDataSet> l 
												                  : this.selectionListeners)
												l.rangeLineSelected(newSelection);
									}
									else
										this.focusedCol = newFocusedCell;

									setSelection((RangeLineTableDataSet) entry.getKey());
							}
				}
				break;
				
			// After a border drag the resize cursor is set, then handling falls through to case 4.
			case 5: // adjust selection minimum
			case 6: // adjust selection maximum
				renderer.setCursor(Renderer.CursorType.CURSOR_RESIZE);
				
			case 4: // selection scaled

				// The finished range is snapped to the raster. If that changed it, the overlay is
				// redrawn over the saved screen within the graph area; if snapping removed the
				// selection, a reset is sent and the value bar is shown again.
				if (rangeSelector.adaptSelectionToRaster())
				{
					renderer.restoreScreen();
					renderer.setPaintArea(graphScreen);
					
					if (rangeSelector.isSelected())
						rangeSelector.drawSelection(graphScreen, axisScreenTop.height+1);
					else
					{
						container.notifySelectionReset();
						
						valueBar.drawValueBar(graphScreen, show_graph_axis);
					}

					renderer.showScreenBuffer();
				}
				
				// Listeners get the final, snapped bounds of a remaining selection.
				if (rangeSelector.isSelected())
					container.notifySelected(
						rangeSelector.getMin(), 
						rangeSelector.getMax());
				break;
			
			// A click inside an existing range reports the click and then clears the range.
			case 7: // click on selection
				this.container.notifySelectionClickedOn();
				
				this.rangeSelector.resetSelection();
				container.notifySelectionReset();
				
				this.repaintGraphArea(true);
				break;
			
			default:
				break;
		}
	}


	@Override
	public void mouseUpRight(final Renderer source, int x, int y)
	{
	}
	

	@Override
	public void mouseHovered(Renderer source, int x, int y)
	{
		// check hover of timestamps
		this.cellRenderer.provideToolTip(source, x, y);
	}


	/**
	 * The cursor is reset to default each move and set to resize only over the main sash (when the
	 * table is shown), a column sash or a range border.
	 */
	@Override
	public void mouseMoved(Renderer source, int x, int y)
	{
		//column resize etc.
		renderer.setCursor(null);
		
		if (show_table && mainSash.isIn(x,y))
			renderer.setCursor(Renderer.CursorType.CURSOR_RESIZE);
		
		else if (tableScreen.isIn(x,y))
		{
			//sashes of cols
			for (Rectangle sash : tableSashes)
				if (sash.isIn(x,y))
				{
					renderer.setCursor(Renderer.CursorType.CURSOR_RESIZE);
					return;
				}
		}
		else if (graphScreen.isIn(x, y))
		{
			int x_trans = graphScreen.getXinRec(x);
			
			if (rangeSelector.isMinBorderHovered(x_trans)
					|| rangeSelector.isMaxBorderHovered(x_trans))
				renderer.setCursor(Renderer.CursorType.CURSOR_RESIZE);
		}
	}
	

	@Override
	public void mouseMovedByLeftPressed(Renderer source, int x, int y)
	{
		int offset;
		
		// Only drag gestures chosen on press react here; all others are ignored.
		switch (mouseController.getLeftAction())
		{
			case 3: // new range selection
			case 4: // selection scaled
			case 5: // adjust selection minimum
			case 6: // adjust selection maximum
				// A range drag that changes the selection switches the action to 4, so the release
				// snaps it to the raster and skips the click path. Listeners get
				// notifyselectionChanged on every change.
				if (!container.isEmpty())
					if (rangeSelector.select(graphScreen.getXinRec(x)))
					{
						mouseController.setLeftAction(4);
					
						renderer.restoreScreen();
						renderer.setPaintArea(graphScreen);
						
						rangeSelector.drawSelection(graphScreen, axisScreenTop.height+1);
						container.notifyselectionChanged(rangeSelector.getMin(), rangeSelector.getMax());
						
						renderer.showScreenBuffer();
					}
				break;
			
			case 100: // main sash drag
				// The table width follows the mouse; resizedDrawingArea inside refresh then caps
				// it.
				container.setTableWidth(x - tableScreen.x);
				refresh();
				break;
				
			case 101: // column resize
				// The resized column starts at the table's left edge for the first column,
				// otherwise at the end of the previous sash, so its new width is the mouse x minus
				// that start.
				offset = sashIndex == 0 ? tableScreen.x : tableSashes.get(sashIndex - 1).x_end;
				container.setColumnWidth(sashIndex,x - offset);
				refreshTable();
				break;

			default:
				break;
		}
	}
	

	@Override
	public void mouseMovedByRightPressed(Renderer source, int x, int y)
	{
	}


	/**
	 * Does nothing until the renderer is visible and initialized. Relayout already repaints, and
	 * the second repaint draws the axis as packed by packAxis.
	 */
	public void refresh()
	{
		if (renderer.isVisibleInitialized())
		{
			resizedDrawingArea(renderer);

			cellRenderer.packAxis();
			
			repaintDrawingArea(renderer);
		}
	}
	
	
	/**
	 * Re-lays out only the columns of the existing rows and repaints only the table; rows and
	 * graph are unchanged.
	 */
	public void refreshTable()
	{
		if (renderer.isVisibleInitialized())
		{
			layoutTable();
			
			if (show_table)
				repaintTableArea(true);
		}
	}


	public void repaintControl()
	{
		if (renderer.isVisibleInitialized())
			repaintDrawingArea(renderer);
	}		


	public Set<RangeLineTableDataSet.TableGroup> getGroups()
	{
		return container.getGroups();
	}


	public List<RangeLineTableDataSet> getItems(RangeLineTableDataSet.TableGroup group)
	{
		return container.getItems(group);
	}
	

	public RangeLineTableDataSet getSelection()
	{
		return selection;
	}


	/**
	 * Returns true only when the row is laid out in contents and differs from the current
	 * selection. null and hidden rows are therefore refused. Each listener gets lineSelected, then
	 * rangeLineSelected if the graph part is focused, else cellSelected with focusedCol.
	 */
	public boolean setSelection(RangeLineTableDataSet selection)
	{
		if (!linesSelectable)
			return false;
		
		if (contents.containsKey(selection))
		{
			if (this.selection != selection)
			{
				this.selection = selection;
				repaintDrawingArea(renderer);
				
				for (RangeLineSelectionListener<RangeLineTableDataSet> l : this.selectionListeners)
				{
					l.lineSelected(selection);
					int colSize = contents.get(selection).cols.length;
					
					// only collect events on parent level - list has either cell or whole row selection
					if (focusedCol == colSize) l.rangeLineSelected(selection);
					else 					   l.cellSelected(selection, focusedCol);
				}
				
				return true;
			}
		}
		
		return false;
	}
	

	/**
	 * Moves to the previous item in the group. At the top of a group it searches the groups in
	 * reverse order for the nearest earlier group with items and selects its last item. For groups
	 * A(a1,a2), B(empty), C(c1), moving up from c1 skips B and selects a2. Nothing changes at the
	 * very first item; with no selection the first item is chosen.
	 */
	public void selectPrevious()
	{
		if (selection != null)
		{
			List<RangeLineTableDataSet> list = container.getItems(selection.getGroup());
			
			int idx = list.indexOf(selection);
			
			if (idx != 0)
				setSelection(list.get(idx - 1));
			else
			{
				// The groups are copied into an array in reverse so they can be walked backwards.
				Set<RangeLineTableDataSet.TableGroup> groups = container.getGroups();
				RangeLineTableDataSet.TableGroup[] reversedGroups 
									= new RangeLineTableDataSet.TableGroup[groups.size()];
				
				int revIdx = groups.size() - 1;
				
				for (RangeLineTableDataSet.TableGroup group : groups)
					reversedGroups[revIdx--] = group;
				
				boolean look = false;
				
				//search on previous elment
				for (RangeLineTableDataSet.TableGroup group : reversedGroups) 
				{
					if (look)
					{
						List<RangeLineTableDataSet> sets = container.getItems(group);
						
						if (!sets.isEmpty())
						{
							setSelection(sets.get(sets.size() - 1));
							return;
						}
					}
					else if (group == selection.getGroup()) 
						look = true;
				}
			}
		}
		else
			selectFirst();
	}
	
	
	/**
	 * Moves to the next item in the group. At the end of a group the following groups are scanned
	 * for the first non-empty one, and its first item is selected. Nothing changes at the very
	 * last item.
	 */
	public void selectNext()
	{
		if (selection != null)
		{
			List<RangeLineTableDataSet> list = container.getItems(selection.getGroup());
			
			int idx = list.indexOf(selection);
			
			if (idx != list.size() - 1)
				setSelection(list.get(idx + 1));
			else
			{
				Iterator<RangeLineTableDataSet.TableGroup> i = container.getGroups().iterator();				
				
				while (i.hasNext())
					if (i.next() == selection.getGroup())
					{
						while (i.hasNext())
						{
							List<RangeLineTableDataSet> sets = container.getItems(i.next());
							
							if (!sets.isEmpty())
							{
								setSelection(sets.get(0));
								return;
							}
						}
					}
			}
		}
		else
			selectFirst();		
	}
	
	
	/**
	 * Steps focus right through the columns and then onto the range line. With 3 columns, focus
	 * goes 0→1→2 (cellSelected), then 2→3 (rangeLineSelected), and stays at 3.
	 */
	public void setNextCellFocused()
	{
		if (!linesSelectable)
			return;
		
		if (contents.containsKey(selection))
		{
			Line line = contents.get(selection);
			
			//normal col jump
			// last col gets also focus
			if (focusedCol + 1 < line.cols.length) 
			{
				focusedCol++;
				repaintDrawingArea(renderer);
				
				for (RangeLineSelectionListener<RangeLineTableDataSet> l : this.selectionListeners)
					l.cellSelected(selection, focusedCol);
			}
			
			//jump from last col to range line
			else if (focusedCol < line.cols.length) 
			{
				focusedCol++;
				repaintDrawingArea(renderer);
				
				for (RangeLineSelectionListener<RangeLineTableDataSet> l : this.selectionListeners)
					l.rangeLineSelected(selection);
			}
		}
	}
	
	
	/**
	 * Steps focus left down to column 0. Leaving the range line (focusedCol == cols.length) lands
	 * on the last column and also reports cellSelected.
	 */
	public void setPreviousCellFocused()
	{
		if (!linesSelectable)
			return;
		
		if (contents.containsKey(selection) && focusedCol-1 >= 0)
		{
			focusedCol--;
			repaintDrawingArea(renderer);
			
			for (RangeLineSelectionListener<RangeLineTableDataSet> l : this.selectionListeners)
				l.cellSelected(selection, focusedCol);
		}
	}
	
	
	/**
	 * Picks the first item of the first group, in container order, that has items; setSelection
	 * still refuses it if no row is laid out for it.
	 */
	private void selectFirst()
	{
		for (RangeLineTableDataSet.TableGroup group : container.getGroups())
		{
			Iterator<RangeLineTableDataSet> i = container.getItems(group).iterator();
			
			if (i.hasNext())
			{
				RangeLineTableDataSet line = i.next();
				
				setSelection(line);
				return;
			}
		}
	}
	
	
	public void addRangeLineSelectionListener(RangeLineSelectionListener<RangeLineTableDataSet> 
															listener)
	{
		this.selectionListeners.add(listener);
	}


	public void removeRangeLineSelectionListener(RangeLineSelectionListener<RangeLineTableDataSet> 
																listener)
	{
		this.selectionListeners.remove(listener);
	}
	
	
	/**
	 * Keyboard counterpart of double-clicking the selected row.
	 */
	public void performDefaultActionSelection()
	{
		if (!linesSelectable)
			return;
		
		if (getSelection() != null)
			notifyLineDoubleClickSelection(getSelection());
	}
	

	public void setLayoutListener(RangeLineTableLayoutListener listener)
	{
		this.layoutListener = listener;
	}


	public Rectangle getMinScreen()
	{
		return this.minScreen;
	}
	
	
	/**
	 * Animated packing measures the packed width, restores the old width, and then grows the table
	 * in 10 steps of the integer-divided difference, 20 ms apart. For example, 57 extra pixels
	 * give STEP 5, so the ten steps add 50. The sleeping loop runs on its own thread, and each
	 * width change and refresh is posted through renderer.asyncExec.
	 */
	public void packTable(boolean animated) 
	{
		if (animated)
		{
			int tabWidth = container.getTableWidth();
			
			container.packTable();
			
			int toBeExpandedSpace = container.getTableWidth() - tabWidth;
			
			if (toBeExpandedSpace > 0)
			{
				container.setTableWidth(tabWidth);
				
				final int STEP_COUNT = 10;
				final long DELAY = 20;
				
				final int STEP = toBeExpandedSpace / STEP_COUNT;
				
				Thread animation = new Thread(new Runnable() {
						
					public void run()
				    {
						for(int i = 0; i < STEP_COUNT; i++)
						{
							renderer.asyncExec(new Runnable() {
								
								public void run() 
								{
									container.setTableWidth(container.getTableWidth() + STEP);
									refresh();
								}
							});
							try {Thread.sleep(DELAY);} catch (InterruptedException e) {}
						} 
				     } 
				});
					
				animation.start();
			}
		}
		else
		{
			container.packTable();
			refresh();
		}
	}
	

	/**
	 * Shrinks the table toward getMinTableWidth in 10 equal integer steps, 20 ms apart, posted
	 * through renderer.asyncExec. Without animation the width is set to 0, and the next layout
	 * gives the whole area to the graph.
	 */
	public void maximizeGraph(boolean animated) 
	{
		if (animated)
		{
			final int STEP_COUNT = 10;
			final long DELAY = 20;
			
			final int STEP = (container.getTableWidth() - container.getMinTableWidth()) 
					/ STEP_COUNT;
			
			Thread animation = new Thread(new Runnable() 
			{
				public void run()
			    {
					for(int i = 0; i < STEP_COUNT; i++)
					{
						renderer.asyncExec(new Runnable() {
						    public void run() 
						    {
								container.setTableWidth(container.getTableWidth() - STEP);
								refresh();
						    }
						});
						
						try {Thread.sleep(DELAY);} catch (InterruptedException e) {}
				    }
				}
			});
				
			animation.start();
		}
		else
		{
			container.setTableWidth(0);
			refresh();
		}
	}
	
	
	public void appendRangeGroup(RangeLineTableDataSet.TableGroup group)
	{
		container.appendRangeGroup(group);
	}


	/**
	 * The axis model is extended to cover the new data and repacked; nothing is laid out or
	 * repainted until a refresh.
	 */
	public void appendRangeLine(RangeLineTableDataSet data) 
	{
		container.appendRangeLine(data);
		
		cellRenderer.updateAxisModel(data);
		cellRenderer.packAxis();
	}


	/**
	 * The provider formats axis captions and also the values in getAccessibleText.
	 */
	public void setAxisCaptionProvider(RangeLineAxisCaptionProvider provider)
	{
		cellRenderer.setAxisCaptionProvider(provider);
		
		this.axisCaptionProvider = provider;
	}


	public long getRasterSize()
	{
		return this.cellRenderer.getRasterSize();
	}
	
	
	public boolean isEmpty()
	{
		return container.isEmpty();
	}


	/**
	 * Only the container is cleared; contents keeps the old rows until the next layout or refresh.
	 */
	public void removeAll() 
	{
		container.removeAll();
	}
	

	public void enableTableView(boolean enable)
	{
		show_table = enable;
	}
		
	
	public void enableGraphAxis(boolean enable)
	{
		show_graph_axis = enable;
	}        
	
	
	public void enableRangeSelection(boolean enable) 
	{
		rangeSelector.enable(enable);
	}

	
	/**
	 * A reset redraws the value bar over the saved screen; silent suppresses the reset
	 * notification to graph listeners.
	 */
	public void resetRangeSelection(boolean silent) 
	{
		if (rangeSelector.resetSelection())
		{
			renderer.restoreScreen();
			valueBar.drawValueBar(graphScreen, show_graph_axis);
			renderer.showScreenBuffer();
			
			if (!silent)
				container.notifySelectionReset();
		}
	}


	/**
	 * Programmatic selection by axis values; it is drawn but, unlike a mouse drag, no
	 * selection-changed notification is sent.
	 */
	public void selectRange(long min, long max) 
	{
		if (!container.isEmpty())
		{
			if (rangeSelector.select(min, max))
			{
				renderer.restoreScreen();
				renderer.setPaintArea(graphScreen);
				
				rangeSelector.drawSelection(graphScreen, axisScreenTop.height+1);
				renderer.showScreenBuffer();
			}
		}
	}


	public boolean isSelected() 
	{
		return rangeSelector.isSelected();
	} 
	
	
	/**
	 * Which edge of an existing range the keyboard moves: true moves the max, false the min. It
	 * flips when the moving edge crosses the fixed one.
	 */
	boolean selDirectionRight = true;
	
	
	/**
	 * Changes the range selection by keyboard. With no range, a new range is started at the value
	 * bar's pixel and extended by pixels, with the direction taken from the sign. With a range,
	 * the moving edge is shifted by a value computed from pixels.
	 */
	public void selectFromValueBar(int pixels, boolean silent)
	{
		if (!container.isEmpty() && rangeSelector.isEnabled())
		{
			RangeLineAxisModel axes_model = cellRenderer.getAxisModel();
			boolean selected = false;
			
			// slow selection based on logical
			if (rangeSelector.isSelected())
			{
				// Value per pixel is integer-divided before multiplying. With range 10000 and a
				// 400-pixel graph, 25 per pixel, so 4 pixels move the edge by 100; a range smaller
				// than the width gives 0.
				long delta = (axes_model.getRange() / graphScreen.width) * pixels;

				if (selDirectionRight)
				{
					long newMax = rangeSelector.getMax() + delta;

					if (newMax > rangeSelector.getMin())
						selected = rangeSelector.select(rangeSelector.getMin(), newMax);
					else
					{
						// The max has crossed below the min, so the old min becomes the new max
						// and the min edge moves from now on.
						selDirectionRight = false;
						selected = rangeSelector.select(newMax, rangeSelector.getMin());
					}
				}
				else
				{
					long newMin = rangeSelector.getMin() + delta;

					if (newMin < rangeSelector.getMax())
						selected = rangeSelector.select(newMin, rangeSelector.getMax());
					else
					{
						selDirectionRight = true;
						selected = rangeSelector.select(rangeSelector.getMax(), newMin);
					}
				}
			}
			
			// fast selection based on pixel
			else if (pixels != 0)
			{
				// The sign of pixels sets which edge later keyboard steps will move.
				selDirectionRight = pixels > 0;
				rangeSelector.startSelection(valueBar.getPixelPosition());
				selected = rangeSelector.select(valueBar.getPixelPosition() + pixels);
			}

			// Only an actual change is drawn over the saved screen and, unless silent, reported to
			// listeners.
			if (selected)
			{
				if (!silent) 
					container.notifyselectionChanged(rangeSelector.getMin(), 
														rangeSelector.getMax());

				renderer.restoreScreen();
				renderer.setPaintArea(graphScreen);

				rangeSelector.drawSelection(graphScreen, axisScreenTop.height+1);

				renderer.showScreenBuffer();
			}
		}
	}


	public void enableValueBar(boolean enable) 
	{
		valueBar.setEnabled(enable);
	}


	/**
	 * Positions the bar by axis value and repaints the graph on its own; no notification is sent.
	 */
	public void setValueBarPosition(long value) 
	{
		if (valueBar.isEnabled() && !isEmpty())
		{
			valueBar.setPosition(value);
			repaintGraphArea(true);
		}
	}
	
	
	/**
	 * Moves the bar by pixels, keeps it within the graph width, and repaints. Unless silent,
	 * listeners get the axis min plus the value of the bar's pixel offset.
	 */
	public void moveValueBar(int pixels, boolean left, boolean silent)
	{
		if (valueBar.isEnabled() && !isEmpty())
		{
			int px = valueBar.getPixelPosition();
			
			if (left)
				px -= pixels;
			else 
				px += pixels;
				
			valueBar.setPosition(px);
			valueBar.checkPositionAndAdjust(graphScreen.width);
			repaintGraphArea(true);

			// send to clients
			if (!silent)
			{
				long val = cellRenderer.getAxisModel().getMin() 
						+ (long)cellRenderer.getAxisModel().toValue(valueBar.getPixelPosition());

				container.notifyValueBarPositionChanged(val);
			}		
		}
	}
	
	
	public void setRasterAdapter(RangeLineAxisRasterAdapter adapter)
	{
		this.cellRenderer.setRasterAdapter(adapter);
	}


	public void addGraphSelectionListener(RangeTableGraphSelectionListener listener)
	{
		this.container.addSelectionListener(listener);
	}


	public void removeGraphSelectionListener(RangeTableGraphSelectionListener listener)
	{
		this.container.removeSelectionListener(listener);
	}
	
	
	public void enableRasterSelection(long rasterPeriod)
	{
		rangeSelector.enableRasterSelection(rasterPeriod);
	}
	
	
	public void enableRasterSelection(RasterAnchorsList anchors)
	{
		rangeSelector.enableRasterSelection(anchors);
	}

	
	/**
	 * Wraps the array as an anchor list; the array is referenced, not copied, so later changes to
	 * it reach the selector.
	 */
	public void enableRasterSelection(final long[] anchors)
	{
		RasterAnchorsList list = new RasterAnchorsList() {
			
			@Override
			public long getLength() 
			{
				return anchors.length;
			}
			
			@Override
			public double getValueAt(long idx)
			{
				return anchors[(int)idx];
			}
		};

		rangeSelector.enableRasterSelection(list);		
	}
	

	/**
	 * Geometry of one displayed row: the full-width row rectangle, one rectangle per table column
	 * (set by layoutTable, null for columns cut off), and the row's part of the graph.
	 */
	static class Line
	{
		private Rectangle lineArea;
		private Rectangle[] cols;
		private Rectangle graphArea;
		private boolean isHeader;
		
		
		private Line(int columns, Rectangle lineArea, boolean isHeader)
		{
			this.lineArea = lineArea;
			this.isHeader = isHeader;
			
			cols = new Rectangle[columns];
			graphArea = new Rectangle();
		}
		
		
		public Rectangle getLineArea() 
		{
			return lineArea;
		}
		
		
		public Rectangle getGraphArea()
		{
			return this.graphArea;
		}
		
		
		public boolean isHeader()
		{
			return isHeader;
		}
		
		
		/**
		 * Returns the index of the column containing x, or -1 if none does.
		 */
		public int getColIndex(int x)
		{
			for (int i = 0; i < cols.length; i++)
				if (cols[i].isInXRange(x))
					return i;
			
			return -1;
		}
		
		
		/**
		 * Takes x and width from the graph region. The row's graph part starts 2 pixels above the
		 * row and is 6 pixels shorter than it.
		 */
		private void updateGraphArea(Rectangle rec)
		{
			graphArea.update(rec.x, this.lineArea.y - 2, rec.width, this.lineArea.height - 6);
		}
	}
	
	
	private String accName;
	
	
	public void setAccessibleControlName(String name)
	{
		this.accName = name;
	}
	

	/**
	 * Builds a comma-separated spoken description: the control name, or a fixed default, then the
	 * number of shown groups and, for each, its column count, item count and column names. Groups
	 * are counted with the same visibility rule as the layout. For columns Name, Size, Time the
	 * names read ",Name,Size,and,Time".
	 */
	public String getAccessibleName()
	{
		StringBuilder text = new StringBuilder(accName != null ? accName : "Range Line Table");
		
		text.append(',');
		
		List<RangeLineTableDataSet.TableGroup> groups = new ArrayList<RangeLineTableDataSet.TableGroup>();
		
		for (RangeLineTableDataSet.TableGroup g : container.getGroups())
			if ((g.getRangeLine() != null && !g.getRangeLine().isEmpty())
					|| !container.getItems(g).isEmpty())
				groups.add(g);
		
		if (groups.isEmpty())
			text.append("is empty");
		else
		{
			text.append("the table shows, ");
			text.append(groups.size());
			text.append(", groups");
			
			int groupIdx = 1;
			
			for (RangeLineTableDataSet.TableGroup g : groups)
			{
				text.append(", group number, ");
				text.append(groupIdx++);
				text.append(", shows, ");
				text.append(g.getColumnCount());
				text.append(", columns and contains, ");
				text.append(container.getItems(g).size());
				text.append(", ");
				text.append("lines, the column names are");
				
				for (int i = 0; i < g.getColumnCount(); i++)
				{
					text.append(',');
					
					if (i > 0)
					{
						if (i + 1 == g.getColumnCount())
							text.append("and,");
					}
					
					text.append(g.getColumnName(i));
				}
			}
		}
		
		return text.toString();
	}
	
	
	/**
	 * Describes the selected row for assistive tools. With the graph part focused it lists the
	 * item's ranges and stamps, then those of its group's range line. Otherwise it gives the
	 * focused column's name and cell value, with "empty" for blank text. Returns an empty string
	 * when nothing is selected.
	 */
	public String getAccessibleText() 
	{
		StringBuilder result = new StringBuilder();
		
		RangeLineTableDataSet data = getSelection();
		
		if (data != null)
		{
			Line line = contents.get(data);
			
			if (focusedCol == line.cols.length)
			{
				getRanges(data, result);
				
				RangeLineDataSet group = data.getGroup().getRangeLine();
				
				if (group != null)
				{
					result.append("group, ");
					result.append(getValue(group.getName(), "undefined"));
					result.append(",");
					
					getRanges(group, result);
				}
			}
			else
			{
				result.append(getValue(data.getGroup().getColumnName(focusedCol)));
				result.append(", ");
				result.append(getValue(data.getValue(focusedCol)));
			}
			
			result.append(", to move in the table use the arrow keys");
		}
		
		return result.toString();
    }


	/**
	 * Appends the range count and each range of a non-space type with its formatted bounds, then
	 * the stamp count and each stamp's position and any non-blank tooltip.
	 */
	private void getRanges(RangeLineDataSet data, StringBuilder result) 
	{
		if (!data.getAllRanges().isEmpty())
		{
			result.append("range line with, ");
			result.append(data.getRangeCount());
			result.append(", ");
			result.append(data.getRangeCount() > 1 ? "ranges" : "range");
			
			for (RangeLineDataSet.Range r : data.getAllRanges())
			{
				if (!r.getType().isSpace())
				{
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
		
		if (!data.getAllTimeStamps().isEmpty())
		{
			int stampsCount = data.getAllTimeStamps().size();
			
			result.append(',');
			result.append(stampsCount);
			result.append(", ");
			result.append(stampsCount > 1 ? "stamps" : "stamp");
			result.append(" available");
			
			for (RangeLineDataSet.TimeStamp s : data.getAllTimeStamps())
			{
				result.append(", stamp at, ");
				result.append(getAxisValue(s.getValue()));
				
				String tip = s.getTooltip();
				
				if (tip.trim().length() > 0)
				{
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
	 * Blank or null text is read out as "empty".
	 */
	private String getValue(String value)
	{
		return value != null && value.trim().length() != 0 
					? value : "empty";
	}


	private String getValue(String value, String defText)
	{
		return value != null && value.trim().length() != 0 
					? value : defText;
	}


	/**
	 * Values are formatted by the caption provider with the current raster size when one is set,
	 * otherwise as plain decimal numbers.
	 */
	private String getAxisValue(long value) 
	{
		if (axisCaptionProvider != null)
			return axisCaptionProvider.getValueCaption(value,cellRenderer.getRasterSize());
		
		return String.valueOf(value);
	}
}
