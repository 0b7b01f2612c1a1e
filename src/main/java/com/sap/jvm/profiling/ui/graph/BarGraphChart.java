/*
 * Lays out a bar chart inside a display cell given by a chart container, paints a value axis, a
 * bar axis and the bars, and keeps a per-dataset selection of bars. The container drives it
 * through actionListener: initializedDrawingArea and resizedDrawingArea compute the areas in
 * updateAreaSizes, and repaintDrawingArea calls paint. Mouse callbacks hit-test the displayedBars
 * list with getBarAt, and they toggle or clear entries in selectedGraphs. Every selection change
 * is passed to the registered listeners, the first of which calls notifyACC. Axis-model changes
 * also call notifyACC when the matching axis is shown.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.graph.BarGraphRenderer.DisplayedBar;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer.DisplayCell;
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
import com.sap.jvm.profiling.ui.graph.dataset.XYGraphDataSet.GraphType;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.legend.LegendPositionAnchor;
import com.sap.jvm.profiling.ui.graph.legend.LegendPositionAnchor.PinCorner;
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

public class BarGraphChart extends GraphContainerChart<BarGraphDataSet>
{
	/**
	 * When false, no bar-axis area is laid out or painted, and X-axis model changes do not trigger
	 * notifyACC; yAxisShow does the same for the value axis.
	 */
	private boolean xAxisShow;
	private boolean yAxisShow;
	/**
	 * Selects the vertical-title height rule for the X axis in updateAreaSizes instead of the
	 * min/preferred interpolation.
	 */
	private boolean enableVericalBarTitles;

	// chart areas 
	private Rectangle mainArea = new Rectangle();
	/**
	 * The area rectangles are changed in place with update(), so anything holding them
	 * (allChartAreas, ANCHORS) sees the current layout. mainArea is the one exception, because it
	 * is replaced.
	 */
	private Rectangle axisYArea = new Rectangle();
	/**
	 * The clip area is the Y-axis area shifted down by half a font height and made one font height
	 * taller, so captions at the bottom end are not cut off.
	 */
	private Rectangle axisYClippArea = new Rectangle();
	private Rectangle axisXArea = new Rectangle();
	/**
	 * The clip area spans the full main width, including the part under the Y axis.
	 */
	private Rectangle axisXClippArea = new Rectangle();
	
	/**
	 * Slot 0 must be reassigned whenever mainArea is replaced, as resizedDrawingArea does; the
	 * other slots stay valid because those rectangles are only updated in place.
	 */
	private Rectangle[] allChartAreas = new Rectangle[]{mainArea,axisXArea,axisYArea,graphArea};
	private BarGraphToolTipProvider toolTipProvider;
	
	// root
	private BarGraphContainer container;
	
	// mouse control
	private BarGraphMouseActionController mouseController;
	/**
	 * Handles right-button content scrolling; it is only consulted when enabled.
	 */
	private BarGraphMoveController moveController;
	
	/**
	 * Shared by value_axis, barsAxis and the bar renderer, so an adjustment here changes all three
	 * on the next paint.
	 */
	private XYGraphAxesModel axesModel = new XYGraphAxesModel();
	private LineGraphAxis value_axis;
	private BarGraphAxis barsAxis;
	
	/**
	 * Kept in step with the graphs appended to container; paint and contains iterate this list,
	 * not the container's.
	 */
	private List<BarGraphDataSet> dataSets = new ArrayList<BarGraphDataSet>();

	// tool tip features:
	private List<String> toolTips = new ArrayList<String>();
	/**
	 * Parallel to toolTips: the area at index i owns the text at index i.
	 */
	private List<Rectangle> toolTipAreas = new ArrayList<Rectangle>();
	
	private GraphChartContainer chartsContainer;

	/**
	 * Searched in list order by getBarAt, so the first bar containing a point wins.
	 * getAllVisibleBars hands out this same list.
	 */
	List<BarGraphRenderer.DisplayedBar> displayedBars = new ArrayList<BarGraphRenderer.DisplayedBar>();

	/**
	 * Entry 0 is the internal listener added in the constructor, so this list is never empty after
	 * construction.
	 */
	private ArrayList<BarGraphSelectionListener> listeners = new ArrayList<BarGraphSelectionListener>();

	/**
	 * Maps each dataset to the Value2D points selected in it. A dataset counts as fully selected
	 * when its set size equals the dataset size.
	 */
	private Map<BarGraphDataSet ,Set<Value2D>> selectedGraphs = new HashMap<BarGraphDataSet ,Set<Value2D>>();
	
	
	/**
	 * The renderer comes from chartsContainer and is shared with the container and the value axis;
	 * both must be built before any callback arrives.
	 */
	public BarGraphChart(GraphChartContainer chartsContainer,boolean x_axis_show,boolean y_axis_show)
	{
		super();
		this.chartsContainer = chartsContainer;
		this.xAxisShow = x_axis_show;
		this.yAxisShow = y_axis_show;

		container = new BarGraphContainer(chartsContainer.getRenderer());
		mouseController = new BarGraphMouseActionController();
		
		// axis
		
		value_axis = new LineGraphAxis(axesModel.getYAxis(), 0, 0,chartsContainer.getRenderer());
		
		// Fixes the X raster step at one unit, matching bar positions that are taken as whole
		// numbers from Value2D.x.
		axesModel.setFixedXRaster(1);
		
		barsAxis = new BarGraphAxis(axesModel,this);
		
		this.moveController = new BarGraphMoveController();
		
		// axis listener:
		this.axesModel.addAxisListener(new XYGraphAxisModelListener()
		{
			public void adjustedYAxis(XYGraphAxesModel source)
			{
				// Only a change to a visible axis is forwarded.
				if(yAxisShow) notifyACC();
			}
			
			public void adjustedXAxis(XYGraphAxesModel source)
			{
				if(xAxisShow) notifyACC();
			}
			
			public void adjustedBothAxis(XYGraphAxesModel source)
			{
				if(xAxisShow||yAxisShow) notifyACC();
			}
			public void undoStackChanged(XYGraphAxesModel source) {}
		});
		
		// selection listener:
		this.listeners.add(new BarGraphSelectionListener()
		{
			// Any selection or deselection, single or bulk, calls notifyACC unless the change was
			// made silently or withListeners is false.
			public void selectionChanged(BarSelectedValues selection, boolean selected)
			{
				notifyACC();
			}
		});

	}

	public Renderer getRenderer()
	{
		return this.chartsContainer.getRenderer();
	}
	
	// legendDisplaySupport
	
	/**
	 * Here the default legend anchors get defined.
	 */
	public LegendPositionAnchor getDefaultLegedPosition()
	{
		// The right-top corner anchor.
		return ANCHORS[0];
	}

	/**
	 * Here the default legend anchors get defined.
	 */
	public LegendPositionAnchor[] getLegendAnchors()
	{
		return ANCHORS;
	}
	
	/**
	 * Each anchor holds the graphArea object itself, and updateAreaSizes only updates that object
	 * in place, so the anchors follow the current graph area. The index argument runs 0 to 3 in
	 * array order.
	 */
	private final LegendPositionAnchor[] ANCHORS = new LegendPositionAnchor[]{
		new LegendPositionAnchor.GraphAreaAnchor(PinCorner.RIGHT_TOP,this.graphArea,0),
		new LegendPositionAnchor.GraphAreaAnchor(PinCorner.RIGHT_BOTTOM,this.graphArea,1),
		new LegendPositionAnchor.GraphAreaAnchor(PinCorner.LEFT_BOTTOM,this.graphArea,2),
		new LegendPositionAnchor.GraphAreaAnchor(PinCorner.LEFT_TOP,this.graphArea,3)};
	
	
	/**
	 * Null until the first resizedDrawingArea with an initialized renderer; refresh passes it to
	 * updateScreen.
	 */
	private DisplayCell containerDisplayCell;
	
	/**
	 * Prepares the graph and triggers a refresh of the image.
	 */
	public void refresh()
	{
		// Repaints this chart's areas, then asks the container to update only this chart's cell;
		// refreshWithContainerFullScreenUpdate instead updates the whole screen and is used after
		// selection changes.
		this.actionListener.repaintDrawingArea(this.chartsContainer.getRenderer());
		this.chartsContainer.updateScreen(this.containerDisplayCell);
	}

	/**
	 * Prepares the graph and triggers a refresh of the image.
	 */
	private void refreshWithContainerFullScreenUpdate()
	{
		this.actionListener.repaintDrawingArea(this.chartsContainer.getRenderer());
		this.chartsContainer.updateFullScreen();
	}
	
	public void addGraph(BarGraphDataSet graph)
	{
		addGraph(graph, false);
	}
	
	public void addGraph(BarGraphDataSet graph, boolean secondary)
	{
		// Both the container and dataSets must receive the graph, because painting relies on both.
		container.appendGraph(graph, secondary);
		this.dataSets.add(graph);
	}
	
	/**
	 * Wraps an accumulated dataset as one COMBINED BarGraphDataSet that delegates iteration, size,
	 * name and emptiness to it. getYValueAt sums its members: members giving 2 and 3 at some x
	 * yield 5. contains() looks inside such a wrapper through getCombinedItems.
	 */
	public void addGraph(final AccBarGraphDataSet data, boolean secondary)
	{
		BarGraphDataSet dataWrapper = new BarGraphDataSet("")
		{
			public GraphType getType()
			{
				return GraphType.COMBINED;
			}
			
			public Iterator<Value2D> iterator()
			{
				return data.iterator();
			}
			
			public long getSize()
			{
				return data.getSize();
			}

			public String getName()
			{
				return data.getName();
			}

			public boolean isEmpty()
			{
				return data.isEmpty();
			}
			
			public double getYValueAt(double x)
			{
				double value = 0;
				for(BarGraphDataSet set : data.getDataSets()) value += set.getYValueAt(x);
				return value;
			}

			public XYGraphDataSet[] getCombinedItems()
			{
				return data.getDataSets();
			}
		};
		
		dataWrapper.setData(null, data);
		container.appendGraph(dataWrapper, secondary);
		
		this.dataSets.add(dataWrapper);
	}
	
	public List<BarGraphDataSet> getAllGraphs()
	{
		return container.getAllGraphs();
	}

	/**
	 * Selections are cleared too, so no keys remain for datasets that are gone.
	 */
	public void removeAllGraphs()
	{
		container.removeAllGraphs(null);
		this.dataSets.clear();
		this.selectedGraphs.clear();
	}
	
	public void setToolTipProvider(BarGraphToolTipProvider provider)
	{
		this.toolTipProvider = provider;
	}
	
	public void initAxes()
	{
		container.initAxes(axesModel, null);
	}

	public void addGraphContainerListener(XYGraphContainerListener<BarGraphDataSet> listener)
	{
		container.addGraphContainerListener(listener);
	}
	
	public void removeGraphContainerListener(XYGraphContainerListener<BarGraphDataSet> listener)
	{
		container.removeGraphContainerListener(listener);
	}

	public void setRasterColor(Color color)
	{
		this.value_axis.setRasterColor(color);
	}
	
	public void setRasterAdaptor(RasterCalculationAdapter adapter)
	{
		axesModel.setYRasterAdapter(adapter);
	}

	public void setRangeAxisAdaptor(RangeLineAxisAdapter xAdapter, RangeLineAxisAdapter yAdapter)
	{
		axesModel.setRangeAxisAdaptor(xAdapter,yAdapter);
	}
	
	public void setAxesCaptionProvider(BarGraphAxisCaptionProvider provider)
	{
		if(value_axis!=null)
		{
			value_axis.setAxisCaptionProvider(provider);
		}
		barsAxis.setAxisCaptionProvider(provider);
	}
	
	public List<DisplayedBar> getAllVisibleBars()
	{
		return this.displayedBars;
	}
	
	public void addSelectionListener(BarGraphSelectionListener listener)
	{
		if(!listeners.contains(listener)) listeners.add(listener);
	}
	
	public void removeSelectionListener(BarGraphSelectionListener listener)
	{
		if(listeners.contains(listener)) listeners.remove(listener);
	}
	
	public void adjustXAxis(long min,long max)
	{
		// Uses the graph area width at the moment of the call, so the result depends on the
		// current layout.
		this.axesModel.adjustXAxis(this.graphArea.width,min, max);
	}

	public void adjustYAxis(double min,double max)
	{
		this.axesModel.adjustYAxis(this.graphArea.height,min, max);
	}

	public void enableContentScrolling(boolean enable)
	{
		if(enable) moveController.enable(false);
		moveController.enable(enable);
	}

	public void enableContentScrolling(int min,int max)
	{
		// Enables scrolling and limits the move range to min..max.
		moveController.enable(true);
		moveController.setMoveRange(min, max);
	}
	
	public void enableVerticalBarTitels(boolean enable)
	{
		this.enableVericalBarTitles = enable;
	}
	
	public boolean isVerticalBarTitelsEnabled()
	{
		return this.enableVericalBarTitles;
	}
	
	// ---------------------------------------- event/action handling ----------------------------------------
	
	public ChartsContainerActionListener provideContainerListener()
	{
		return this.actionListener;
	}

	private ChartsContainerActionListener actionListener = new ChartsContainerActionListener()
	{
		
		public void dispose() {}

		// Axis listeners are disabled while the defaults are set and the X axis is widened, so
		// these internal adjustments do not call notifyACC. They are turned back on at the end.
		public void initializedDrawingArea(Renderer source,DisplayCell cell)
		{
			axesModel.setListenersEnabled(false);
			axesModel.setAxesToDefault(source.getWidth(),source.getHeight());
			// Rounds the X maximum up past the last bar: a maximum of 7.4 gives 7.4+1-0.4 = 8, and
			// 7.0 also gives 8.
			axesModel.adjustXAxis(graphArea.width,axesModel.getMinX(),axesModel.getMaxX()+1-(axesModel.getMaxX()%1));
			resizedDrawingArea(source, cell);
			axesModel.setListenersEnabled(true);
		}

		public void resizedDrawingArea(Renderer renderer,DisplayCell cell)
		{
			// Until the renderer is visible-initialized, the layout and containerDisplayCell keep
			// their previous values.
			if(!renderer.isVisibleInitialized()) return;
			
			// The cell's area replaces mainArea, so the slot in allChartAreas is refreshed to
			// match.
			mainArea = cell.getGraphArea();
			allChartAreas[0] = mainArea; 
			containerDisplayCell = cell;

			updateAreaSizes(renderer);
		}
		
		public boolean hasModelDataChanged()
		{
			// Always reports changed data, so the container never skips a repaint on that ground.
			return true;
		}

		public void repaintDrawingArea(Renderer renderer)
		{
			// Screens of 10 pixels or less in either direction are not painted; the last saved
			// screen is restored instead.
			if(renderer.getScreenHeight()>10&&renderer.getScreenWidth()>10)
			{
				paint(renderer,true);
			}
			else renderer.restoreScreen(BarGraphChart.this);
		}
		
		public void postRestoredScreen(Renderer source){}

		public void mouseDownLeft(Renderer source, int mouseX, int mouseY,DisplayCell cell)
		{
			mouseController.mouseDownLeft(mouseX, mouseY);
			
			// setHoveredBar reports whether a bar lies under the press point. Action 15 tells
			// mouseUpLeft to toggle that bar, and 0 makes a release clear the selection.
			if(mouseController.setHoveredBar(getBarAt(mouseX,mouseY))) {
				mouseController.setLeftAction(15); // bar selection
			}
			else {
				mouseController.setLeftAction(0);
			}
		}

		public void mouseDownRight(Renderer source, int mouseX, int mouseY,DisplayCell cell)
		{
			mouseController.mouseDownRight(mouseX, mouseY);
			mouseController.setRightAction(0);
			
			// A right press starts a move only inside the graph area with scrolling enabled; the
			// start x is recorded relative to the graph area.
			if(moveController.isEnabled()&&graphArea.isIn(mouseX, mouseY))
			{
				moveController.setStartPosition(graphArea.getXinRec(mouseX), axesModel);
				mouseController.setRightAction(8); // content move
			}
		}

		public void mouseHovered(Renderer renderer, int mouseX, int mouseY,DisplayCell cell)
		{
			// Caption tooltips in the X-axis area take precedence. The coordinates are converted
			// to axisXArea-relative values, so rectangles given to addAxisCaptionToolTip must use
			// that frame.
			if(axisXArea.isIn(mouseX, mouseY))
			{
				String tip = getToolTipAt(axisXArea.getXinRec(mouseX),axisXArea.getYinRec(mouseY));
				if(tip!=null)
				{
					renderer.provideToolTip(mouseX, mouseY, tip);
				}
			}
			else if(toolTipProvider!=null&&graphArea.isIn(mouseX,mouseY))
			{
				BarGraphRenderer.DisplayedBar bar = getBarAt(mouseX,mouseY);
				if(bar!=null)
				{
					// Bar tooltips need a provider and a bar under the pointer; the provider
					// receives the dataset and the bar index.
					renderer.provideToolTip(mouseX, mouseY, toolTipProvider.provideToolTip(bar.getDataSet(),bar.getIndex()));
				}
			}
		}

		public void mouseMovedByLeftPressed(Renderer source,int mouseX, int mouseY,DisplayCell cell){}

		public void mouseMovedByRightPressed(Renderer source,int mouseX, int mouseY,DisplayCell cell)
		{
			// Only moves the content when the right press started a move (action 8), and repaints
			// only when move reports a change.
			if(mouseController.getRightAction()==8)
			{
				if(moveController.move(mouseX, axesModel, graphArea)) refresh();
			}
		}

		public void mouseMoved(Renderer source, int mouseX, int mouseY,DisplayCell cell){}

		public void mouseUpLeft(Renderer source,int mouseX, int mouseY, DisplayCell cell)
		{
			// A bar toggles only when the release happens over the same bar object that was
			// pressed. Releasing elsewhere after pressing a bar does nothing.
			if(mouseController.getLeftAction()==15)
			{
				if(mouseController.getHoveredBar()==getBarAt(mouseX,mouseY))
				{
					BarGraphRenderer.DisplayedBar bar = mouseController.getHoveredBar();
					Value2D val = bar.getDataSet().getValueAt(bar.getIndex());
					if(isSelected(bar.getDataSet(), val))
					{
						resetSingleSelection(bar.getDataSet(),bar.getIndex());
					}
					else
					{
						setSingleSelection(bar.getDataSet(),bar.getIndex());
					}
					refreshWithContainerFullScreenUpdate();
				}
			}
			else
			{
				// A click that did not start on a bar clears every selection with listener
				// notification, or just repaints if nothing was selected.
				if(isAnySelected())
				{
					resetSelection(false);
					refreshWithContainerFullScreenUpdate();
				}
				else
				{
					refresh();
				}
			}
		}

		public void mouseUpRight(Renderer source, int mouseX, int mouseY,DisplayCell cell)
		{
		}

		public void mouseDoubleClicked(Renderer source, int mouseX, int mouseY,DisplayCell cell) {}
	
	};
	
	/**
	 * Splits mainArea into the Y-axis strip on the left, the X-axis strip at the bottom and the
	 * graph area, then recomputes the axis raster for the new graph size and notifies layout
	 * listeners.
	 */
	private void updateAreaSizes(Renderer renderer)
	{
		final int fontHeight = renderer.getFontHeight();
		
		int availableHeight = mainArea.height;
		
		int x_axis_height = 0;
		if(xAxisShow)
		{
			if(this.enableVericalBarTitles)
			{
				x_axis_height = barsAxis.getVerticalTitleDimension(renderer);
			}
			else
			{
				int min_size = barsAxis.getMinDimension(renderer);
				int pref_size = axesModel.getXAxis().getPreferredDisplaySize();
				if(pref_size<=min_size)
				{
					x_axis_height = pref_size;
				}
				else
				{
					// Interpolates between the minimum and preferred axis height by a factor that
					// grows with chart height and caps at 1 from 334 pixels up. For example, a
					// height of 200 gives 0.6, so min 20 and preferred 50 give 20+round(30*0.6) =
					// 38.
					double factor = Math.min(1d,mainArea.height*0.003d);
					x_axis_height = min_size+(int)Math.round(((double)(pref_size-min_size))*factor);
				}
				
				// In this branch the axis never takes more than half the chart height; the
				// vertical-title branch has no such cap.
				if(x_axis_height>availableHeight/2) x_axis_height = availableHeight/2;
			}
		}
		availableHeight -= x_axis_height;
		
		// With an X axis shown, the graph area gets one extra pixel row.
		int graph_area_height = (xAxisShow) ? availableHeight+1 : availableHeight;
		
		int y_axis_width = 0;
		if(yAxisShow)
		{
			// The preferred width grows by one font height when the axis has a title, but it never
			// drops below the axis minimum dimension.
			int pref_size = axesModel.getYAxis().getPreferredDisplaySize()+((value_axis.hasAxisTitle()) ? fontHeight : 0);

			y_axis_width = Math.max(value_axis.getMinDimension(renderer),pref_size);
			
			this.axisYArea.update(mainArea.x, mainArea.y,y_axis_width,graph_area_height);
			this.axisYClippArea.update(this.axisYArea.x,this.axisYArea.y+(fontHeight/2),this.axisYArea.width,this.axisYArea.height+fontHeight);
		}
		
		if(xAxisShow)
		{
			// Starts one pixel left of the Y axis's right edge so the two strips share a column.
			this.axisXArea.update(mainArea.x+((yAxisShow) ? this.axisYArea.width-1 : 0),mainArea.y_end+x_axis_height,mainArea.width-y_axis_width,x_axis_height);
			this.axisXClippArea.update(mainArea.x,this.axisXArea.y,mainArea.width,this.axisXArea.height);
		}

		// ---------------------------------------- set graph area ------------------------------------------
		
		this.graphArea.update((yAxisShow) ? mainArea.x+y_axis_width-1 : mainArea.x,mainArea.y,(yAxisShow) ? mainArea.width-y_axis_width : mainArea.width,graph_area_height);
		
		// ------------------------------------ set some grid line pixel values ------------------------------------
		
		axesModel.recalculateAxesRaster(this.graphArea.width, this.graphArea.height);
		
		this.notifyLayoutListener(this.graphArea, this.allChartAreas);
	}
	
	/**
	 * Full paint into the assigned safe area
	 */
	private void paint(Renderer renderer,boolean allowRecursion)
	{
		renderer.setPaintArea(mainArea);
		renderer.clearDrawingArea();
			
		boolean axesNeedResize = false;
		
		if(yAxisShow)
		{
			value_axis.repaintAxis(graphArea, axisYArea,axisYClippArea,renderer);
			
			// If the freshly painted value axis needs more width than was laid out, the layout is
			// redone.
			if(value_axis.getMinDimension(renderer)>axisYArea.width) axesNeedResize = true;
		}

		// The nested call gets allowRecursion false, so a relayout happens at most once per paint
		// even if the axis still does not fit.
		if(axesNeedResize&&allowRecursion)
		{
			// recursive call for one more execution:
			this.updateAreaSizes(renderer);
			paint(renderer, false);
			return;
		}
		
		if(!dataSets.isEmpty())
		{
			renderer.setPaintArea(graphArea);
			// The bar renderer is prepared with the bar-axis raster for the current graph size
			// before the graphs are drawn; both steps are skipped when there are no datasets.
			container.getGraphRenderer().prepareGraphArea(barsAxis.calculateRaster(graphArea.width,graphArea.height), dataSets, axesModel,this);
			
			renderer.setPaintArea(graphArea);
			container.repaintGraphs(axesModel, dataSets);
		}
		
		if(xAxisShow)
		{
			renderer.setPaintArea(axisXArea);
			barsAxis.repaint(graphArea, axisXArea, axisXClippArea,renderer);
		}

		renderer.saveScreen(mainArea, this);
	}
	
	// ---------------------------------------- bar details provide ----------------------------------------
	
	BarGraphRenderer.DisplayedBar getBarAt(int mouseX, int mouseY)
	{
		// Returns the first listed bar containing the point, or null if none; the one-argument
		// form tests only the x range.
		for(BarGraphRenderer.DisplayedBar sel : displayedBars)
		{
			if(sel.isIn(mouseX, mouseY)) 
			{
				return sel;
			}
		}
		return null;
	}

	BarGraphRenderer.DisplayedBar getBarAt(int mouseX)
	{
		for(BarGraphRenderer.DisplayedBar sel : displayedBars)
		{
			if(sel.isInXRange(mouseX)) 
			{
				return sel;
			}
		}
		return null;
	}
	
	// ---------------------------------------- Tool tips ----------------------------------------
	
	/**
	 * Add a tool tip for an axis caption area. The caption area can contain multiple axis values. 
	 */
	public void addAxisCaptionToolTip(Rectangle captionRec,String tooltip)
	{
		// Rectangles are matched in insertion order by getToolTipAt, so with overlapping areas the
		// earlier tooltip wins.
		toolTips.add(tooltip);
		toolTipAreas.add(captionRec);
	}

	public void removeAllToolTips()
	{
		toolTipAreas.clear();
		toolTips.clear();
	}
	
	public String getToolTipAt(int x,int y)
	{
		for(int i=0;i<this.toolTipAreas.size();i++)
		{
			if(this.toolTipAreas.get(i).isIn(x, y))
			{
				return toolTips.get(i);
			}
		}
		return null;
	}
	// -------------------------- selection --------------------------
	
	protected void setSelectionChange(BarGraphDataSet data)
	{
		if(!selectedGraphs.containsKey(data))  selectedGraphs.put(data,new HashSet<Value2D>());
		
		Set<Value2D> selected = selectedGraphs.get(data); 
		if(selected.size()==data.getSize())
		{
			selectedGraphs.remove(data);
			notifySelectionListeners(new BarSelectedValuesImpl(data),false);
		}
		else
		{
			List<Value2D> newSelection = new ArrayList<Value2D>();
			for(Value2D val : data)
			{
				if(!selected.contains(val))
				{
					selected.add(val);
					newSelection.add(val);
				}
			}
			notifySelectionListeners(new BarSelectedValuesImpl(data,newSelection),true);
		}
	}
	
	/**
	 * Unlike setSelectionChange this never toggles. Selecting an already fully selected set does
	 * nothing, and deselecting reports the values that had been selected.
	 */
	public void setSelection(BarGraphDataSet data,boolean selected,boolean withListeners)
	{
		if(selected)
		{
			if(!selectedGraphs.containsKey(data))  selectedGraphs.put(data,new HashSet<Value2D>());
			
			Set<Value2D> dataSel = selectedGraphs.get(data);
			if(dataSel.size()!=data.getSize())
			{
				List<Value2D> newSelection = new ArrayList<Value2D>();
				for(Value2D val : data)
				{
					if(!dataSel.contains(val))
					{
						dataSel.add(val);
						newSelection.add(val);
					}
				}
				if(withListeners) notifySelectionListeners(new BarSelectedValuesImpl(data,newSelection),true);
			}
		}
		else
		{
			Set<Value2D> removedList = selectedGraphs.remove(data);
			if(removedList!=null&&withListeners) notifySelectionListeners(new BarSelectedValuesImpl(data,removedList),false);
		}
	}

	public void resetSelection(BarGraphDataSet data,boolean silent)
	{
		if(selectedGraphs.containsKey(data))
		{
			Set<Value2D> removedList = selectedGraphs.remove(data);
			if(!silent)
			{
				notifySelectionListeners(new BarSelectedValuesImpl(data,removedList),false);
			}
		}
	}

	public void resetSelection(boolean silent)
	{
		if(!this.selectedGraphs.isEmpty())
		{
			// The snapshot is built before clearing, so listeners receive the removed values and
			// see an empty map during their callbacks.
			BarSelectedValues[] selections = new BarSelectedValues[this.selectedGraphs.size()];
			int i=0;
			for(Map.Entry<BarGraphDataSet ,Set<Value2D>> e : this.selectedGraphs.entrySet()) selections[i++] = new BarSelectedValuesImpl(e);
			selectedGraphs.clear();
			if(!silent) for(BarSelectedValues sel : selections) notifySelectionListeners(sel,false);
		}
	}

	public void setSingleSelection(BarGraphDataSet data,Value2D value,boolean select,boolean withListeners)
	{
		if(select)
		{
			setSingleSelection(data,value,withListeners);
		}
		else
		{
			// Deselecting a value drops the dataset's entry once its set becomes empty.
			Set<Value2D> selected = selectedGraphs.get(data);
			if(selected!=null)
			{
				if(selected.contains(value))
				{
					selected.remove(value);
					if(withListeners) notifySelectionListeners(new BarSelectedValuesImpl(data,value),false);
				}
				if(selected.isEmpty()) selectedGraphs.remove(data);
			}
		}
	}
	
	/**
	 * Resolves the bar index to its Value2D. Selecting a value that is already selected changes
	 * nothing and notifies no one.
	 */
	protected void setSingleSelection(BarGraphDataSet data,int idx)
	{
		if(!selectedGraphs.containsKey(data)) selectedGraphs.put(data,new HashSet<Value2D>());
		
		Value2D val = data.getValueAt(idx);
		Set<Value2D> selected = selectedGraphs.get(data);
		if(!selected.contains(val))
		{
			selected.add(val);
			notifySelectionListeners(new BarSelectedValuesImpl(data,val),true);
		}
	}


	protected void setSingleSelection(BarGraphDataSet data,Value2D value,boolean withListeners)
	{
		if(!selectedGraphs.containsKey(data)) selectedGraphs.put(data,new HashSet<Value2D>());
		
		Set<Value2D> selected = selectedGraphs.get(data);
		if(!selected.contains(value))
		{
			selected.add(value);
			if(withListeners) notifySelectionListeners(new BarSelectedValuesImpl(data,value),true);
		}
	}

	/**
	 * Expects the dataset to have an entry, as mouseUpLeft ensures by checking isSelected first.
	 */
	protected void resetSingleSelection(BarGraphDataSet data,int idx)
	{
		Value2D val = data.getValueAt(idx);
		Set<Value2D> selected = selectedGraphs.get(data);
		if(selected.contains(val))
		{
			selected.remove(val);
			notifySelectionListeners(new BarSelectedValuesImpl(data,val),false);
		}
		if(selected.isEmpty()) selectedGraphs.remove(data);
	}

	protected boolean isAnySelected()
	{
		return selectedGraphs.size()>0;
	}

	public boolean isSelected(BarGraphDataSet data, Value2D val)
	{
		Set<Value2D> values = selectedGraphs.get(data);
		return values!=null&&values.contains(val);
	}
	
	public boolean isSelected(BarGraphDataSet data)
	{
		Set<Value2D> values = selectedGraphs.get(data);
		// True only when every value of the dataset is selected.
		return values!=null&&values.size()==data.getSize();
	}
	
	/**
	 * Members of COMBINED wrappers are matched by identity, as are plain datasets.
	 */
	public boolean contains(BarGraphDataSet data)
	{
		for(BarGraphDataSet d : dataSets)
		{
			if(d.getType()==GraphType.COMBINED)
			{
				for(XYGraphDataSet acc : d.getCombinedItems())
				{
					if(acc==data) return true;
				}
			}
			else if(d==data) return true;
		}
		return false;
	}

	protected BarSelectedValues[] getSelection()
	{
		BarSelectedValues[] selection = new BarSelectedValues[this.selectedGraphs.size()];
		int i=0;
		for(Map.Entry<BarGraphDataSet ,Set<Value2D>> e : this.selectedGraphs.entrySet()) selection[i++] = new BarSelectedValuesImpl(e);
		return selection;
	}

	private void notifySelectionListeners(BarSelectedValues selection,boolean selected)
	{
		try
		{
			// The try wraps the whole loop, so a listener that throws is logged and the listeners
			// after it are not called for this change.
			if(!this.listeners.isEmpty()) for(BarGraphSelectionListener l : listeners) l.selectionChanged(selection,selected);
		}
		catch(Throwable th)
		{
			Trace.error(th.getMessage(), th);
		}
	}

	public interface BarSelectedValues
	{
		public BarGraphDataSet getDataSet();
		public int[] getSelectedValues();
	}
	
	/**
	 * Reports bar positions as int values truncated from Value2D.x, so an x of 2.7 becomes 2.
	 */
	private static class BarSelectedValuesImpl implements BarSelectedValues
	{
		private BarGraphDataSet set;
		private int[] values;
		
		public BarSelectedValuesImpl(Map.Entry<BarGraphDataSet ,Set<Value2D>> e)
		{
			set = e.getKey();
			values = new int[e.getValue().size()];
			int i=0;
			for(Value2D val : e.getValue()) values[i++] = (int)val.x;
		}

		/**
		 * Reports every value of the dataset; setSelectionChange uses it when a full selection is
		 * dropped.
		 */
		public BarSelectedValuesImpl(BarGraphDataSet set)
		{
			this.set = set;
			values = new int[(int)set.getSize()];
			int i=0;
			for(Value2D val : set) values[i++] = (int)val.x;
		}
		
		public BarSelectedValuesImpl(BarGraphDataSet set,Collection<Value2D> selection)
		{
			this.set = set;
			values = new int[selection.size()];
			int i=0;
			for(Value2D val : selection) values[i++] = (int)val.x;
		}

		public BarSelectedValuesImpl(BarGraphDataSet set, Value2D selection)
		{
			this.set = set;
			values = new int[1];
			int i=0;
			values[i++] = (int)selection.x;
		}

		public BarGraphDataSet getDataSet()
		{
			return set;
		}

		public int[] getSelectedValues()
		{
			return values;
		}
	}
	
	
	// -----------------
	
	public void moveHorizontal(int pixels)
	{	
		// Converts the pixel offset into an axis length and shifts both ends by it, so the visible
		// span stays the same width. keyNext passes -10 pixels and keyPrevious passes 10.
		double val = axesModel.getXLength(graphArea.width, pixels);
		double min = axesModel.getMinX()+val;  
		double max = axesModel.getMaxX()+val;
		
		this.axesModel.adjustXAxis(graphArea.width,min, max);
		this.refresh();
	}
	
	public void keyNext()
	{
		moveHorizontal(-10);
	}

	public void keyPrevious()
	{
		moveHorizontal(10);
	}
	
	public String getAccessibleControlName()
	{
		return I18n.___2("Bar Chart");
	}
	
	/**
	 * Builds the accessible text from the value-axis and bar-axis texts, a scrolling hint when
	 * moving is enabled, and then each selected bar's position, value and optional tooltip,
	 * grouped by dataset name.
	 */
	public String getAccessibleStateText()
	{
		StringBuilder text = new StringBuilder();
		
		if(value_axis!=null)
		{
			text.append(value_axis.getAccessibleText());
			text.append(", ");
		}
		
		text.append(barsAxis.getAccessibleText());
		text.append(", ");

		if(this.moveController.isEnabled())
		{
			text.append(I18n.___2("Use the arrow keys to move the graph."));
			text.append(" ");
		}
		
		StringBuilder selectionText = new StringBuilder();
		for(BarGraphDataSet set : this.selectedGraphs.keySet())
		{
			if(selectedGraphs.containsKey(set)&&!selectedGraphs.get(set).isEmpty())
			{
				selectionText.append(set.getName());
				selectionText.append(", ");
				for(Value2D val : selectedGraphs.get(set))
				{
					int idx = (int)val.x;
					// The value text falls back to the raw y value when there is no value axis.
					selectionText.append(I18n.___2("selected bar at: {0}, value {1}",barsAxis.getAccessibeValueText(idx),(value_axis!=null) ? value_axis.getAccessibeValueText(val.y) : val.y));
					if(this.toolTipProvider!=null)
					{
						selectionText.append(", tooltip, ");
						selectionText.append(toolTipProvider.provideToolTip(set, idx));
					}
					selectionText.append(", ");
				}
			}
		}
		if(selectionText.length()>0) text.append(selectionText);
		else
		{
			text.append(I18n.___2("Nothing selected."));
			text.append(' ');
		}
		return text.toString();
	}

}
