package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.graph.axes.BarGraphAxis;
import com.sap.jvm.profiling.ui.graph.axes.BarGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.axes.LineGraphAxis;
import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisAdapter;
import com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxisModelListener;
import com.sap.jvm.profiling.ui.graph.dataset.AccBarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.BarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.XYGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.legend.LegendPositionAnchor;
import com.sap.jvm.profiling.ui.graph.mouse.BarGraphMouseActionController;
import com.sap.jvm.profiling.ui.graph.renderer.ChartsContainerActionListener;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.graph.utils.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class representing a bar chart. Wrapper for components which provides
 * for visualization and interactivity of the graphical representations e.g {@link BarGraphRenderer}
 * {@link BarGraphAxis} and {@link BarGraphMouseActionController}.A chart has four areas: <br/>
 * 	1. Y axis area, area which displays vertical labels <br/>
 * 	2. X axis area, which displays horizontal labels<br/>
 * 	3. A graph area : the original graph area <br/>
 *  4. A content area : area containing above subareas <br/>
 *  Chart provides for that, double buffered graph rendering support and selection of the single bar.
 */
public class BarGraphChart extends GraphContainerChart<BarGraphDataSet> {

	// ----- graph configuration
	/** Flags indicating whether to show x and y axes */
	private boolean xAxisShow, yAxisShow;
	/** Flag indicating if vertical titles for the x axis should be shown */
	private boolean enableVericalBarTitles;
	/** Areas used for double buffered rendering */
	private Rectangle mainArea = new Rectangle(), axisYArea = new Rectangle(),
	axisYClippArea = new Rectangle(),axisXArea = new Rectangle(), axisXClippArea = new Rectangle();
	/**
	 * Holds references, not copies. The other areas are changed in place through update(), but
	 * mainArea is replaced in resizedDrawingArea, so index 0 must be reassigned each time.
	 */
	private Rectangle[] allChartAreas = new Rectangle[] {mainArea, axisXArea, axisYArea, graphArea};
	
	// --------- components
	private BarGraphToolTipProvider toolTipProvider;
	/** Container used to paint graph */
	private BarGraphContainer container;
	/** Controlls display of selection and tooltip, hovered element and selection initiation */
	private BarGraphMouseActionController mouseController;
	/** Controlls typically right button move/pan of the graph */
	private BarGraphMoveController moveController;
	/** Axes model/data provider */
	private XYGraphAxesModel axesModel = new XYGraphAxesModel();
	/** Value axis definition */
	private LineGraphAxis value_axis;
	/** Bar/X axis definition */
	private BarGraphAxis barsAxis;
	/** Display data list */
	private List<BarGraphDataSet> dataSets = new ArrayList<BarGraphDataSet>();
	/** Tooltips for axes captions */
	private List<String> toolTips = new ArrayList<String>();
	private List<Rectangle> toolTipAreas = new ArrayList<Rectangle>();
	/** Link to the chart container (shared, it can contain other, paralell charts )*/
	private GraphChartContainer chartsContainer;
	/** List of the displayed, visible bars rectangles */
	List<BarGraphRenderer.DisplayedBar> displayedBars = new ArrayList<BarGraphRenderer.DisplayedBar>();

	
	// ------- selection
	/** Selection listeners */
	private ArrayList<BarGraphSelectionListener> listeners = new ArrayList<BarGraphSelectionListener>();
	/** Selected graphs */
	private Map<BarGraphDataSet, Set<Value2D>> selectedGraphs = new HashMap<BarGraphDataSet, Set<Value2D>>();
	
	
	
	// ----------- constructors and configuration
	
	/**
	 * Creates a chart instance with specified displayed axes
	 * @param chartsContainer parent container for this chart (shared with other charts )
	 * @param x_axis_show whether the bars X axis should be visible
	 * @param y_axis_show whether the Y values axis should be visible 
	 */
	public BarGraphChart(GraphChartContainer chartsContainer, boolean x_axis_show, boolean y_axis_show) {
		this.chartsContainer = chartsContainer;
		this.xAxisShow = x_axis_show;
		this.yAxisShow = y_axis_show;
		container = new BarGraphContainer(chartsContainer.getRenderer());
		mouseController = new BarGraphMouseActionController();
		value_axis = new LineGraphAxis(axesModel.getYAxis(), 0, 0, chartsContainer.getRenderer());
		// one raster step per bar on the x axis
		axesModel.setFixedXRaster(1); 
		barsAxis = new BarGraphAxis(axesModel, this);
		moveController = new BarGraphMoveController();
		
		// listener which updates the accessibility path
		axesModel.addAxisListener(new XYGraphAxisModelListener() {
			@Override
			public void undoStackChanged(XYGraphAxesModel source) {}
			
			@Override
			public void adjustedYAxis(XYGraphAxesModel model) {
				// The accessibility text is refreshed only when the adjusted axis is shown.
				if(BarGraphChart.this.yAxisShow)
					notifyACC();
			}
			
			@Override
			public void adjustedXAxis(XYGraphAxesModel model) {
				if(BarGraphChart.this.xAxisShow)
					notifyACC();
			}
			
			@Override
			public void adjustedBothAxis(XYGraphAxesModel model) {
				if(xAxisShow || yAxisShow)
					notifyACC();
			}
		});
		// generic selection listener, just to update the accessibility path
		listeners.add(new BarGraphSelectionListener() {
			
			@Override
			public void selectionChanged(BarSelectedValues selection, boolean selected) {
				notifyACC();
			}
		});
	}
	
	@Override
	public Renderer getRenderer() {
		return chartsContainer.getRenderer();
	}

	@Override
	public LegendPositionAnchor getDefaultLegedPosition() {
		return ANCHORS[0];
	}
	
	@Override
	public LegendPositionAnchor[] getLegendAnchors() {
		return ANCHORS;
	}
	
	/** Available legend anchors*/
	private final LegendPositionAnchor[] ANCHORS = new LegendPositionAnchor[] {
		new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.RIGHT_TOP, graphArea, 0),
		new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.RIGHT_BOTTOM, graphArea, 1),
		new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.LEFT_BOTTOM, graphArea, 2),
		new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.LEFT_TOP, graphArea, 3)
	};
	
	/** Displayed cell in the container */
	private GraphChartContainer.DisplayCell containerDisplayCell;

	// ------- API
	/**
	 * Method refreshes the chart. On order to optimize the image update time,
	 * only the chart area is refreshed.
	 */
	@Override
	public void refresh() {
		actionListener.repaintDrawingArea(chartsContainer.getRenderer());
		chartsContainer.updateScreen(containerDisplayCell);
	}
	
	/**
	 * Forces update of the full drawing screen, including parent container and others charts
	 */
	private void refreshWithContainerFullScreenUpdate() {
		actionListener.repaintDrawingArea(chartsContainer.getRenderer());
		chartsContainer.updateFullScreen();
	}
	
	
	/**
	 * Adds new bar graph, presented as a single set of bars
	 * @param graph model of the data
	 */
	@Override
	public void addGraph(BarGraphDataSet graph) {
		addGraph(graph, false);
	}
	
	/**
	 * Adds new bar graph, presented as a single set of bars
	 * @param graph model of the data
	 */
	@Override
	public void addGraph(BarGraphDataSet graph, boolean secondary) {
		container.appendGraph(graph, secondary);
		dataSets.add(graph);
	}
	
	public void addGraph(final AccBarGraphDataSet data, boolean secondary) {
		// Wraps the accumulated set so it is handled as one COMBINED set. Its y value at x is the
		// sum of all component sets at x; for example, components at 2 and 3 give 5.
		BarGraphDataSet dataWrapper = new BarGraphDataSet("") {
			
			@Override
			public XYGraphDataSet.GraphType getType() {
				return XYGraphDataSet.GraphType.COMBINED;
			}
			
			@Override
			public Iterator<Value2D> iterator() {
				return data.iterator();
			}

			@Override
			public long getSize() {
				return data.getSize();
			}

			@Override
			public String getName() {
				return data.getName();
			}

			@Override
			public boolean isEmpty() {
				return data.isEmpty();
			}
			@Override
			public double getYValueAt(double x) {
				double value = 0;
				for (BarGraphDataSet set : data.getDataSets()) {
					value += set.getYValueAt(x);
				}
				return value;
			}
			@Override
			public XYGraphDataSet[] getCombinedItems() {
				// Exposes the components so contains() can find a component set inside this
				// wrapper.
				return data.getDataSets();
			}
			
		};
		dataWrapper.setData(null, data);
		container.appendGraph(dataWrapper, secondary);
		dataSets.add(dataWrapper);
	}

	@Override
	public List<BarGraphDataSet> getAllGraphs() {
		return container.getAllGraphs();
	}
	
	/**
	 * Removes all graphs from chart area
	 */
	@Override
	public void removeAllGraphs() {
		// Clears the selection without notifying the selection listeners.
		container.removeAllGraphs(null);
		dataSets.clear();
		selectedGraphs.clear();
	}
	
	/**
	 * Sets tooltip generator. Whenever tooltip is requested to be displayed
	 * this provider is called to get the string.
	 * @param toolTipProvider tooltip provider. Can be null if none is needed.
	 */
	public void setToolTipProvider(BarGraphToolTipProvider toolTipProvider) {
		this.toolTipProvider = toolTipProvider;
	}
	
	/** 
	 * Used to initialize different axes models
	 */
	public void initAxes() {
		container.initAxes(axesModel, null);
	}
	

	/**
	 * Registers new graph container listener.
	 * @param listener
	 */
	public void addGraphContainerListener(XYGraphContainerListener<BarGraphDataSet> listener) {
		container.addGraphContainerListener(listener);
	}
	
	/**
	 * Removes a registered listener for the container
	 * @param listener previously added listener
	 */
	public void removeGraphContainerListener(XYGraphContainerListener<BarGraphDataSet> listener) {
		container.removeGraphContainerListener(listener);
	}
	
	/**
	 * Sets bar chart's Y values axis raster color
	 */
	public void setRasterColor(Color color) {
		value_axis.setRasterColor(color);
	}
	
	/**
	 * Sets Y axis raster adapter. An object which takes the logic how the raster(displayed, stressed tics)
	 * of the values axis are calculated
	 * @param adaptor not null adaptor for the axis
	 */
	public void setRasterAdaptor(RasterCalculationAdapter adaptor) {
		axesModel.setYRasterAdapter(adaptor);
	}
	
	/**
	 * Sets the range adapter for the axes, which is used to calculate the preffered range for the axes. 
	 * 
	 * @param xAxis adapter for the bars X axis
	 * @param yAxis adapter for the bars Y axis 
	 */
	public void setRangeAxisAdaptor(RangeLineAxisAdapter xAxis, RangeLineAxisAdapter yAxis) {
		axesModel.setRangeAxisAdaptor(xAxis, yAxis);
	}
	
	/**
	 * Sets string formatter for the captions of both axes.
	 * @param provider string format provider
	 */
	public void setAxesCaptionProvider(BarGraphAxisCaptionProvider provider) {
		if(value_axis != null)
			value_axis.setAxisCaptionProvider(provider);
		barsAxis.setAxisCaptionProvider(provider);
	}
	
	/**
	 * Returns list of displayed, visible bars
	 * @return list of rectangles of visible bars 
	 */
	public List<BarGraphRenderer.DisplayedBar> getAllVisibleBars() {
		return displayedBars;
	}
	
	// regiter/remove listeners
	public void addSelectionListener(BarGraphSelectionListener listener) {
		// A listener that is already registered is not added again.
		if(!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	/** Removes specified listener, if it is registered. */
	public void removeSelectionListener(BarGraphSelectionListener listener) {
		if(listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * Adjusts the X axis to the specified range.
	 * @param min minimum value
	 * @param max maximum value
	 */
	public void adjustXAxis(long min, long max) {
		// The range is mapped over the current graphArea width, so the result depends on the
		// layout having been computed.
		axesModel.adjustXAxis(graphArea.width, min, max);
	}

	/**
	 * Adjusts the Y axis to the specified range.
	 * @param min minimum value
	 * @param max maximum value
	 */
	public void adjustYAxis(double min, double max) {
		axesModel.adjustYAxis(graphArea.height, min, max);
	}

	/** Enables view content scrolling (right button pan )*/
	public void enableContentScrolling(boolean enable) {
		if(enable) {
			// An enable request always passes through enable(false) first, so it starts from the
			// disabled state even if scrolling was already enabled.
			moveController.enable(false);
		}
		moveController.enable(enable);
	}

	/** Enables view content scrolling (right button pan ). 
	 * @param min, max values for minimum and maximum scroll area.*/
	public void enableContentScrolling(int min, int max) {
		moveController.enable(true);
		moveController.setMoveRange(min, max);
	}

	/**
	 * Enables vertical paint of the bars titles labels. Otherwise horizontal presentation is used.
	 * @param enable true for vertical presentation and false for horizontal presentation.
	 */
	public void enableVerticalBarTitels(boolean enable) {
		this.enableVericalBarTitles = enable;
	}
	
	public boolean isVerticalBarTitelsEnabled() {
		return this.enableVericalBarTitles;
	}
	
	@Override
	public ChartsContainerActionListener provideContainerListener() {
		return actionListener;
	}
	
	/** Central action listener */
	private ChartsContainerActionListener actionListener = new ChartsContainerActionListener() {

		@Override
		public void initializedDrawingArea(Renderer source, GraphChartContainer.DisplayCell cell) {
			// Axis listeners stay off while defaults and layout are set, so the intermediate
			// adjustments do not each call notifyACC; line 417 turns them back on.
			axesModel.setListenersEnabled(false);
			axesModel.setAxesToDefault(source.getWidth(), source.getHeight());
			// Rounds the upper bound up to the next whole bar position so the last bar gets its
			// full raster step: a maxX of 4.3 gives 4.3 + 1 - 0.3 = 5.0, and a whole 4 gives 5.
			axesModel.adjustXAxis(graphArea.width, axesModel.getMinX(), axesModel.getMaxX() + 1 - axesModel.getMaxX() % 1);
			resizedDrawingArea(source, cell);
			axesModel.setListenersEnabled(true);
		}

		@Override
		public void resizedDrawingArea(Renderer renderer, GraphChartContainer.DisplayCell cell) {
			// check if the pain area is not yet defined
			if(!renderer.isVisibleInitialized())
				return;
			
			mainArea = cell.getGraphArea();
			// Keeps allChartAreas pointing at the new mainArea object; without this, layout
			// listeners would get the stale area.
			allChartAreas[0] = mainArea;
			containerDisplayCell = cell;
			updateAreaSizes(renderer);
		}

		@Override
		public boolean hasModelDataChanged() {
			// Always reports changed data, so the container never skips a repaint on this basis.
			return true;
		}

		@Override
		public void repaintDrawingArea(Renderer renderer) {
			// A screen of 10 pixels or less in either direction is not painted; the last saved
			// image is restored instead.
			if(renderer.getScreenHeight() > 10 && renderer.getScreenWidth() > 10) {
				paint(renderer, true);
			} else {
				renderer.restoreScreen(BarGraphChart.this);
			}
		}

		@Override
		public void mouseDownLeft(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) {
			mouseController.mouseDownLeft(x, y);
			if(mouseController.setHoveredBar(getBarAt(x, y))) {
				// Code 15 marks a press that started on a bar. mouseUpLeft toggles a selection
				// only in that case.
				mouseController.setLeftAction(15);
			} else {
				mouseController.setLeftAction(0);
			}
		}

		@Override
		public void mouseDownRight(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) {
			mouseController.mouseDownRight(x, y);
			mouseController.setRightAction(0);
			
			if(moveController.isEnabled()) {
				if(graphArea.isIn(x, y)) {
					moveController.setStartPosition(graphArea.getXinRec(x), axesModel);
					// Code 8 is set only when panning is enabled and the press is inside the graph
					// area. mouseMovedByRightPressed pans only for this code.
					mouseController.setRightAction(8);
				}
			}
		}

		@Override
		public void mouseMovedByLeftPressed(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) {
			
		}

		@Override
		public void mouseMovedByRightPressed(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) {
			if(mouseController.getRightAction() == 8) {
				if(moveController.move(x, axesModel, graphArea))
					BarGraphChart.this.refresh();
			}
		}
		
		@Override
		public void mouseUpLeft(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) {
			if(mouseController.getLeftAction() == 15) {  
				// The selection toggles only if the release is on the same bar object as the
				// press. Dragging off the bar does nothing.
				if(mouseController.getHoveredBar() == getBarAt(x, y)) {
					BarGraphRenderer.DisplayedBar bar = mouseController.getHoveredBar();
					Value2D val = bar.getDataSet().getValueAt(bar.getIndex());
					if(isSelected(bar.getDataSet(), val)) {
						resetSingleSelection(bar.getDataSet(), bar.getIndex());
					} else {
						setSingleSelection(bar.getDataSet(), bar.getIndex());
					}
					refreshWithContainerFullScreenUpdate();
				}
			} else {
				// A click that did not start on a bar clears every selection. Selection changes
				// use the full-screen update, while the plain refresh only updates this chart's
				// display cell.
				if(isAnySelected()) {
					resetSelection(false);
					refreshWithContainerFullScreenUpdate();
				} else {
					refresh();
				}
			}
		}

		@Override
		public void mouseUpRight(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) {
		}

		@Override
		public void mouseMoved(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) {
		}

		@Override
		public void mouseHovered(Renderer renderer, int x, int y, GraphChartContainer.DisplayCell cell) {
			// Caption tooltips take priority over bar tooltips. They are looked up with
			// coordinates relative to axisXArea.
			if(axisXArea.isIn(x, y)) {
				// check if we show tooltip
				String tip = BarGraphChart.this.getToolTipAt(axisXArea.getXinRec(x), axisXArea.getYinRec(y));
				if(tip != null) {
					renderer.provideToolTip(x, y, tip);
				}
				return;
			}
			if(toolTipProvider != null) {
				if(graphArea.isIn(x, y)) {
					BarGraphRenderer.DisplayedBar bar = getBarAt(x, y);
					// check if we can display tooltip
					if(bar != null) {
						renderer.provideToolTip(x, y, toolTipProvider.provideToolTip(bar.getDataSet(), bar.getIndex()));
					}
					// Inside the graph area the method stops even when no bar is hit, so no other
					// tooltip is tried.
					return;
				}
			}
		}

		@Override
		public void mouseDoubleClicked(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) {
		}

		@Override
		public void dispose() {
			
		}

		@Override
		public void postRestoredScreen(Renderer source) {
			
		}
	};
	
	/**
	 * Updates all geometry areas of the chart, taking into account current size of the drawing area,
	 * size of axes labels and other metrics like font size etc. 
	 * @param renderer current renderer
	 */
	private void updateAreaSizes(Renderer renderer) {
		int fontHeight = renderer.getFontHeight();
		int availableHeight = mainArea.height;
		int xAxisHeight = 0;
		if(xAxisShow) {
			if(enableVericalBarTitles) {
				xAxisHeight = barsAxis.getVerticalTitleDimension(renderer);
			} else {
				int minSize = barsAxis.getMinDimension(renderer);
				int prefSize = axesModel.getXAxis().getPreferredDisplaySize();
				if(prefSize <= minSize) {
					xAxisHeight = prefSize;
				} else {
					// scale from minimum to preffered 
					double factor = Math.min(1.0, mainArea.height * 0.003d);
					xAxisHeight = minSize + (int)Math.round((prefSize - minSize) * factor);
				}
				// Caps the caption area at half of the main area height, whatever the preferred
				// size is.
				if(xAxisHeight > availableHeight / 2)
					xAxisHeight = availableHeight / 2;
			}
		}
		
		// calculate Y axis width from one side
		availableHeight -= xAxisHeight;
		// move box to avoid overlap axis
		int graphAreaHeight = xAxisShow ? availableHeight + 1 : availableHeight;
		int yAxisWidth = 0;
		if(yAxisShow) {
			int prefSize = axesModel.getYAxis().getPreferredDisplaySize() +  (value_axis.hasAxisTitle() ? fontHeight : 0);
			yAxisWidth = Math.max(value_axis.getMinDimension(renderer), prefSize);
			axisYArea.update(mainArea.x, mainArea.y, yAxisWidth, graphAreaHeight);
			// adjust clip area
			axisYClippArea.update(axisYArea.x, axisYArea.y + fontHeight / 2, axisYArea.width, axisYArea.height + fontHeight);
		}
		if(xAxisShow) {
			// Starts one pixel left of the y axis right edge so the two axes share a pixel column.
			axisXArea.update(mainArea.x + (yAxisShow ? axisYArea.width - 1  : 0), mainArea.y_end + xAxisHeight, mainArea.width - yAxisWidth, xAxisHeight);
			// adjust clip area
			axisXClippArea.update(mainArea.x, axisXArea.y, mainArea.width, axisXArea.height);
		}
		// graph area, heady at the top, invisibly extend to axes
		graphArea.update(yAxisShow ? mainArea.x + yAxisWidth - 1 : mainArea.x, mainArea.y, yAxisShow ? mainArea.width - yAxisWidth : mainArea.width, graphAreaHeight);
		// recalculate the axes raster for the new graph area
		axesModel.recalculateAxesRaster(graphArea.width, graphArea.height);
		notifyLayoutListener(graphArea, allChartAreas);
	}
	
	/**
	 * Main paint method of the chart. In addition ensures that area of the
	 * axes do not exceed preferred values, otherwise axis areas are recalculated
	 * and painting is done a second time.
	 * @param renderer
	 * @param allowRecursion
	 */
	private void paint(Renderer renderer, boolean allowRecursion) {
		// The whole main area is cleared before any part is drawn.
		renderer.setPaintArea(mainArea);
		renderer.clearDrawingArea();
	
		// visible area of the axes, without clipping
		boolean axesNeedResize = false;
		
		// paint axes first, to ensure that we are in the area range
		if(yAxisShow) {
			value_axis.repaintAxis(graphArea, axisYArea, axisYClippArea, renderer);
			// If the y axis labels now need more width than was assigned, the layout is recomputed
			// and painted once more. allowRecursion is false on that second pass, so this cannot
			// loop.
			if(value_axis.getMinDimension(renderer) > axisYArea.width)
				axesNeedResize = true;
		}
		// Stopping here keeps the first pass from drawing bars and captions with the stale layout.
		if(axesNeedResize && allowRecursion) {
			updateAreaSizes(renderer);
			paint(renderer, false);
			return;
		}
		// bar graph
		if(!dataSets.isEmpty()) {
			renderer.setPaintArea(graphArea);
			container.getGraphRenderer().prepareGraphArea(barsAxis.calculateRaster(graphArea.width, graphArea.height), dataSets, axesModel, BarGraphChart.this);
			renderer.setPaintArea(graphArea);
			container.repaintGraphs(axesModel, dataSets);
		}
		
		// caption area : draw bars names/values
		if(xAxisShow) {
			renderer.setPaintArea(axisXArea);
			barsAxis.repaint(graphArea, axisXArea, axisXClippArea, renderer);
		}
		
		// double buffering support
		renderer.saveScreen(mainArea, this);
	}

	// --------------------- helper functions
	/**
	 * Gets bar rectangle at specified location
	 * @param x x value
	 * @param y y value
	 * @return bar of the located rectangle, note: only bars currently visible are taken into account.
	 */
	BarGraphRenderer.DisplayedBar getBarAt(int x, int y) {
		// Returns the first match in displayedBars order, or null when no visible bar contains the
		// point.
		for (BarGraphRenderer.DisplayedBar sel : displayedBars) {
			if(sel.isIn(x, y))
				return sel;
		}
		return null;
	}
	
	/**
	 * Gets bar at specified x location
	 * @param x x value
	 * @return bar rectangle
	 */
	BarGraphRenderer.DisplayedBar getBarAt(int x) {
		for (BarGraphRenderer.DisplayedBar sel : displayedBars) {
			if(sel.isInXRange(x))
				return sel;
		}
		return null;
	}
	
	/**
	 * Adds a tooltip for a caption area of the axis
	 * @param captionRec
	 * @param tooltip
	 */
	public void addAxisCaptionToolTip(Rectangle captionRec, String tooltip) {
		// Both lists are appended together so that their indexes stay paired.
		toolTips.add(tooltip);
		toolTipAreas.add(captionRec);
	}
	
	/**
	 * Control method to remove all tooltips of the axes
	 */
	public void removeAllToolTips() {
		toolTipAreas.clear();
		toolTips.clear();
	}
	
	/**
	 * Gets tooltip for the axis at specified location
	 * @param x
	 * @param y
	 * @return the tooltip, or null if there is none at the location
	 */
	public String getToolTipAt(int x, int y) {
		// toolTips and toolTipAreas are parallel lists that must stay the same length. The first
		// area containing the point wins.
		for(int i = 0; i < toolTipAreas.size(); i++) {
			if(toolTipAreas.get(i).isIn(x, y))
				return toolTips.get(i);
		}
		return null;
	}

	// ---------- selection listener support

	/** Public interface used to get informatino about different selectin action */
	public interface BarSelectedValues {
		/**	Applicable data set*/
		public BarGraphDataSet getDataSet();
		/**	Selected values from the data set*/
		public int[] getSelectedValues();
	}

	/** Internal implementation of selected values */
	private static class BarSelectedValuesImpl implements BarSelectedValues {
		private BarGraphDataSet set;
		private int[] values;
	
		public BarSelectedValuesImpl(Map.Entry<BarGraphDataSet, Set<Value2D>> e) {
			set = e.getKey();
			values = new int[e.getValue().size()];
			int i = 0;
			for (Value2D val : e.getValue()) {
				// Each selected value is reported as its x coordinate truncated to int. The order
				// follows the set's iteration, which is not defined for a HashSet.
				values[i++] = (int)val.x;
			}
		}
		
		public BarSelectedValuesImpl(BarGraphDataSet set) {
			this.set = set;
			// Reports every value of the set, not only the selected ones.
			values = new int[(int)set.getSize()];
			int i = 0;
			for (Value2D val : set) {
				values[i++] = (int)val.x;
			}
		}
		
		public BarSelectedValuesImpl(BarGraphDataSet set, Collection<Value2D> selection) {
			this.set = set;
			values = new int[selection.size()];
			int i = 0;
			for (Value2D val : selection) {
				values[i++] = (int)val.x;
			}
		}
		
		public BarSelectedValuesImpl(BarGraphDataSet set, Value2D selection) {
			this.set = set;
			values = new int[1];
			int i = 0;
			values[i++] = (int)selection.x;
		}
		
		@Override
		public BarGraphDataSet getDataSet() {
			return this.set;
		}

		@Override
		public int[] getSelectedValues() {
			return this.values;
		}
	}
	/**
	 * Toggles selection of all values of the data set and notifies the listeners.
	 * @param data the data set
	 */
	protected void setSelectionChange(BarGraphDataSet data) {
		if(!selectedGraphs.containsKey(data)) {
			selectedGraphs.put(data, new HashSet<Value2D>());
		}
		Set<Value2D> selected = selectedGraphs.get(data);
		// If the set is only partly selected, the missing values are added and only the newly
		// added ones are reported. If it is fully selected, the whole selection is dropped and all
		// values of the set are reported as deselected.
		if(selected.size() != data.getSize()) {
			List<Value2D> newSelection = new ArrayList<Value2D>();
			for (Value2D val : data) {
				if(!selected.contains(val)) {
					selected.add(val);
					newSelection.add(val);
				}
			}
			notifySelectionListeners(new BarSelectedValuesImpl(data, newSelection), true);
		} else {
			selectedGraphs.remove(data);
			notifySelectionListeners(new BarSelectedValuesImpl(data), false);
		}
	}
	/**
	 * Sets selection for specified graph data set
	 * @param data the data set
	 * @param selected true to select the whole set, false to remove its selection
	 * @param withListeners if the listeners should be fired
	 */
	public void setSelection(BarGraphDataSet data, boolean selected, boolean withListeners) {
		if(selected) {
			if(!selectedGraphs.containsKey(data)) {
				selectedGraphs.put(data, new HashSet<Value2D>());
			}
			Set<Value2D> dataSel = selectedGraphs.get(data);
			// A set that is already fully selected causes no notification.
			if(dataSel.size() != data.getSize()) {
				List<Value2D> newSelection = new ArrayList<Value2D>();
				for (Value2D val : data) {
					if(!dataSel.contains(val)) {
						dataSel.add(val);
						newSelection.add(val);
					}
				}
				if(withListeners)
					notifySelectionListeners(new BarSelectedValuesImpl(data, newSelection), true);
			}
		} else {
			Set<Value2D> removedList = selectedGraphs.remove(data);
			// Listeners are told only when the set actually had a selection. They receive exactly
			// the values that were removed.
			if(removedList != null && withListeners) {
				notifySelectionListeners(new BarSelectedValuesImpl(data, removedList), false);
			}
		}
	}
	
	
	/**
	 * Resets the selection for data using the silent property
	 * @param data the values to be unselected
	 * @param silent if true, the listeners are not notified
	 */
	public void resetSelection(BarGraphDataSet data, boolean silent) {
		if(selectedGraphs.containsKey(data)) {
			Set<Value2D> removedList = selectedGraphs.remove(data);
			if(!silent) {
				notifySelectionListeners(new BarSelectedValuesImpl(data, removedList), false);
			}
		}
	}
	
	/**
	 * Reset the selection using silend property
	 * @param silent if true, the listeners are not notified
	 */
	public void resetSelection(boolean silent) {
		if(!selectedGraphs.isEmpty()) {
			// The entries are copied before clearing, so listeners run after the map is already
			// empty.
			BarSelectedValues[] selections = new BarSelectedValues[selectedGraphs.size()];
			int i = 0;
			for (Map.Entry<BarGraphDataSet, Set<Value2D>> e : selectedGraphs.entrySet()) {
				selections[i++] = new BarSelectedValuesImpl(e);
			}
			selectedGraphs.clear();
			if(!silent) {
				for (BarSelectedValues sel : selections) {
					notifySelectionListeners(sel, false);					
				}
			}
		}
	}
	

	/**
	 * Convience method for the single selection
	 * @param data
	 * @param value
	 * @param selection
	 * @param withListeners
	 */
	public void setSingleSelection(BarGraphDataSet data, Value2D value, boolean selection, boolean withListeners) {
		if(selection) {
			setSingleSelection(data, value, withListeners);
		} else {
			Set<Value2D> selected = selectedGraphs.get(data);
			if(selected != null) {
				if(selected.contains(value)) {
					selected.remove(value);
					// notify listeners about existing selection state
					if(withListeners)
						notifySelectionListeners(new BarSelectedValuesImpl(data, value), false);
				}
				// The entry is dropped once its last value is deselected, so isAnySelected does
				// not count an empty entry.
				if(selected.isEmpty()) {
					selectedGraphs.remove(data);
				}
			}
		}
	}
	
	/**
	 * Sets selection for specified value in data set
	 * @param data not null graph
	 * @param idx index of the value to be selected
	 */
	protected void setSingleSelection(BarGraphDataSet data, int idx) {
		if(!selectedGraphs.containsKey(data)) {
			selectedGraphs.put(data, new HashSet<Value2D>());
		}
		
		Value2D val = data.getValueAt(idx);
		Set<Value2D> selected = selectedGraphs.get(data);
		if(!selected.contains(val)) {
			selected.add(val);
			notifySelectionListeners(new BarSelectedValuesImpl(data, val), true);
		}
	}
	
	protected void setSingleSelection(BarGraphDataSet data, Value2D value, boolean withListeners) {
		if(!selectedGraphs.containsKey(data)) {
			selectedGraphs.put(data, new HashSet<Value2D>());
		}
		Set<Value2D> selected = selectedGraphs.get(data);
		if(!selected.contains(value)) {
			selected.add(value);
			if(withListeners) {
				notifySelectionListeners(new BarSelectedValuesImpl(data, value), true);				
			}
		}
	}
	
	/**
	 * Resets selection for specified value in data set
	 * @param data not null graph
	 * @param idx index of the value to be unselected
	 */
	protected void resetSingleSelection(BarGraphDataSet data, int idx) {
		Value2D val = data.getValueAt(idx);
		Set<Value2D> selected = selectedGraphs.get(data);
		if(selected.contains(val)) {
			selected.remove(val);
			notifySelectionListeners(new BarSelectedValuesImpl(data, val), false);
		}
		// Same rule as in the value-based overload: an empty selection set is not kept in the map.
		if(selected.isEmpty()) {
			selectedGraphs.remove(data);
		}
	}
	
	/**
	 * Convince method to get the information if any {@link BarGraphDataSet} is selected
	 * @return true if any of displayed set contains (a single) selected value
	 * @see BarGraphChart#setSingleSelection(BarGraphDataSet, int)
	 */
	protected boolean isAnySelected() {
		if(selectedGraphs.size() > 0)
			return true;
		return false;
	}

	/**
	 * Checks if the {@link Value2D} within the {@link BarGraphDataSet} is selected
	 * @param data not null container
	 * @param val not null value
	 * @return true if the value is selected
	 */
	public boolean isSelected(BarGraphDataSet data, Value2D val) {
		Set<Value2D> values = selectedGraphs.get(data);
		if(values != null && values.contains(val))
			return true;
		return false;
	}
	
	/**
	 * Checks if the set is selected
	 * @param data the container for values
	 * @return true if whole set is selected
	 */
	public boolean isSelected(BarGraphDataSet data) {
		Set<Value2D> values = selectedGraphs.get(data);
		// A set counts as selected only when every one of its values is selected.
		if(values != null && values.size() == data.getSize())
			return true;
		return false;
	}
	
	/**
	 * Gets if the chart contains the {@link BarGraphDataSet}
	 * @param data not null set
	 * @return true if present, false otherwise
	 */
	public boolean contains(BarGraphDataSet data) {
		// For COMBINED sets only the components are compared, by identity. The wrapper itself is
		// never matched.
		for (BarGraphDataSet d : dataSets) {
			if(d.getType() == XYGraphDataSet.GraphType.COMBINED) {
				for (XYGraphDataSet acc : d.getCombinedItems()) {
					if(acc == data)
						return true;
				}
			} else if(d == data) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns list of selected sets and values in a compact form, note that every {@link BarGraphDataSet} is paired with the list
	 * of selected {@link Value2D} for the set. In order to get selection for entire set, use the {@link BarSelectedValues#getSelectedValues()}.length
	 * property
	 * @return selection array
	 */
	protected BarSelectedValues[] getSelection() {
		BarSelectedValues[] selection = new BarSelectedValues[selectedGraphs.size()];
		int i = 0;
		for (Map.Entry<BarGraphDataSet, Set<Value2D>> e : selectedGraphs.entrySet()) {
			selection[i++] = new BarSelectedValuesImpl(e);
		}
		return selection;
	}
	
	/**
	 * Notifies listeners about selection change
	 * @param selection information about changed selection
	 * @param selected true if selection references is selected, false otherwise.
	 */
	private void notifySelectionListeners(BarSelectedValues selection, boolean selected) {
		// The try covers the whole loop. A listener that throws stops the remaining listeners, and
		// the exception is logged, not rethrown.
		try {
			if(!listeners.isEmpty()) {
				for (BarGraphSelectionListener l : listeners) {
					l.selectionChanged(selection, selected);
				}
			}
		} catch(Exception exc) {
			Trace.error(exc.getMessage(), exc);
		}
	}

	/**
	 * Moves the graph horizontally by specified x coordinates (pixels)
	 * @param x number of pixels to move
	 */
	public void moveHorizontal(int x) {
		// Converts the pixel offset into axis units for the current width, then shifts both bounds
		// by that amount, so the visible span stays the same.
		double val = axesModel.getXLength(graphArea.width, x);
		double min = axesModel.getMinX() + val;
		double max = axesModel.getMaxX() + val;
		axesModel.adjustXAxis(graphArea.width, min, max);
		refresh();
	}

	@Override
	public void keyNext() {
		// keyNext and keyPrevious move the graph by 10 pixels in opposite directions.
		moveHorizontal(-10);
	}
	
	@Override
	public void keyPrevious() {
		moveHorizontal(10);
	}
	
	@Override
	public String getAccessibleControlName() {
		return I18n.___2("Bar Chart");
	}
	
	@Override
	public String getAccessibleStateText() {
		StringBuilder text = new StringBuilder();
		if(value_axis != null) {
			text.append(value_axis.getAccessibleText());
			text.append(", ");
		}
		text.append(barsAxis.getAccessibleText());
		text.append(", ");
		if(moveController.isEnabled()) {
			text.append(I18n.___2("Use the arrow keys to move the graph."));
			text.append(" ");
		}
		StringBuilder selectionText = new StringBuilder();
		for (BarGraphDataSet set : selectedGraphs.keySet()) {
			// Sets with no selected values are skipped in the text.
			if(selectedGraphs.containsKey(set) && !selectedGraphs.get(set).isEmpty()) {
				selectionText.append(set.getName());
				selectionText.append(", ");
				for (Value2D val : selectedGraphs.get(set)) {
					int idx = (int)val.x;
					selectionText.append(I18n.___3("selected bar at: {0}, value {1}", 
							barsAxis.getAccessibeValueText(idx), value_axis != null ? value_axis.getAccessibeValueText(val.y) : val.y));
					// add tooltip?
					if(toolTipProvider != null) {
						selectionText.append(", tooltip, ");
						selectionText.append(toolTipProvider.provideToolTip(set, idx));
					}
					selectionText.append(", ");
				}
			}
		}
		if(selectionText.length() > 0) {
			text.append(selectionText);
		} else {
			text.append(I18n.___2("Nothing selected."));
			text.append(' ');
		}
		return text.toString();
	}
}
