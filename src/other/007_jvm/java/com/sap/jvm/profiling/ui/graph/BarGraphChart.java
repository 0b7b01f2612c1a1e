/*
 * Lays out a bar chart inside one display cell of a chart container, with an optional value axis
 * on the left, an optional bar axis at the bottom and the graph area between them, and it tracks
 * which bars are selected. The container drives the chart through actionListener:
 * initializedDrawingArea resets the axes, resizedDrawingArea computes every area rectangle, and
 * repaintDrawingArea paints the axes and graphs into those areas. Data sets go both into a
 * BarGraphContainer and into the local dataSets list, and painting reads the local list. Mouse
 * clicks find bars by hit-testing displayedBars and toggle values in the selectedGraphs map, and
 * each change is reported to the selection listeners. Axis changes and selection changes both end
 * in notifyACC through listeners registered in the constructor.
 */
package com.sap.jvm.profiling.ui.graph;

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
import com.sap.jvm.tracing.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Bar chart with a value axis and a bar axis.
 */
public class BarGraphChart extends GraphContainerChart<BarGraphDataSet> {
	
	
//--------------------- Local constants --------------------------------------
	
	private int Y_AXIS_WIDTH = 70;
	/**
	 * Pixel sizes kept for the value axis width and the bar axis height in resizedDrawingArea;
	 * despite their constant-style names they are mutable instance fields.
	 */
	private int X_AXIS_HEIGHT = 30;
	
	
//--------------------- Local Variables --------------------------------------

	/**
	 * If true then axis is shown.
	 */
	private boolean xAxisShow, yAxisShow;
	
	/**
	 * Overall container area occupied by this chart
	 */
	private Rectangle mainArea = new Rectangle();
	
	/**
	 * Area occupied by left value axis 
	 */
	private Rectangle axisYArea = new Rectangle();
	
	/**
	 * Clipping area of left value axis
	 */
	private Rectangle axisYClippArea = new Rectangle();

	/**
	 * Area occupied by bottom bar axis
	 */
	private Rectangle axisXArea = new Rectangle();
	
	/**
	 * Clipping area of bottom bar axis
	 */
	private Rectangle axisXClippArea = new Rectangle();
	
	/**
	 * Area occupied by the graph
	 */
	private Rectangle graphArea = new Rectangle(); 
  
	/**
	 * Holds the same Rectangle objects as the fields, so in-place update() calls on axisXArea,
	 * axisYArea and graphArea show through here; the axis clipping areas are not included.
	 */
	private Rectangle[] allChartAreas = new Rectangle[] { mainArea, axisXArea , axisYArea, graphArea   };	
	
	/**
	 * Controller providing tooltips for the bars in bars area
	 */
	private BarGraphToolTipProvider toolTipProvider;
	
	
	/**
	 * Bar graphs container manager
	 */
	private BarGraphContainer container;	

	/**
	 * Controller of mouse actions - last position of mouse click handling etc.
	 */
	private BarGraphMouseActionController mouseController;
	
	/**
	 * Controller of move operation 
	 */
	private BarGraphMoveController moveController;
	
	/**
	 * Model managing axes definitions for the chart
	 */
	private XYGraphAxesModel axesModel = new XYGraphAxesModel();

	/**
	 * Painting objects for y value axis
	 */
	private LineGraphAxis value_axis;
	
	/**
	 * Painting object for bars axis
	 */
	private BarGraphAxis barsAxis;
	
	/**
	 * List of graph data
	 */
	private List<BarGraphDataSet> dataSets = new ArrayList<BarGraphDataSet>();

	/**
	 * List of tooltips of captions of bottom axis
	 */
	private List<String> toolTips = new ArrayList<String>();
	
	/**
	 * List of areas of captions of bottom axis
	 */
	private List<Rectangle> toolTipAreas = new ArrayList<Rectangle>();
	
	/**
	 * Root window container
	 */
	private GraphChartContainer chartsContainer;
	
	/**
	 * Bars currently on screen, used for hit tests by getBarAt and returned as-is by
	 * getAllVisibleBars; this class only reads the list and never adds to it.
	 */
	List<BarGraphRenderer.DisplayedBar> displayedBars = new ArrayList<BarGraphRenderer.DisplayedBar>();
	
	/**
	 * The constructor puts an internal listener here first, so it runs before any listener added
	 * later; addSelectionListener skips listeners already present by equals.
	 */
	private ArrayList<BarGraphSelectionListener> listeners = new ArrayList<BarGraphSelectionListener>();
	
	/**
	 * Selected values per data set, matched by Value2D equality; a data set counts as fully
	 * selected when its set size equals getSize, and each value is reported by its x truncated to
	 * int.
	 */
	private Map<BarGraphDataSet /*data set*/, Set<Value2D> /* selected values */ > selectedGraphs  = new HashMap<BarGraphDataSet, Set<Value2D> >();
	
	

//--------------------- Constructor and initialization -----------------------

	public BarGraphChart( GraphChartContainer chartsContainer, boolean x_axis_show, boolean y_axis_show) {
		
		this.chartsContainer = chartsContainer;
		
		this.xAxisShow = x_axis_show;
		this.yAxisShow = y_axis_show;		
		// chartsContainer must be non-null here; the bar container and the value axis both draw
		// with its renderer.
		this.container = new BarGraphContainer( chartsContainer.getRenderer() );
		this.mouseController = new BarGraphMouseActionController();
		this.value_axis = new LineGraphAxis(axesModel.getYAxis(), 0,0, chartsContainer.getRenderer() );
		// Fixes the X raster step at 1, so the bar axis advances in whole x units, the same units
		// selection reports use after truncating x to int.
		this.axesModel.setFixedXRaster(1);
		this.barsAxis = new BarGraphAxis(axesModel, this);
		
		this.moveController = new BarGraphMoveController();
		
		// Any X, Y or combined axis adjustment triggers notifyACC; initializedDrawingArea turns
		// model listeners off so its own axis resets stay silent.
		this.axesModel.addAxisListener(new XYGraphAxisModelListener() {
			public void adjustedYAxis(XYGraphAxesModel source) {
				notifyACC();
			}
			public void adjustedXAxis(XYGraphAxesModel source) {
				notifyACC();
			}
			public void adjustedBothAxis(XYGraphAxesModel source) {
				notifyACC();
			}

			public void undoStackChanged(XYGraphAxesModel source) {
			}
		});
		
		// Because this listener is always in the list, every selection notification also reaches
		// notifyACC, even with no external listeners.
		this.listeners.add(new BarGraphSelectionListener(){
			public void selectionChanged(BarSelectedValues selection, boolean selected) {
				notifyACC();				
			}
		});
	}

	
	
//--------------------- Public components and features definition -------------

	/**
	 * Get renderer of this chart
	 */
	@Override
	public Renderer getRenderer() {
		return chartsContainer.getRenderer(); 
	}



	@Override
	public LegendPositionAnchor getDefaultLegedPosition() {
		// The default legend position is the first anchor, pinned to the right-top corner of the
		// graph area.
		return ANCHORS[0];
	}



	@Override
	public LegendPositionAnchor[] getLegendAnchors() {
		return ANCHORS;
	}


	/**
	 * Initialized after graphArea in field order, so every anchor refers to the same graphArea
	 * object that resizedDrawingArea updates in place and follows the layout.
	 */
	private final LegendPositionAnchor[] ANCHORS = {
		new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.RIGHT_TOP, graphArea, 0),
		new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.RIGHT_BUTTOM, graphArea, 1),
		new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.LEFT_BUTTOM, graphArea, 2),
		new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.LEFT_TOP, graphArea, 3)
	};	
	
	/**
	 * Set by resizedDrawingArea and passed to updateScreen by refresh; it stays null until the
	 * first resize.
	 */
	private GraphChartContainer.DisplayCell containerDisplayCell;
	
	
	/**
	 * Repaint the chart.
	 */
	@Override
	public void refresh() {
		// Repaints through the same listener the container uses, then asks the container to update
		// only this chart's cell.
		this.actionListener.repaintDrawingArea( chartsContainer.getRenderer() );
		chartsContainer.updateScreen( containerDisplayCell );
	}
	
	/**
	 * Same repaint as refresh, but the container updates the whole screen; mouseUpLeft uses it
	 * after a selection change.
	 */
	private void refreshWithContainerFullScreenUpdate() {
		this.actionListener.repaintDrawingArea( chartsContainer.getRenderer() );
		chartsContainer.updateFullScreen();
	}	
	
	@Override
	public void addGraph( BarGraphDataSet graph ) {
		addGraph(graph, false);
	}


	@Override
	public void addGraph(BarGraphDataSet graph, boolean secondary) { 
		// The graph must be added to both the container and dataSets: getAllGraphs reads the
		// container, while painting and contains() read dataSets.
		container.appendGraph(graph, secondary);
		
		dataSets.add((BarGraphDataSet) graph);
	}	
	
	/**
	 * Presents an accumulated data set as one COMBINED BarGraphDataSet that forwards iteration,
	 * size, name and emptiness to data; getYValueAt sums the components, so parts giving 2.0 and
	 * 3.5 at one x yield 5.5.
	 */
	public void addGraph( final AccBarGraphDataSet data, boolean secondary ) {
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
				double value = 0.0;
				for (BarGraphDataSet set : data.getDataSets()) {
					value += set.getYValueAt(x);
				}
				return value;
			}
			
			@Override
			public XYGraphDataSet[] getCombinedItems() {
				return data.getDataSets();
			}

		};
		dataWrapper.setData(null, data);
		container.appendGraph(dataWrapper, secondary); 
		
		// The wrapper, not the original, is stored, so selections and hit results refer to the
		// wrapper; contains() reaches the original components through getCombinedItems.
		dataSets.add((BarGraphDataSet) dataWrapper);
	}


	@Override
	public List<BarGraphDataSet> getAllGraphs() {
		return container.getAllGraphs();
	}

	@Override
	public void removeAllGraphs( ) {
		// Clears the selection without notifying selection listeners.
		container.removeAllGraphs( null );
		this.dataSets.clear();
		selectedGraphs.clear();
	}

	public void setToolTipProvider(BarGraphToolTipProvider provider) {
		this.toolTipProvider = provider;
	}
	
	/**
	 * Has the container set up the chart's shared axes model; the second argument is passed as
	 * null.
	 */
	public void initAxes() {
		this.container.initAxes( axesModel, null);
	}


	public void addGraphContainerListener( XYGraphContainerListener<BarGraphDataSet> listener ) {
		container.addGraphContainerListener(listener);
	}


	public void removeGraphContainerListener( XYGraphContainerListener<BarGraphDataSet> listener ) {
		container.removeGraphContainerListener(listener);
	}

	/**
	 * Sets color of the axis
	 * @param color
	 */
	public void setRasterColor(Color color) {
		value_axis.setRasterColor(color);
	}

	/**
	 * Register listener of value axis raster adapter
	 * @param adapter
	 */
	public void setRasterAdaptor( RasterCalculationAdapter adapter) {
		this.axesModel.setYRasterAdapter(adapter);
	}
	

	
	/**
	 * Register listener of range axis edges adaptor object. It allows to provide borders for raster,
	 * which is usually the minimal and the maximal value to return in graphs. 
	 * 
	 * @param xAdapter
	 * @param yAdapter
	 */
	public void setRangeAxisAdaptor(RangeLineAxisAdapter xAdapter, RangeLineAxisAdapter yAdapter) {
		this.axesModel.setRangeAxisAdaptor(xAdapter, yAdapter);
	}
	

	
	/**
	 * Register provider of captions on axes
	 * @param provider
	 */
	public void setAxesCaptionProvider(BarGraphAxisCaptionProvider provider) {
		if (value_axis != null) {
			value_axis.setAxisCaptionProvider(provider);
		}
		barsAxis.setAxisCaptionProvider(provider);
	}
	

	public List<BarGraphRenderer.DisplayedBar> getAllVisibleBars() {
		return displayedBars;
	}
	
	public void addSelectionListener(BarGraphSelectionListener listener) {
		// Duplicates are judged by equals, so an equal listener is kept only once.
		if (!listeners.contains(listener)) { 
			listeners.add(listener);
		}
	}
	
	public void removeSelectionListener(BarGraphSelectionListener listener) {
		if (listeners.contains(listener)) { 
			listeners.remove(listener);
		}
	}
	
	public void adjustXAxis(long min, long max) {
		// Uses the graph area's current pixel width, so the result depends on the most recent
		// layout.
		axesModel.adjustXAxis(graphArea.width, min, max);
	}
	
	public void adjustYAxis(double min, double max) {
		axesModel.adjustYAxis(graphArea.height, min, max);
	}
	
	/**
	 * Enabling first calls enable(false) and then enable(true); disabling makes a single
	 * enable(false) call.
	 */
	public void enableContentScrolling(boolean enable) {
		if (enable) {
			moveController.enable(false);
		}
		moveController.enable(enable);
	}
	
	/**
	 * Turns scrolling on and limits moves to the range min..max handed to the move controller.
	 */
	public void enableContentScrolling(int min, int max) {
		
		moveController.enable(true);
		moveController.setMoveRange(min, max);
	}

	
	
//---------------- Region of axis and chart listening ------------------------
	
	
	@Override
	public ChartsContainerActionListener provideContainerListener() {
		// The container calls this listener for setup, resize, painting and all mouse events of
		// this chart.
		return actionListener;
	}

	
	/**
	 * Chart actions listener to handle active actions in its area
	 */
	private ChartsContainerActionListener actionListener = new ChartsContainerActionListener() {


		public void dispose() {
		}

		public void initializedDrawingArea(Renderer r, GraphChartContainer.DisplayCell area) {
			// Model listeners stay off while axes are reset and the layout is rebuilt, so none of
			// these steps reaches notifyACC; they are turned back on at the end.
			axesModel.setListenersEnabled(false);
			axesModel.setAxesToDefault(r.getWidth(), r.getHeight());
			// The upper X bound becomes maxX + 1 - maxX%1, so a whole maxX of 7 gives 8, and a
			// double 7.3 gives 8.0; the width is still graphArea's width from before the resize
			// call below.
			axesModel.adjustXAxis(graphArea.width, axesModel.getMinX(), axesModel.getMaxX() + 1 - axesModel.getMaxX()%1);
			resizedDrawingArea(r, area);
			axesModel.setListenersEnabled(true);
		};
		
		public void resizedDrawingArea(Renderer r, GraphChartContainer.DisplayCell area) {
		
			// set drawing area
			mainArea = area.getGraphArea();
			// mainArea is replaced rather than updated in place, so slot 0 of allChartAreas must
			// be reassigned to stay current.
			allChartAreas[0] = mainArea;
			containerDisplayCell = area; // Store actual parameters for area to allow proper refresh independently from container update
			
			if (yAxisShow) {
				// The value axis starts one pixel above the main area, and its height loses the
				// bar axis height when that axis is shown: a 300-pixel main area gives 270. When
				// the value axis is hidden, neither of its rectangles is updated.
				axisYArea.update( mainArea.x, mainArea.y - 1, Y_AXIS_WIDTH, mainArea.height - (xAxisShow? X_AXIS_HEIGHT : 0 ));
				// The clipping area is shifted down by the header height and extended by the same
				// amount.
				axisYClippArea.update( axisYArea.x, axisYArea.y + area.getHeaderArea().height, axisYArea.width, mainArea.height + area.getHeaderArea().height );
			}
			
			// With the value axis shown and mainArea x=0, width=500, the bar axis starts at x=69,
			// overlapping the value axis by one pixel, and is 430 wide. With the bar axis hidden
			// its height is 0.
			axisXArea.update(
					mainArea.x + ( yAxisShow? (axisYArea.width -1) : 0 ),  
					mainArea.y_end + ( xAxisShow ? X_AXIS_HEIGHT : 0 ), 
					mainArea.width - (yAxisShow? axisYArea.width : 0), 
					(xAxisShow ? X_AXIS_HEIGHT : 0)
			);

			axisXClippArea.update( mainArea.x,  axisXArea.y, mainArea.width, axisXArea.height); 
			// With both axes shown, a main area 500 by 300 at x=0 gives a graph area at x=69 that
			// is 430 wide and 271 high, which is 300 - 30 + 1.
			graphArea.update( 
					yAxisShow? (mainArea.x + Y_AXIS_WIDTH - 1) : mainArea.x ,
					mainArea.y, 
					yAxisShow? (mainArea.width - Y_AXIS_WIDTH) : mainArea.width, 
					mainArea.height - axisXArea.height + 1
			);
			
			// The raster is recomputed for the new graph size before layout listeners receive the
			// areas.
			axesModel.recalculateAxesRaster(graphArea.width, graphArea.height);
			
			notifyLayoutListener(graphArea, allChartAreas);
		};
		

		public boolean hasModelDataChanged() {
			return true;
		}

		public void repaintDrawingArea(Renderer renderer) {
			
			// Paints only when the screen is more than 10 pixels in both directions; otherwise it
			// restores the image this chart last saved.
			if( renderer.getScreenHeight() > 10 && renderer.getScreenWidth() > 10 ) {
				
				// delegate paint to container and each container graph
				renderer.setPaintArea(mainArea);
				renderer.clearDrawingArea();
				
				// The order is value axis, then graphs, then bar axis, then saveScreen of
				// mainArea, which keeps the image that restoreScreen later redraws.
				if (yAxisShow) {
					value_axis.repaintAxis(graphArea, axisYArea, axisYClippArea, renderer);
				}
				// With no data sets only the axes are drawn; prepareGraphArea gets the bar-axis
				// raster for the current graph size together with this chart.
				if (!dataSets.isEmpty()) {
					renderer.setPaintArea(graphArea);
					container.getGraphRenderer().prepareGraphArea(barsAxis.calculateRaster(graphArea.width, graphArea.height), dataSets, axesModel, BarGraphChart.this);
					renderer.setPaintArea(graphArea);
					container.repaintGraphs(axesModel, dataSets);
				}
				if ( xAxisShow) {
					renderer.setPaintArea(axisXArea);
					barsAxis.repaint(graphArea, axisXArea, axisXClippArea, renderer);
				}
				
				renderer.saveScreen(mainArea, BarGraphChart.this);
				
			} else {
				renderer.restoreScreen(BarGraphChart.this);
			}
		}
		
		public void postRestoredScreen(Renderer r) {}

		public void mouseDownLeft(Renderer r, int x, int y, GraphChartContainer.DisplayCell area ) {
			mouseController.mouseDownLeft(x, y);
			// 14: bar selection, 0: no action
			if ( mouseController.setHoveredBar(getBarAt(x, y)) ) {
				mouseController.setLeftAction(14); 
			} else {
				mouseController.setLeftAction(0); 
			}
		};		
		
		public void mouseDownRight(Renderer r, int x, int y, GraphChartContainer.DisplayCell area ) {
			
			mouseController.mouseDownRight(x, y);
			// The right action is reset on every press, so dragging moves content only if this
			// press started inside the graph area while scrolling was enabled.
			mouseController.setRightAction(0);
			
			// 8: move the graph content
			if ( moveController.isEnabled() &&  graphArea.isIn(x, y)) {
				// The start position is the x coordinate relative to graphArea, not the absolute
				// x.
				moveController.setStartPosition( graphArea.getXinRec(x), axesModel );
				mouseController.setRightAction(8); 				
			}
		};

		
		public void mouseHovered(Renderer r, int x, int y, GraphChartContainer.DisplayCell area ) {
			
			// Caption tooltips are looked up with coordinates relative to axisXArea, so rectangles
			// given to addAxisCaptionToolTip must use that space; the method returns here even
			// when no tip is found.
			if ( axisXArea.isIn(x, y) ) {
				String tip = getToolTipAt(axisXArea.getXinRec(x), axisXArea.getYinRec(y));
				if (tip != null) {
					r.provideToolTip( x, y, tip );
				}
				return;
			}
			
			// Bar tooltips need a provider and use absolute coordinates, because getBarAt tests
			// displayedBars with the raw x and y.
			if ( toolTipProvider != null && graphArea.isIn(x, y) ) {
				BarGraphRenderer.DisplayedBar bar = getBarAt(x, y);
				if (bar != null) {
					r.provideToolTip(x, y, toolTipProvider.provideToolTip(bar.getDataSet(), bar.getIndex()));
				}
				return;
			}
		};		
		
		public void mouseMovedByLeftPressed(Renderer r, int x, int y, GraphChartContainer.DisplayCell area) {

		}

		public void mouseMovedByRightPressed(Renderer r, int x, int y, GraphChartContainer.DisplayCell area) {
			// Only a drag whose press started a move (action 8) scrolls; the chart repaints only
			// when the move controller reports a change.
			if ( mouseController.getRightAction() == 8 ) {
				if (moveController.move(x, axesModel, graphArea)) {
					refresh();
				}
			}
		}

		
		public void mouseMoved(Renderer r, int x, int y, GraphChartContainer.DisplayCell area) {
		}

		public void mouseUpLeft(Renderer r, int x, int y, GraphChartContainer.DisplayCell area) {
			// A press and release on the same bar toggles that one value. A press on a bar
			// released over another bar or no bar does nothing. A release with no bar press clears
			// every selection with notifications, or just repaints when nothing is selected.
			if (mouseController.getLeftAction() == 14) {
				if (mouseController.getHoveredBar() == getBarAt(x, y)) {
					BarGraphRenderer.DisplayedBar bar = mouseController.getHoveredBar();
					Value2D val = bar.getDataSet().getValueAt(bar.getIndex());
					if ( isSelected(bar.getDataSet(), val) ) {
						resetSingleSelection(bar.getDataSet(), bar.getIndex());
					} else {
						setSingleSelection(bar.getDataSet(), bar.getIndex());
					}
					refreshWithContainerFullScreenUpdate();
				}
			} else {
				if (isAnySelected()) {
					resetSelection(false);
					refreshWithContainerFullScreenUpdate();
				} else {
					refresh();
				}
			}		
		};

		public void mouseUpRight(Renderer r, int x, int y, GraphChartContainer.DisplayCell area) {
			
		};
		
		public void mouseDoubleClicked(Renderer r, int x, int y, GraphChartContainer.DisplayCell area) {
		};
	};



	/**
	 * Returns the first bar in list order that contains the point, or null; if bars overlap, the
	 * earliest one wins.
	 */
	BarGraphRenderer.DisplayedBar getBarAt(int x, int y) {
		for (BarGraphRenderer.DisplayedBar sel : displayedBars) {
			if (sel.isIn(x, y)) {
				return sel;
			}
		}
		return null;
	}

	/**
	 * Same search, but it tests only the horizontal range, so any y on a bar's column matches.
	 */
	BarGraphRenderer.DisplayedBar getBarAt(int x) {
		for (BarGraphRenderer.DisplayedBar sel : displayedBars) {
			if (sel.isInXRange(x)) {
				return sel;
			}
		}
		return null;
	}



	/**
	 * The two lists run in parallel, so index i of each forms one pair; duplicates are kept, and
	 * getToolTipAt returns the first match.
	 */
	public void addAxisCaptionToolTip(Rectangle captionRec, String tooltip) {
		toolTips.add(tooltip);
		toolTipAreas.add(captionRec);
	}
	
	public void removeAllToolTips() {
		toolTipAreas.clear();
		toolTips.clear();
	}

	/**
	 * x and y must be in the same coordinate space as the registered rectangles; null means no
	 * area contains the point.
	 */
	public String getToolTipAt(int x, int y) {
		for (int i=0; i < toolTipAreas.size(); i++) {
			if (toolTipAreas.get(i).isIn(x, y)) {
				return toolTips.get(i);
			}
		}
		return null;
	}

	

	/**
	 * Toggles a whole data set. If all values are selected, the entry is removed and all values
	 * are reported as deselected. Otherwise only the missing values are added and reported. For a
	 * 5-bar set with 2 selected, the first call reports 3 added and the next call reports all 5
	 * removed.
	 */
	protected void setSelectionChange(BarGraphDataSet data) {
		if (!selectedGraphs.containsKey( data )) {
			selectedGraphs.put(data, new HashSet<Value2D>());
		}
		
		Set<Value2D> selected = selectedGraphs.get(data);
		if (selected.size() == data.getSize()) {
			selectedGraphs.remove(data);
			notifySelectionListeners(new BarSelectedValuesImpl(data), false);
		} else {
			List<Value2D> newSelection = new ArrayList<Value2D>();
			for (Value2D val : data) {
				if (!selected.contains(val)) {
					selected.add(val);
					newSelection.add(val);
				} 
			}
			notifySelectionListeners(new BarSelectedValuesImpl(data, newSelection), true);
		}
	}
	
	/**
	 * Unlike setSelectionChange this never toggles: true adds the missing values and does nothing
	 * when all are already selected, false drops the entry and reports the values it held.
	 * withListeners=false changes state without notifying.
	 */
	public void setSelection(BarGraphDataSet data, boolean selected, boolean withListeners) {
		if (selected) {
			if (!selectedGraphs.containsKey( data )) {
				selectedGraphs.put(data, new HashSet<Value2D>());
			}
			Set<Value2D> dataSel = selectedGraphs.get(data);
			if (dataSel.size() == data.getSize()) {
				// all values are already selected
			} else {
				List<Value2D> newSelection = new ArrayList<Value2D>();
				for (Value2D val : data) {
					if (!dataSel.contains(val)) {
						dataSel.add(val);
						newSelection.add(val);
					} 
				}
				if (withListeners) {
					notifySelectionListeners(new BarSelectedValuesImpl(data, newSelection), true);
				}
			}
		} else {
			Set<Value2D> removedList = selectedGraphs.remove(data);
			if (removedList != null && withListeners) {
				notifySelectionListeners(new BarSelectedValuesImpl(data, removedList), false);
			}
		}
	}
	

	/**
	 * Removes the data set's entry and, unless silent, reports the values it held; unknown data
	 * sets are ignored.
	 */
	public void resetSelection(BarGraphDataSet data, boolean silent) {
		if (selectedGraphs.containsKey( data)) {
			Set<Value2D> removedList = selectedGraphs.remove(data);
			if (!silent) {
				notifySelectionListeners(new BarSelectedValuesImpl(data, removedList), false);
			}
		}
	}
	
	/**
	 * Snapshots each entry before clearing, so listeners receive the removed values but already
	 * see an empty map; one notification is sent per data set.
	 */
	public void resetSelection(boolean silent) {
		if (!selectedGraphs.isEmpty()) {
			BarSelectedValues[] selections = new BarSelectedValues[selectedGraphs.size()];
			
			int i = 0;
			for (Map.Entry<BarGraphDataSet, Set<Value2D>> e : selectedGraphs.entrySet()) {
				selections[i++] = new BarSelectedValuesImpl(e);
			}
			selectedGraphs.clear();
			
			if (!silent) {
				for (BarSelectedValues sel : selections) {
					notifySelectionListeners(sel, false);
				}
			}
		}
	}
	

	
	/**
	 * Deselecting removes the value and drops the data set's entry once its set is empty, which
	 * keeps isAnySelected accurate; an unknown data set is ignored.
	 */
	public void setSingleSelection(BarGraphDataSet data, Value2D value, boolean selection, boolean withListeners) {
		if (selection) {
			setSingleSelection(data, value, withListeners);			
		} else {
			Set<Value2D> selected = selectedGraphs.get(data);
			if (selected !=null) {
				if (selected.contains(value)) {
					selected.remove(value);
					if (withListeners) {
						notifySelectionListeners(new BarSelectedValuesImpl(data, value), false);
					}
				}
				if (selected.isEmpty()) {
					selectedGraphs.remove(data);
				}
			}
		}
	}
	
	/**
	 * Resolves the bar index to its Value2D and always notifies, but only when the value was not
	 * already selected.
	 */
	protected void setSingleSelection(BarGraphDataSet data, int idx) {
		
		if (!this.selectedGraphs.containsKey( data )) {
			selectedGraphs.put(data, new HashSet<Value2D>());
		}

		Value2D val = data.getValueAt(idx);
		Set<Value2D> selected = selectedGraphs.get(data);
		
		if (!selected.contains(val) ) {
			selected.add(val);
			notifySelectionListeners(new BarSelectedValuesImpl(data, val), true);
		}
	}
	

	/**
	 * Adds one value, notifying only if withListeners is set and the value is new.
	 */
	protected void setSingleSelection(BarGraphDataSet data, Value2D value, boolean withListeners) {
		if (!this.selectedGraphs.containsKey( data )) {
			selectedGraphs.put(data, new HashSet<Value2D>());
		}
		Set<Value2D> selected = selectedGraphs.get(data);
		if (!selected.contains(value) ) {
			selected.add(value);
			if (withListeners) {
				notifySelectionListeners(new BarSelectedValuesImpl(data, value), true);
			}
		}
	}
		


	/**
	 * Precondition: data must already have an entry, since selected is used without a null check;
	 * mouseUpLeft calls this only after isSelected returned true.
	 */
	protected void resetSingleSelection(BarGraphDataSet data,  int idx) {
		
		Value2D val = data.getValueAt(idx);
		Set<Value2D> selected = selectedGraphs.get(data);
		
		if (selected.contains(val)) {
			selected.remove(val);
			notifySelectionListeners(new BarSelectedValuesImpl(data, val), false);
		}
		if (selected.isEmpty()) {
			selectedGraphs.remove(data);
		}
	}

	/**
	 * True when any data set has an entry, even one whose set is empty.
	 */
	protected boolean isAnySelected() {
		return selectedGraphs.size() > 0;
	}
	
	public boolean isSelected(BarGraphDataSet data, Value2D val) {
		Set<Value2D> values = selectedGraphs.get(data);
		return (values != null && values.contains(val));
	}
	
	/**
	 * Compares the selected count with getSize, so a data set with no values and an empty entry
	 * counts as fully selected.
	 */
	public boolean isSelected(BarGraphDataSet data) {
		Set<Value2D> values = selectedGraphs.get(data);
		return (values != null && values.size() == data.getSize());
	}

	/**
	 * Plain data sets match by reference, while COMBINED wrappers match only through their
	 * component sets and never by the wrapper itself.
	 */
	public boolean contains(BarGraphDataSet data) {
		for (BarGraphDataSet d : dataSets) {
			if (d.getType() == XYGraphDataSet.GraphType.COMBINED) {
				for (XYGraphDataSet acc : d.getCombinedItems()) {
					if (acc == data) {
						return true;
					}
				}
			} else if (d == data) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * One snapshot per data set; the order of sets and values follows HashMap and HashSet
	 * iteration, which is unspecified.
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
	 * The loop sits inside the try, so a listener that throws is traced and the remaining
	 * listeners miss this event.
	 */
	private void notifySelectionListeners(BarSelectedValues selection, boolean selected) {
		try {
			if (!listeners.isEmpty() ) {
				for (BarGraphSelectionListener l : listeners) {
					l.selectionChanged(selection, selected);
				}
			}
		} catch (Throwable th) {
			Trace.error(th.getMessage(), th);
		}
	}

	/**
	 * Selected bars are reported by their x values as int.
	 */
	public interface BarSelectedValues {
		BarGraphDataSet getDataSet();

		int[] getSelectedValues();
	}

	/**
	 * Every constructor truncates x to int, so an x of 3.9 is reported as 3.
	 */
	private static class BarSelectedValuesImpl implements BarSelectedValues {
		
		private BarGraphDataSet set;
		private int[] values;
		
		public BarSelectedValuesImpl(Map.Entry<BarGraphDataSet, Set<Value2D>> e) {
			this.set = e.getKey();
			this.values = new int[e.getValue().size()];
			int i = 0;
			for (Value2D val : e.getValue() ) {
				values[i++] = (int) val.x;
			}
		}

		public BarSelectedValuesImpl(BarGraphDataSet set) {
			this.set = set;
			// The array is sized from getSize cast to int, which assumes the iteration yields
			// exactly that many values.
			this.values = new int[(int)set.getSize()];
			int i = 0;
			for (Value2D val : set) {
				values[i++] = (int) val.x;
			}
		}
		
		public BarSelectedValuesImpl(BarGraphDataSet set,  Collection<Value2D> selection) {
			this.set = set;
			this.values = new int[selection.size()];
			int i = 0;
			for (Value2D val : selection) {
				values[i++] = (int) val.x;
			}
		}		

		public BarSelectedValuesImpl(BarGraphDataSet set, Value2D selection) {
			this.set = set;
			this.values = new int[1];
			int i = 0;
			values[i++] = (int) selection.x;
		}

		public BarGraphDataSet getDataSet() {
			return set;
		}

		public int[] getSelectedValues() {
			return values;
		}
	}

	
	/**
	* Scroll the graph view by given number of pixels horizontally 
	* @param pixels positive or negative value
	*/
	public void moveHorizontal(int pixels) {
		// getXLength turns the pixel count into axis units, and both bounds shift by the same
		// amount, which keeps the visible span unchanged.
		double val = axesModel.getXLength(graphArea.width, pixels);
		double min = axesModel.getMinX() + val;
		double max = axesModel.getMaxX() + val;
		axesModel.adjustXAxis(graphArea.width,  min, max);	
		refresh();
	}	
	
	
	
	@Override
	public void keyNext() {
		// Arrow-key scrolling moves 10 pixels: keyNext passes -10 and keyPrevious passes +10.
		moveHorizontal(-10);
	}

	@Override
	public void keyPrevious() {
		moveHorizontal( 10);
	}

	public String getAccessibleControlName() {
		return "Bar Graph Widget";
	}

	/**
	 * Builds the accessibility text from the value axis text, the bar axis text and a scroll hint,
	 * then each selected value with its bar caption, its value and any tooltip, or "nothing
	 * selected" when none is chosen.
	 */
	public String getAccessibleStateText() {
		
		StringBuilder text = new StringBuilder();
		
		if (value_axis != null ) {
			text.append( value_axis.getAccessibleText());
			text.append( ", ");
		}
		
		text.append( barsAxis.getAccessibleText());
		if (moveController.isEnabled()) {
			text.append( ", use the arrow keys to move the graph, ");
		} else {
			text.append( ", ");
		}
		
		StringBuilder selectionText = new StringBuilder();
		
		for (BarGraphDataSet set : selectedGraphs.keySet()) {
			
			if (selectedGraphs.containsKey(set) && !selectedGraphs.get(set).isEmpty()) {
				selectionText.append(set.getName());
				selectionText.append(", ");
				
				for (Value2D val : selectedGraphs.get(set)) {
					int idx = (int) val.x;
					selectionText.append("selected bar at: ");
					selectionText.append(barsAxis.getAccessibeValueText(idx));
					selectionText.append(", ");
					selectionText.append("value, ");
					// Without a value axis the raw y double is appended instead of axis-formatted
					// text.
					selectionText.append(value_axis != null ? (Object) value_axis.getAccessibeValueText(val.y) : (Object) Double.valueOf(val.y));
					selectionText.append(", ");
					
					if (toolTipProvider != null) {
						selectionText.append(" tooltip, ");
						selectionText.append(toolTipProvider.provideToolTip(set, idx));
					}
					selectionText.append(", ");
				}
			}
		}
		
		if (selectionText.length() > 0) {
			text.append(selectionText);
		} else {
			text.append("nothing selected");
		}
		
		return text.toString();
	}
}
