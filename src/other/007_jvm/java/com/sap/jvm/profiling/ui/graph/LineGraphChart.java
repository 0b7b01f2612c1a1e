package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer.DisplayCell;
import com.sap.jvm.profiling.ui.graph.axes.InvalidSelectionRange;
import com.sap.jvm.profiling.ui.graph.axes.LineGraphAxis;
import com.sap.jvm.profiling.ui.graph.axes.LineGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisAdapter;
import com.sap.jvm.profiling.ui.graph.axes.RasterAnchorsList;
import com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxisModelListener;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotation;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotationSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphPresentationAdapter;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphVirtualDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.legend.LegendPositionAnchor;
import com.sap.jvm.profiling.ui.graph.mouse.LineGraphMouseActionController;
import com.sap.jvm.profiling.ui.graph.progress.RenderingAsyncProgress;
import com.sap.jvm.profiling.ui.graph.progress.RenderingAsyncProgress.Progress;
import com.sap.jvm.profiling.ui.graph.progress.RenderingAsyncProgress.ProgressOp;
import com.sap.jvm.profiling.ui.graph.progress.RenderingAsyncProgress.RenderingJob;
import com.sap.jvm.profiling.ui.graph.renderer.ChartsContainerActionListener;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer.CursorType;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Line graph chart component, that is used as one cell of a {@link GraphChartContainer}.
 * 
 */
public class LineGraphChart extends GraphContainerChart<LineGraphDataSet> {

	/**
	 * 
	 * Property of do adjust axes with double click.
	 */
	private boolean adjust_db;
	/**
	 * 
	 * Property of adjust axes during move selection;
	 */
	private boolean auto_adjust;
	/**
	 * Graph axes model, that defines axes
	 * of all content of the container.
	 * 
	 */
	private XYGraphAxesModel axes_model;
	/**
	 * 
	 * Whole area of chart.
	 */
	private Rectangle mainArea = new Rectangle();
	/**
	 * Area of x axis caption.
	 */
	private Rectangle axisXArea = new Rectangle();
	/**
	 * Clipping area of x axis caption.
	 * 
	 */
	private Rectangle axisXClippArea = new Rectangle();
	/**
	 * Area of y axis caption.
	 */
	private Rectangle axisYArea = new Rectangle();
	/**
	 * Clipping area of y axis caption.
	 */
	private Rectangle axisYClippArea = new Rectangle();
	/**
	 * Area of secondary y axis caption.
	 */
	private Rectangle axisSecYArea = new Rectangle();
	/**
	 * Clipping area of secondary y axis caption.
	 */
	private Rectangle axisSecYClippArea = new Rectangle();
	/**
	 * Area of graph area without any captions.
	 */
	private Rectangle graphArea = new Rectangle();
	/**
	 * Clipping rectangle of graph area. Graphs items, that are out of this rectangle
	 * are not drawn to get no unnecessary junk on widget picture.
	 */
	private Rectangle graphClippArea = new Rectangle();
	/**
	 * Area of value bar.
	 */
	private Rectangle valueArea = new Rectangle();
	/**
	 * Union area of value, selection and other bars. 
	 */
	private Rectangle graphValueArea = new Rectangle();
	/**
	 * Area of Quick View.
	 */
	private Rectangle quickArea = new Rectangle();
	/**
	 * Array of all chart areas.
	 */
	private final Rectangle [] allChartAreas;
	/**
	 * Property of showing x axis caption.
	 */
	private boolean x_axis_show;
	/**
	 * Property of showing y axis caption.
	 */
	private boolean y_axis_show;
	/**
	 * Property of showing secondary (right) y axis caption.
	 */
	private boolean y_axisSec_show;
	/**
	 * Property of showing x axis raster.
	 */
	private boolean x_raster_show;
	/**
	 * Property of showing y axis raster.
	 */
	private boolean y_raster_show;
	/**
	 * X axis caption component.
	 */
	private LineGraphAxis x_axis;
	/**
	 * Y axis caption component.
	 */
	private LineGraphAxis y_axis;
	/**
	 * Secondary (right) y axis caption component.
	 */
	private LineGraphAxis y_axisSec;
	/**
	 * Container that contains all graph items.
	 */
	private LineGraphContainer container;
	/**
	 * Value bar component.
	 */
	private LineGraphValueBar value_bar;
	/**
	 * Horizontal selector component.
	 */
	private LineGraphHorizontalSelector horizontalSelector;
	/**
	 * Rectangle selector component.
	 */
	private LineGraphRectangleSelector rectangleSelector;
	/**
	 * Value selector component.
	 */
	private LineGraphValueSelector valueSelector;
	/**
	 * Move controller component.
	 */
	private LineGraphMoveController moveController;
	/**
	 * Quick View component.
	 */
	private LineGraphQuickView quickView;
	/**
	 * Mouse controller component.
	 */
	private LineGraphMouseActionController mouseController;
	/**
	 * Annotations controller component.
	 */
	private LineGraphAnnotationsController annotatiosController;
	/**
	 * Quick view enabling automatic controller.
	 */
	private AutoQuickViewController autoQVController = new AutoQuickViewController();
	/**
	 * Initialization, executed after Graphics Renderer initialized.
	 */
	private Runnable initializer;
	
	/**
	 * Container of charts.
	 */
	private GraphChartContainer chartsContainer;
	
	/**
	 * Rendering progress.
	 */
	private RenderingAsyncProgress asyncRenderingProgress;
	/**
	 * Rendering progress - ui op runner.
	 */
	private ProgressOp uiOp = new ProgressOp() {
		// The repaint is posted through asyncExec and is skipped once the progress is no longer
		// working.
		public void run(final Progress progress) {
			final Renderer renderer = getRenderer();
			renderer.asyncExec(new Runnable(){
					public void run() {
							if (progress.isWorking()) {
								actionListener.repaintDrawingArea(renderer);
							}
						}
				}
			);
		}
	};
	/**
	 * Runs the operation in a separate thread and repaints the chart afterwards.
	 * @param op operation.
	 */
	private void performAsync(final ProgressOp op) {
		// Each call starts a new thread. The operation gets a Progress whose callback posts the
		// progress overlay to the UI thread while the progress is still working.
		Thread t = new Thread(new Runnable() {
		
			public void run() {
				container.getGraphRenderer().visualSetChaged();
				final Progress this_progress = new Progress(new ProgressOp () {
					public void run(final Progress progress) {
						final Renderer renderer = getRenderer();
						renderer.asyncExec(new Runnable(){
								public void run() {
										if (progress.isWorking()) {
											// This takes the same lock as repaintDrawingArea and
											// repaintNoAsync, so the progress state is never
											// painted over a half-drawn chart.
											synchronized (asyncRenderingProgress) {
												renderer.restoreScreen(LineGraphChart.this, mainArea);
												asyncRenderingProgress.paintRenderingState(progress, renderer, graphArea);
												chartsContainer.updateScreen(containerDisplayCell);
											}
										} 
									}
							}
						);
					}
			});
			// A Throwable from the operation is logged and not rethrown. The finally block still
			// ends the task and repaints, even after the return in the catch.
			try {
				op.run(this_progress);
			} catch (Throwable ex) {
				Trace.error(ex.getMessage(), ex);
				return;
			} finally {
				this_progress.endTask();
				final Renderer renderer = chartsContainer.getRenderer();
				renderer.asyncExec(new Runnable() {
					public void run() { // paint on the UI-ThreadLoop
						actionListener.repaintDrawingArea(renderer);
					}
				});
			}
			}
		});
		t.start();
	}
		
	/**
	 * Establish new dataset.
	 * 
	 */
	public static LineGraphDataSet createDataSet(String name) {
		return new LineGraphDataSet(name) {};
	}
	
	/**
	 * Establish new virtual dataset.
	 * 
	 */
	public static LineGraphVirtualDataSet createVirtualDataSet(String name, String fileName) throws IOException {
		return new LineGraphVirtualDataSet(name, fileName) {};
	}
	
	/**
	 * Establish new dataset offering a presentation adapter.
	 * 
	 */
	public static LineGraphVirtualDataSet createVirtualDataSet(String name, String fileName, LineGraphPresentationAdapter adapter) throws IOException {
		LineGraphVirtualDataSet set = new LineGraphVirtualDataSet(name, fileName) {};
		set.setPresentationAdapter(adapter);
		return set;
	}
	/**
	 * Constructor of Chart.
	 * 
	 */
	public LineGraphChart(GraphChartContainer chartsContainer, boolean x_axis_show, boolean y_axis_show) {
		super();
		
		// Field initializers have already run here, so these are the rectangle instances created
		// with the fields.
		this.allChartAreas = new Rectangle[]{
				mainArea, axisXArea, axisYArea, axisSecYArea,
				graphArea, valueArea, graphValueArea, quickArea};
		
		asyncRenderingProgress = new RenderingAsyncProgress(uiOp);
		
		this.axes_model = new XYGraphAxesModel();
		
		this.chartsContainer = chartsContainer;
		
		this.x_axis_show = x_axis_show;
		// Raster visibility starts out equal to the caption visibility of the same axis.
		this.x_raster_show = x_axis_show;
		this.y_axis_show = y_axis_show;
		this.y_raster_show = y_axis_show;
		this.y_axisSec_show = false;
		
		final Renderer renderer = chartsContainer.getRenderer();
		x_axis = new LineGraphAxis(
				axes_model.getXAxis(),
				1,
				1,
				renderer);
		y_axis = new LineGraphAxis(
				axes_model.getYAxis(),
				0,
				0,
				renderer);
		y_axisSec = new LineGraphAxis(
				axes_model.getYAxisSecondary(),
				0,
				1,
				renderer);
		// The secondary axis never draws raster lines. Both repaint paths also pass false for its
		// raster.
		y_axisSec.enableRasterLines(false);
		container = new LineGraphContainer(renderer, axes_model);
		value_bar = new LineGraphValueBar(renderer, axes_model, container);
		horizontalSelector = new LineGraphHorizontalSelector(graphArea, axes_model, container);
		rectangleSelector = new LineGraphRectangleSelector(renderer, axes_model);
		valueSelector = new LineGraphValueSelector(renderer, container);
		moveController = new LineGraphMoveController(graphArea, axes_model);
		mouseController = new LineGraphMouseActionController();
		annotatiosController = new LineGraphAnnotationsController();
		quickView = new LineGraphQuickView(renderer, container, this, axes_model, quickArea, graphArea);

		// These listeners only forward changes to notifyACC. Undo stack changes are not forwarded.
		addValueBarListener(
			new LineGraphValueBarListener() {
				public void positionChanged(double xPos) {
					notifyACC();
				}
			}
		);
		addLineGraphSelectionListener(
			new LineGraphSelectionListener() {
				public void valueSelected(LineGraphDataSet graph,
						List<Value2D> values) {
					notifyACC();
				}
				public void selectionReset() {
					notifyACC();
				}
				public void selectionClickedOn() {
					notifyACC();
				}
				public void rectangleRangeSelectionChanged(double minX, double maxX,
						double minY, double maxY) {
					notifyACC();
				}
				public void rectangleRangeSelected(double minX, double maxX,
						double minY, double maxY) {
					notifyACC();
				}
				public void horizontalRangeSelectionChanged(double min, double max, List<InvalidSelectionRange> invalidRanges) {
					notifyACC();
				}
				public void horizontalRangeSelected(double min, double max, List<InvalidSelectionRange> invalidRanges) {
					notifyACC();
				}
				public void graphSelected(LineGraphDataSet graph) {
					notifyACC();
				}
			}
		);
		addAxisListener(new XYGraphAxisModelListener() {
			public void adjustedYAxis(XYGraphAxesModel source) { notifyACC(); }
			public void adjustedXAxis(XYGraphAxesModel source) { notifyACC(); }
			public void adjustedBothAxis(XYGraphAxesModel source) { notifyACC(); }
			public void undoStackChanged(XYGraphAxesModel source) {}
		});	

	}
	
	/**
	 * @return Renderer of graphics that can be used for drawing
	 * own content.
	 */
	public Renderer getRenderer() {
		return chartsContainer.getRenderer();
	}
	/**
	 * Set the runnable, that will be executed at first visual
	 * appearance of component. Can be used in cases where 
	 * initialization needs such settings as table fonts,
	 * colors and etc.
	 * @param initializer new initializer.
	 */
	public void setInitializer(final Runnable initializer) {
		this.initializer = initializer;
	}
	
	/**
	 * Forces full repaint of the chart.
	 * 
	 */
	public void refresh() {
		if (chartsContainer.isRefreshNotBlocked()) {
			forceFullRepaint = true;
			actionListener.repaintDrawingArea(chartsContainer.getRenderer());
			chartsContainer.updateScreen(containerDisplayCell);
		}
	}

	/**
	 * Adds graph to chart.
	 * 
	 * @param graph adding graph.
	 * @param secondary property of adding the graph to the secondary axis.
	 */
	public void addGraph(LineGraphDataSet graph, boolean secondary) {
		container.appendGraph(graph, secondary);
		this.refreshWithQuickView();
		notifyACC();
	}

	/**
	 * Adds graph to primary axis of chart.
	 * 
	 * @param graph adding graph.
	 */
	public void addGraph(LineGraphDataSet graph) {
		this.addGraph(graph, false);
	}

	/**
	 * @return generic list of all primary and secondary axis
	 * graphs that are part of this container.
	 */
	public List<LineGraphDataSet> getAllGraphs() {
		return container.getAllGraphs();
	}
	
	/**
	 * @return generic list of all primary axis
	 * graphs that are part of this container.
	 */
	public List<LineGraphDataSet> getAllPrimaryAxisGraphs() {
		return container.getAllPrimaryAxisGraphs();
	}

	/**
	 * @return generic list of all secondary (right) axis
	 * graphs that are part of this container.
	 */
	public List<LineGraphDataSet> getAllSecondaryAxisGraphs() {
		return container.getAllSecondaryAxisGraphs();
	}
	
	/**
	 * @return axes model used for chart.
	 */
	public XYGraphAxesModel getAxesModel() {
		return axes_model;
	}
	
	/**
	 * Removes all graphs from container.
	 * 
	 */
	public void removeAllGraphs() {
		container.removeAllGraphs(axes_model);
		this.refreshWithQuickView();
		notifyACC();
	}

	/**
	 * Removes specified graph.
	 * @param graph graph to remove
	 */
	public void removeGraph(LineGraphDataSet graph) {
		if (container.removeGraph(graph)){
			this.refreshWithQuickView();
			notifyACC();
		}
	}
	
	/**
	 * 
	 * @param enable switch adjusting axes
	 */
	public void enableAutoAxesAdjust(boolean enable) {
		auto_adjust = enable;
	}
	
	/**
	 * 
	 * @param enable switch of visibilify of secondary (right) Y axis caption.
	 */
	public void enableSecondaryYAxis(boolean enable) {
		y_axisSec_show = enable;
	}

	/**
	 * 
	 * @param xRaster switch of visibility of x axis raster
	 * @param yRaster switch of visibility of y axis raster
	 */
	public void setRasterVisible(boolean xRaster, boolean yRaster) {
		x_raster_show = xRaster;
		y_raster_show = yRaster;
	}
	
	/**
	 * @param enable switch of automatic enabling of the QuickView
	 * when the x axis shows only part of the graphs.
	 */
	public void setAutoQuickViewEnabling(boolean enable) {
		// lastRange is reset to -1 so the next axis adjustment always re-evaluates. The listener
		// is removed before adding, so it is never registered twice.
		autoQVController.init();
		axes_model.removeAxisListener(autoQVController);
		if (enable) {
			axes_model.addAxisListener(autoQVController);
		}
	}

	/**
	 * @param enable Enables the view. (use it carefully, it can
	 * affect the users view of model).
	 */
	public void enableQuickView(boolean enable) {
		// The container is refreshed only when the state actually changes, since enabling the
		// quick view changes the layout.
		boolean relayout = enable != quickView.isEnabled(); 
		quickView.enable(enable);
		if (relayout) {
			chartsContainer.refresh();
		}
	}

	/**
	 * @return is view enabled.
	 */
	public boolean isQuickViewEnabled() {
		return quickView.isEnabled();
	}
	
	/**
	 * Switches the quick view selection to horizontal position only.
	 */
	public void setHorizontalQuickViewSelection(boolean enable) {
		quickView.setHorizontalSelectionOnly(enable);
	}

	/**
	 * Refresh quick view and with quick view mode.
	 * If mode is not enabled normal refreshing will be
	 * executed.
	 */
	public boolean refreshWithQuickView() {
		if (isQuickViewEnabled()) { 
			return quickView.actualizeView(true, true);
		} else {
			refresh();
			return true;
		}
	}
	

	/**
	 * @param enable enabling value selection, values are shown
	 * as tool tip on mouse hover.
	 * 
	 */
	public void enableValueSelection(boolean enable) {
		valueSelector.enable(enable);
	}

	/**
	 * @return value selection enabling property.
	 */
	public boolean isValueSelectionEnabled() {
		return valueSelector.isEnabled();
	}

	/**
	 * Property determining if the chart should be adjust to default view.
	 * with double click on graphic area.
	 * 
	 */
	public void setAdjustOnDoubleClick(boolean adjust) {
		adjust_db = adjust;
	}
	
	
	/**
	 * @return Obligatory anchor of legend to set. Must be one of 
	 * getLegendAnchors();
	 */
	public LegendPositionAnchor getDefaultLegedPosition() {
		return ANCHORS[0];
	}
	
	/**
	 * @return Array of all possible positions for chart legend.
	 */
	public LegendPositionAnchor[] getLegendAnchors() {
		return ANCHORS;
	}
	
	/**
	 * Array of anchors.
	 */
	private final LegendPositionAnchor[] ANCHORS = new LegendPositionAnchor[] {
			
			new LegendPositionAnchor.GraphAreaAnchor(
					LegendPositionAnchor.PinCorner.RIGHT_TOP,
					graphArea,
					0),
					
			new LegendPositionAnchor.GraphAreaAnchor(
					LegendPositionAnchor.PinCorner.RIGHT_BUTTOM,
					graphArea,
					1),
					
			new LegendPositionAnchor.GraphAreaAnchor(
					LegendPositionAnchor.PinCorner.LEFT_BUTTOM,
					graphArea,
					2),
					
			new LegendPositionAnchor.GraphAreaAnchor(
					LegendPositionAnchor.PinCorner.LEFT_TOP,
					graphArea,
					3)
	};
	
	/**
	 * @param enable enabling vertical and horizontal mover on right mouseclick area
	 * 
	 */
	public void enableMoveSelection(boolean enable) {
		moveController.enable(enable);
	}
	
	
	/**
	 * @param enable enabling horizontal mover on right mouseclick area
	 * 
	 */
	public void enableHorizontalMoveSelection(boolean enable) {
		moveController.enableHorizontal(enable);
	}

	/**
	 * @param enable enabling vertical mover on right mouseclick area
	 * 
	 */
	public void enableVerticalMoveSelection(boolean enable) {
		moveController.enableVertical(enable);
	}
	
	/**
	 * @return moveController selection enabling property.
	 */
	public boolean isMoveSelectionEnabled() {
		return moveController.isEnabled();
	}

	
	/**
	 * @param enable enabling rectangle selection
	 * 
	 * Attention: Enabling rectangle selection as side effect disables
	 * horizontal selection.
	 * 
	 */
	public void enableRectangleSelection(boolean enable) {
		// Rectangle and horizontal selection exclude each other. Disabling one does not enable the
		// other.
		rectangleSelector.enable(enable);
		if (enable) {
			horizontalSelector.enable(false);
		}
	}
	
	/**
	 * @return Rectangle selection enabling property.
	 */
	public boolean isRectangleSelectionEnabled() {
		return rectangleSelector.isEnabled();
	}
	
	
	/**
	 * @param enable enabling horizontal selection
	 * 
	 * Attention: Enabling horizontal selection as side effect disables
	 * rectangle selection. Disabling it does not do anything.
	 * 
	 */
	public void enableHorizontalSelection(boolean enable) {
		horizontalSelector.enable(enable);
		if (enable) {
			rectangleSelector.enable(false);
		}
	}

	/**
	 * @return Horizontal selection enabling property.
	 */
	public boolean isHorizontalSelectionEnabled() {
		return horizontalSelector.isEnabled();
	}

	/**
	 * Invoke selection action for given range.
	 * 
	 * @param min minimal selection
	 * @param max maximal selection 
	 */
	public void selectHorizontal(double min, double max) {
		if (chartsContainer.isRefreshNotBlocked() 
				&& horizontalSelector.select(min, max)) {
			Renderer renderer = chartsContainer.getRenderer();
			renderer.restoreScreen(this, mainArea);
			renderer.setPaintArea(graphArea, graphValueArea);
			horizontalSelector.drawSelection(renderer, isValueAreaAvailable());
			quickView.drawView();
			chartsContainer.updateScreen(containerDisplayCell);
		}
	}
	
	/**
	 * Resest selection.
	 * 
	 */
	public void resetSelction(boolean silent) {
		// Because of ||, the rectangle selection is reset only when the horizontal reset returns
		// false.
		if (chartsContainer.isRefreshNotBlocked()
				&& (horizontalSelector.resetSelection() 
				||	rectangleSelector.resetSelection())) {
			Renderer renderer = chartsContainer.getRenderer();
			renderer.restoreScreen(this, mainArea);
			value_bar.drawValueBar(graphArea, mainArea, false);
			quickView.drawView();
			chartsContainer.updateScreen(containerDisplayCell);
			if (!silent) {
				container.notifySelectionReset();
			}
		}
	}

	
	/**
	 * Zooms selection for selected horizontal of rectangle selector.
	 * 
	 */
	public void zoomSelection() {
		if (chartsContainer.isRefreshNotBlocked()) {
			// Rectangle zoom is tried only when horizontal zoom returns false.
			if (!horizontalSelector.zoom()) {
				if (rectangleSelector.zoom()) {
				}
			}
		}
	}
	
	/**
	 * Notifies that the selection was clicked on and resets the selection.
	 */
	public void notifiySelectionTouched() {
		// Listeners hear the click while the selection still exists, then the reset, then the
		// chart repaints.
		if (horizontalSelector.isSelected() || rectangleSelector.isSelected()) {
			container.notifySelectionClickedOn();
			horizontalSelector.resetSelection();
			rectangleSelector.resetSelection();
			container.notifySelectionReset();
			refresh();
		}
	}
	
	/**
	 * Move only x axis of chart with given pixels.
	 * @param pixels Number of pixels to move x axis.
	 * @param undo property of establishing undo.
	 */
	public void moveXOnly(int pixels, boolean undo) {
		// The pixel shift becomes an axis delta through the range per pixel, e.g. range 1000,
		// width 500, 10 pixels gives 20. Both bounds move by it, so the range stays the same.
		final double delta = 
			axes_model.getXRange() / graphArea.width * pixels;

		adjustXAxis(
				axes_model.getMinX() + delta, 
				axes_model.getMaxX() + delta,
				undo);
		repaintNoAsync(chartsContainer.getRenderer());
	}
	
	/**
	 * Move only x axis of chart to given minimum of x axis.
	 * @param newXmin new minimum on x axis to show.
	 * @param undo property of establishing undo.
	 * @param silent property of adjusting without notifying axis listeners.
	 */
	public void moveXOnly(double newXmin, boolean undo, boolean silent) {
		// The same delta is applied to both bounds, so the visible width is kept, e.g. 100..300
		// with newXmin 150 becomes 150..350.
		final double delta = 
			(newXmin - axes_model.getMinX());

		adjustXAxis(
				axes_model.getMinX() + delta, 
				axes_model.getMaxX() + delta,
				undo,
				silent);
		repaintNoAsync(chartsContainer.getRenderer());
	}
	
	/**
	 * Disables raster of selection, values are selected without raster.
	 */
	public void disableRasterSelection() {
		horizontalSelector.disableRasterSelection();
		rectangleSelector.disableRasterSelection();
	}
	
	/**
	 * Enabling selection with defined raster.
	 * @param rasterPeriod 
	 */
	public void enableRasterSelection(double rasterPeriod) {
		horizontalSelector.enableRasterSelection(rasterPeriod);
		rectangleSelector.enableRasterSelection(rasterPeriod);
	}


	/**
	 * Enabling selection with defined raster points.
	 * @param anchors 
	 */
	public void enableHorizontalRasterSelection(RasterAnchorsList anchors) {
		horizontalSelector.enableRasterSelection(anchors);
	}

	/**
	 * Enabling selection with defined raster points.
	 * @param anchors 
	 */
	public void enableHorizontalRasterSelection(final double[] anchors) {
		RasterAnchorsList list = new RasterAnchorsList() {
			public long getLength() {
				return anchors.length;
			}
			public double getValueAt(long idx) {
				// The cast cannot lose a valid index, since Java array lengths fit in an int.
				return anchors[(int) idx];
			}
		};
		horizontalSelector.enableRasterSelection(list);
	}

	/**
	 * Adds ranges that cannot be selected by user.
	 * Rectangle selector does not offer this feature.
	 * 
	 * @param range new range
	 */
	public void addInvalidSelectionRange(InvalidSelectionRange range) {
		horizontalSelector.addInvalidSelectionRange(range);
	}

	/**
	 * Removes ranges that were blocked for users selection.
	 * 
	 * @param range range thatt was added before.
	 */
	public void removeInvalidSelectionRange(InvalidSelectionRange range) {
		horizontalSelector.removeInvalidSelectionRange(range);
	}
	
	/**
	 * Removes all blocked ranges.
	 */
	public void removeAllInvalidRanges() {
		horizontalSelector.removeAllInvalidRanges();
	}

	/**
	 * Initializes axes, axes min and max reads form the graphs.
	 * 
	 */
	public void initAxes() {
		if (chartsContainer.isRefreshNotBlocked()) {
			performAsync(
				new ProgressOp() {
					public void run(Progress progress) {
						container.initAxes(axes_model, progress);
						notifyACC();
					}
				}
			);
		}
	}

	/**
	 * Sets raster color of all axes.
	 * @param color raster color
	 */
	public void setRasterColor(Color color) {
		x_axis.setRasterColor(color);
		y_axis.setRasterColor(color);
		y_axisSec.setRasterColor(color);
	}
	
	/**
	 * Sets a new raster adapter for any kind of raster.
	 * @param adapterX x axis new raster adapter.
	 */
	public void setXRasterAdapter(RasterCalculationAdapter adapterX) {
		axes_model.setXRasterAdapter(adapterX);
	}
	
	/**
	 * Sets a new raster adapter for any kind of raster.
	 * @param adapterY new y axis raster adapter.
	 */
	public void setYRasterAdapter(RasterCalculationAdapter adapterY) {
		axes_model.setYRasterAdapter(adapterY);
	}
	/**
	 * Sets a new raster adapter for any kind of raster.
	 * @param adapterY new secondary y axis raster adapter.
	 */
	public void setSecYRasterAdapter(RasterCalculationAdapter adapterY) {
		axes_model.getYAxisSecondary().setRasterAdapter(adapterY);
	}
	/**
	 * Sets adapter for each axis of model.
	 * @param xAdapter adapter representing range of x axis.
	 * @param yAdapter adapter representing range of y axis.
	 */
	public void setRangeAxisAdaptor(
			RangeLineAxisAdapter xAdapter, RangeLineAxisAdapter yAdapter) {
		axes_model.setRangeAxisAdaptor(xAdapter, yAdapter);
	}

	/**
	 * Sets y adapter for secondary axis of model.
	 * @param yAdapter adapter representing range of y axis.
	 */
	public void setSecYRangeAxisAdaptor(
			RangeLineAxisAdapter yAdapter) {
			axes_model.getYAxisSecondary().setRangeAxisAdaptor(yAdapter);
	}
	
	/**
	 * Adds graph selection listener.
	 * @param listener new listener.
	 */
	public void addLineGraphSelectionListener(LineGraphSelectionListener listener) {
		container.addLineGraphSelectionListener(listener);
	}
	/**
	 * Removes Line Graph Selection Listener.
	 * @param listener, that it should be removed with
	 * this method, listener that was adedd with
	 * {@link #addLineGraphSelectionListener(LineGraphSelectionListener)}.
	 */
	public void removeLineGraphSelectionListener(LineGraphSelectionListener listener) {
		container.removeLineGraphSelectionListener(listener);
	}
	/**
	 * Adds graph selection tool tip provider.
	 * @param provider
	 */ 
	public void addLineGraphSelectionToolTipProvider(
			LineGraphSelectionToolTipProvider provider) {
		container.addLineGraphSelectionToolTipProvider(provider);
	}

	/**
	 * Adds Value bar listener (Fixed position listener).
	 * @param listener new listener.
	 */
	public void addValueBarListener(LineGraphValueBarListener listener) {
		container.addValueBarListener(listener);
	}

	/**
	 * Removes Value bar Listener.
	 * @param listener, that it should be removed with
	 * this method, listener that was adedd with
	 * {@link #addValueBarListener(LineGraphValueBarListener)}.
	 */
	public void removeValueBarListener(LineGraphValueBarListener listener) {
		container.removeBarListener(listener);
	}

	/**
	 * Adds annotation set.
	 * @param set annotations.
	 */
	public void addAnnotationSet(LineGraphAnnotationSet set) {
		annotatiosController.addAnnotationSet(set);
	}

	/**
	 * Removes specified annotation set.
	 * @param set annotations to remove
	 */
	public void removeAnnotationSet(LineGraphAnnotationSet set) {
		annotatiosController.removeAnnotationSet(set);
	}
	/**
	 * Removes all annotations.
	 */
	public void removeAllAnnotations() {
		annotatiosController.removeAll();
	}

	/**
	 * Annotations Listener list.
	 */
	private List<LineGraphAnnotationSelectionListener> annotationListeners = 
		new ArrayList<LineGraphAnnotationSelectionListener>();

	/**
	 * Adding listeners.
	 * @param listener listener to add.
	 */
	public void addAnnotationSelectionLister(LineGraphAnnotationSelectionListener listener) {
		// Listeners already in the list, as decided by equals, are not added again.
		if (annotationListeners.indexOf(listener) == -1) {
			annotationListeners.add(listener);
		}
	}

	/**
	 * Removes listener from list.
	 * @param listener
	 */
	public void removeAnnotationSelectionLister(LineGraphAnnotationSelectionListener listener) {
		annotationListeners.remove(listener);
	}
	
	/**
	 * notifies all annotations listeners.
	 * @param annotation selected annotaion.
	 */
	private void notifyAnnotationListeners(LineGraphAnnotation annotation) {
		for (LineGraphAnnotationSelectionListener l : annotationListeners) {
			l.annotationSelected(annotation);
		}
	}
	
	
	/**
	 * Adds axis listener (Change of axes positions and sizes listener).
	 * @param listener new listener.
	 */
	public void addAxisListener(XYGraphAxisModelListener listener) {
		axes_model.addAxisListener(listener);
	}

	/**
	 * Removes specified (added earlier) Axis Model Listener.
	 * @param listener, that it should be removed with
	 * this method, listener that was adedd with
	 * {@link #addAxisListener(XYGraphAxisModelListener)}.
	 */
	public void removeAxisListener(XYGraphAxisModelListener listener) {
		axes_model.removeAxisListener(listener);
	}

	/**
	 * Adjusts x-axis.
	 * @param min min value of x axis.
	 * @param max max value of x axis.
	 * @param undo property of establishing undo.
	 */
	public void adjustXAxis(final double min, final double max, final boolean undo) {
		adjustXAxis(min, max, undo, false);
	}

	/**
	 * Adjusts x-axis.
	 * @param min min value of x axis.
	 * @param max max value of x axis.
	 * @param undo property of establishing undo.
	 * @param silent property of adjusting without notifying listeners.
	 */
	public void adjustXAxis(final double min, final double max, final boolean undo, boolean silent) {
		if (chartsContainer.isRefreshNotBlocked()) {
			// The undo mark is taken before the change, so undo returns to the range shown now.
			if (undo) {
				axes_model.markUndo();
			}
			if (silent) {
				// The finally block re-enables listeners even if adjusting throws. They are
				// re-enabled unconditionally, whatever state they had before.
				try {
					axes_model.setListenersEnabled(false);
					axes_model.adjustXAxis(graphArea.width, min, max);
				} finally {
					axes_model.setListenersEnabled(true);
				}
			} else {
				axes_model.adjustXAxis(graphArea.width, min, max);
			}
		}
	}
	
	/**
	 * Adjusts y-axis.
	 * @param min min value of y axis.
	 * @param max max value of y axis.
	 * @param undo property of establishing undo.
	 */
	public void adjustYAxis(final double min, final double max, final boolean undo) {
		if (chartsContainer.isRefreshNotBlocked()) {
			if (undo) {
				axes_model.markUndo();
			}
			axes_model.adjustYAxis(graphArea.height, min, max);
		}
	}

	/**
	 * Adjusts secondary y-axis.
	 * @param min min value of y axis.
	 * @param max max value of y axis.
	 * @param undo property of establishing undo.
	 */
	public void adjustSecondaryYAxis(final double min, final double max, final boolean undo) {
		if (chartsContainer.isRefreshNotBlocked()) {
			if (undo) {
				axes_model.markUndo();
			}
			axes_model.adjustSecondaryYAxis(graphArea.height, min, max);
		}
	}

	/**
	 * @return current maximal value of x axis.
	 */
	public double getMaxXAxisValue() {
		return axes_model.getMaxX();
	}

	/**
	 * @return current maximal value of primary y axis.
	 */
	public double getMaxYAxisValue() {
		return axes_model.getMaxY();
	}

	/**
	 * @return current max secondary y axsis value (right).
	 */
	public double getMaxSecondaryYAxisValue() {
		return axes_model.getYAxisSecondary().getMax();
	}
	
	/**
	 * @return current minimal value of x axis.
	 */
	public double getMinXAxisValue() {
		return axes_model.getMinX();
	}

	/**
	 * @return current minimal value of primary y axis.
	 */
	public double getMinYAxisValue() {
		return axes_model.getMinY();
	}

	/**
	 * @return current min secondary y axsis value (right).
	 */
	public double getMinSecondaryYAxisValue() {
		return axes_model.getYAxisSecondary().getMin();
	}
	
	/**
	 * @return List of Annotations in the horizontal selection,
	 * or null if nothing is selected.
	 */
	public List<LineGraphAnnotation> getSelectedAnnotations() {
		// This returns null, not an empty list, when there is no horizontal selection.
		if (horizontalSelector.isSelected()) {
			return annotatiosController.getAnnotations(horizontalSelector.getMin(), horizontalSelector.getMax());
		} 
		
		return null;
	
	}
	
	/**
	 * @return the xAxisRasterSize
	 */
	public double getXAxisRasterSize() {
		return axes_model.getXAxisRasterSize();
	}

	/**
	 * @return the yAxisRasterSize
	 */
	public double getYAxisRasterSize() {
		return axes_model.getYAxisRasterSize();
	}

	/**
	 * @return the raster size of the secondary y axis
	 */
	public double getSecondaryYAxisRasterSize() {
		return axes_model.getYAxisSecondary().getAxisRasterSize();
	}
	
	/**
	 * @return boolean informs if undo is possibly.
	 */
	public boolean canUndo() {
		return axes_model.canUndo();		
	}

	/**
	 * Does un Undo.
	 * @return is undo succesfull.
	 */
	public boolean unDo() {
		// Because of the short-circuit, nothing is undone while refresh is blocked.
		return chartsContainer.isRefreshNotBlocked() 
			&& axes_model.unDo(graphArea.width, graphArea.height);
	}
	/**
	 * Exports undo stack of the axes model to the byte array.
	 * 
	 * @return exported data.
	 */
	public byte[] exportUndoStack() {
		return axes_model.exportUndoStack();
	}
	
	/**
	 * Imports undo axes model from the byte array data, that was established via
	 * exportUndoStack() method.
	 * 
	 * @param data data to import.
	 * 
	 * @throws IOException
	 */
	public void importUndoStack(byte[] data) throws IOException {
		axes_model.importUndoStack(data);
	}
	
	/**
	 * Sets x axis specialized caption provider.
	 * 
	 * @param provider provider to set
	 */
	public void setXAxisCaptionProvider(LineGraphAxisCaptionProvider provider) {
		if (x_axis != null) {
			x_axis.setAxisCaptionProvider(provider);
		}
	}

	/**
	 * Sets y axis specialized caption provider.
	 * 
	 * @param provider provider to set
	 */
	public void setYAxisCaptionProvider(LineGraphAxisCaptionProvider provider) {
		if (y_axis != null) {
			y_axis.setAxisCaptionProvider(provider);
		}
	}

	/**
	 * Sets secondary y axis specialized caption provider.
	 * 
	 * @param provider provider to set
	 */
	public void setSecondaryYAxisCaptionProvider(LineGraphAxisCaptionProvider provider) {
		if (y_axisSec != null) {
			y_axisSec.setAxisCaptionProvider(provider);
		}
	}
	
	/**
	 * Sets move adapter.
	 * @param adapter
	 */
	public void setMoveAdapter(LineGraphMoveAdapter adapter) {
		moveController.setMoveAdapter(adapter);
		quickView.setMoveAdapter(adapter);
	}


	
	/**
	 * Sets toolTip provider for value bar.
	 * @param provider
	 */
	public void setValueBarToolTipProvider(LineGraphValueBarToolTipProvider provider) {
		value_bar.setProvider(provider);
	}

	/**
	 * Draws value bar and selection.
	 * @param renderer renderer to paint with.
	 */
	private void paintSelectionAndValueBar(final Renderer renderer) {
		renderer.setPaintArea(graphArea, graphValueArea);
		// The value bar is drawn only when neither selector drew a selection.
		if (!horizontalSelector.drawSelection(renderer, isValueAreaAvailable())
				&& !rectangleSelector.drawSelection()) {
			value_bar.drawValueBar(graphArea, mainArea, false);
		}
	}

	/**
	 * @return is valued are is available
	 */
	private boolean isValueAreaAvailable() {
		// This is true only when layout gave the value area a height, i.e. the value bar is
		// enabled or annotations are defined.
		return valueArea.height > 0;
	}

	/**
	 * Container cell of the chart, provided with listener.
	 */
	private GraphChartContainer.DisplayCell containerDisplayCell;
	
	/**
	 * 
	 * Forces repainting canvas.
	 */
	private boolean forceFullRepaint = true;
	
	/**
	 * Listener of container actions.
	 */
	private ChartsContainerActionListener actionListener = new ChartsContainerActionListener() {

		public void dispose() {
			asyncRenderingProgress.shutDown();				
		}
		
		public void initializedDrawingArea(final Renderer renderer,
				final GraphChartContainer.DisplayCell cell) {
			// Listeners are off while defaults are set and the first layout and paint run, so no
			// adjust notifications fire during initialization.
			axes_model.setListenersEnabled(false);
			axes_model.setAxesToDefault(
					renderer.getWidth(),
					renderer.getHeight());
			resizedDrawingArea(renderer, cell);
			if (initializer != null) {
				initializer.run();
				// The initializer runs only once. It is cleared so that a later initialization
				// does not run it again.
				initializer = null;
			}
			// The value bar starts in the middle, e.g. width 400 puts it at 200.
			value_bar.setPosition(graphArea.width / 2);
			repaintDrawingArea(renderer);
			axes_model.setListenersEnabled(true);
			
			axes_model.addAxisListener(new XYGraphAxisModelListener() {
					public void undoStackChanged(XYGraphAxesModel source) {}
					public void adjustedBothAxis(XYGraphAxesModel source) {
						forceFullRepaint = true;
					}
					public void adjustedXAxis(XYGraphAxesModel source) {
						forceFullRepaint = true;
					}
					public void adjustedYAxis(XYGraphAxesModel source) {
						forceFullRepaint = true;
					}
				}
			);
		}
		
		public void resizedDrawingArea(final Renderer renderer, final GraphChartContainer.DisplayCell cell) {
			
			// Layout is skipped until the renderer is visible. initializedDrawingArea calls this
			// method again once it is.
			if (!renderer.isVisibleInitialized()) {
				return;
			}
			
			mainArea = cell.getGraphArea();
			allChartAreas[0] = mainArea;
			containerDisplayCell = cell;
						
			// valueArea height is 0 when the value bar is disabled and no annotations are defined.
			// Otherwise it is the larger of tip height and selection caption height, e.g. 12 and
			// 16 give 16.
			valueArea.update(
					mainArea.x,
					mainArea.y,
					mainArea.width,
					!value_bar.isEnabled() && !annotatiosController.anyAnnotationsDefined()
						? 0 : Math.max(
							value_bar.getTipHeight(), 
							horizontalSelector.getCaptionHeight(renderer)));

			final int xAxisHeight = 	
				x_axis_show 
					? axes_model.getXAxis().getPreferredDisplaySize()
					: 0;
				
			// availableHight is the height left for the quick view after the x axis caption, e.g.
			// 300 - 25 = 275.
			final int availableHight = mainArea.height-xAxisHeight; 
					
			quickArea.update(
					mainArea.x,
					mainArea.y_end+quickView.getViewHeight(availableHight)+1,
					mainArea.width,
					quickView.getViewHeight(availableHight));
				
			int y_axis_width = 0;
			int y_sec_axis_width = 0;
			if (y_axis_show) {
				y_axis_width = axes_model.getYAxis().getPreferredDisplaySize();
				// Example height with x axis shown: mainArea 300, value 20, quick 40, x axis 25
				// gives 300-20-40-25+1 = 216. The +1 overlaps the x axis by one pixel, like the -1
				// on the x offset.
				axisYArea.update(
					mainArea.x,
					mainArea.y-valueArea.height,
					y_axis_width,
					x_axis_show ? (mainArea.height-valueArea.height-quickArea.height-xAxisHeight)+1
							: (mainArea.height-valueArea.height-quickArea.height));
				// The clip area is moved down by half a font height and grown by a full one, e.g.
				// font height 14 gives y+7 and height+14, so captions at the ends of the axis are
				// not cut.
				final int h = renderer.getFontHeight() / 2;
				axisYClippArea.update(
						axisYArea.x,
						axisYArea.y+h,
						axisYArea.width,
						axisYArea.height+2*h);
			}

			if (y_axisSec_show) {
				y_sec_axis_width = axes_model.getYAxisSecondary().getPreferredDisplaySize();
				axisSecYArea.update(
					mainArea.x
					+ mainArea.width
					- y_sec_axis_width,
					mainArea.y-valueArea.height,
					y_sec_axis_width,
					x_axis_show ? (mainArea.height-valueArea.height-quickArea.height-xAxisHeight)+1
							: (mainArea.height-valueArea.height-quickArea.height));
				final int h = renderer.getFontHeight() / 2;
				axisSecYClippArea.update(
						axisSecYArea.x,
						axisSecYArea.y+h,
						axisSecYArea.width,
						axisSecYArea.height+2*h);
			}
			if (x_axis_show) {
				axisXArea.update(
					mainArea.x +
						(y_axis_show ? axisYArea.width-1 : 0),
					quickArea.y+xAxisHeight-1,
					mainArea.width-
						(y_axis_show ? axisYArea.width : 0) -
						(y_axisSec_show ? axisSecYArea.width : 0),
					xAxisHeight);
			}
			
			
			// graphArea is updated in place and never replaced, because the horizontal selector,
			// move controller, quick view and the legend anchors all hold this same Rectangle
			// instance and follow the layout through it.
			graphArea.update(
					y_axis_show ? 
							mainArea.x+y_axis_width-1 :
							mainArea.x,
					mainArea.y-valueArea.height,
					mainArea.width-
							(y_axis_show ? y_axis_width : 0)-
							(y_axisSec_show ? y_sec_axis_width : 0),
					x_axis_show ? (mainArea.height-valueArea.height-quickArea.height-xAxisHeight)+1
							: (mainArea.height-valueArea.height-quickArea.height));
			

			// The clip area starts as a copy of graphArea. With the x axis shown, it loses the one
			// overlapping pixel row added by the +1 above.
			graphClippArea.copy(graphArea);
			if (x_axis_show) {
				graphClippArea.updateHeight(graphClippArea.height-1);
			}
			
			graphValueArea.update(
					graphArea.x,
					valueArea.y,
					graphArea.width,
					graphArea.height+valueArea.height);
			
			// Only x and width are taken from graphArea here. The y and height set earlier in this
			// method are kept.
			quickArea.update(
					graphArea.x,
					quickArea.y,
					graphArea.width-1,
					quickArea.height);
			
			// The raster depends on the pixel size of the graph area, so it is recalculated only
			// after graphArea is final.
			axes_model.recalculateAxesRaster(
					graphArea.width,
					graphArea.height);

			if (x_axis_show) {
				axisXClippArea.update(
						mainArea.x,
						axisXArea.y,
						mainArea.width,
						axisXArea.height);
			}
			// This keeps the value bar inside the new width after a shrink.
			value_bar.checkPositionAndAdjust(graphArea.width);
			quickView.actualizeView(false, false);
			forceFullRepaint = true;

			notifyLayoutListener(graphArea, allChartAreas);
		}
		
		public boolean hasModelDataChanged() {
			return forceFullRepaint;
		}

		public void repaintDrawingArea(final Renderer renderer) {

			if (!renderer.isVisibleInitialized()) {
				return;
			}
			
			// This takes the same monitor as the progress overlay in performAsync and as
			// repaintNoAsync, so a full paint and a progress paint never interleave.
			synchronized (asyncRenderingProgress) {
			
				// Areas of 10 pixels or less in either dimension get no full rendering. Only the
				// saved screen and the overlays are redrawn.
				if (mainArea.height<=10 || mainArea.width<=10) {
				renderer.restoreScreen(LineGraphChart.this, mainArea);
				paintSelectionAndValueBar(renderer);
				quickView.drawView();
				return;
				}
			
			// The flag is cleared before the job is requested. The axis listener added in
			// initializedDrawingArea sets it again on any axis adjustment, so a change made while
			// this job runs still triggers another full repaint.
			if (forceFullRepaint) {
				forceFullRepaint = false;
				
				// Any running job is stopped first, so only one rendering job at a time paints
				// into the saved screen.
				asyncRenderingProgress.stopRendering();

				renderer.setPaintArea(mainArea);
				renderer.clearDrawingArea();
				renderer.restoreScreen(LineGraphChart.this, mainArea);
				
				quickView.drawView();
				paintSelectionAndValueBar(renderer);

				// processAsync prepares the graphs with progress reporting. paint then draws the
				// chart and saves the screen, and it runs only after that preparation.
				asyncRenderingProgress.requestRenderingJob(new RenderingJob(){
						public boolean processAsync(Progress progress) {
							boolean prep = container.prepareGraphsForDrawing(axes_model, graphArea, progress);
							return prep;
						}
					
						public void paint(Renderer source) {
							// Visibility is checked again here because the renderer state may have
							// changed between requesting the job and painting its result.
							if (!renderer.isVisibleInitialized()) {
								return;
							}
							
							renderer.setPaintArea(mainArea);
							renderer.clearDrawingArea();
							if (y_axis_show || y_raster_show) {
								y_axis.repaintAxis(
										y_axis_show,
										y_raster_show,
										graphArea,
										axisYArea,
										axisYClippArea,
										renderer);
							}
				
							if (y_axisSec_show) {
								y_axisSec.repaintAxis(
										y_axisSec_show,
										false,
										graphArea,
										axisSecYArea,
										axisSecYClippArea,
										renderer);
							}
				
				
							if (x_axis_show  || x_raster_show ) {
								x_axis.repaintAxis(
										x_axis_show,
										x_raster_show,
										graphArea,
										axisXArea,
										axisXClippArea,
										renderer);
							}
				
							renderer.setPaintArea(graphArea, graphClippArea);
				
							container.repaintGraphs(axes_model);
							annotatiosController.repaint(renderer, axes_model, graphArea, valueArea);
							// The screen is saved after axes, graphs and annotations but before
							// quick view, selection and value bar. Every restoreScreen therefore
							// gives back the chart without these overlays, so each path that
							// restores the screen must paint them again, as postRestoredScreen and
							// the mouse handlers do.
							renderer.saveScreen(mainArea, LineGraphChart.this);
							quickView.drawView();
							paintSelectionAndValueBar(renderer);
							chartsContainer.updateScreen(containerDisplayCell);							
						}
					},
					renderer
				);
				
			} else  if (asyncRenderingProgress.isRendering()) {
				renderer.restoreScreen(LineGraphChart.this, mainArea);
				asyncRenderingProgress.paintRenderingState(renderer, graphArea);
				quickView.drawView();
				chartsContainer.updateScreen(containerDisplayCell);
			} else {
			renderer.restoreScreen(LineGraphChart.this, mainArea);
			paintSelectionAndValueBar(renderer);
			quickView.drawView();
			chartsContainer.updateScreen(containerDisplayCell);
			}
			}
		}
		
		public void postRestoredScreen(final Renderer renderer) {
			paintSelectionAndValueBar(renderer);
			quickView.drawView();
		}
		
		public void mouseDownLeft(final Renderer renderer, final int x, final int y, final GraphChartContainer.DisplayCell cell) {
			
			
			// All mouse input is ignored while an async rendering job runs.
			if (asyncRenderingProgress.isRendering()) {
				return;
			}
			
			mouseController.mouseDownLeft(x, y);
			
			// The annotation under the pointer is stored now, so mouseUpLeft can check that the
			// release happens on the same one.
			mouseController.setHoveredAnnotation(annotatiosController.isHovering(x, y, renderer));
			if (mouseController.getHoveredAnnotation() != null) {
				// annotation click
				mouseController.setLeftAction(15);
			} else {
				if (graphArea.isIn(x, y) || quickArea.isIn(x, y)) {

					if (quickView.isHovered(x, y)) {
						// quick view click
						mouseController.setLeftAction(9);
						return;
					}
					
					final int x_trans = graphArea.getXinRec(x);
					if (horizontalSelector.isMinBorderHovered(x_trans)) {
						// When the minimum border is grabbed, the maximum becomes the fixed
						// anchor, so only the minimum follows the pointer. The maximum border
						// works the other way round.
						horizontalSelector.setMaxAsStart();
						// change of selection minimum
						mouseController.setLeftAction(5);
					} else if (horizontalSelector.isMaxBorderHovered(x_trans)) {
						horizontalSelector.setMinAsStart();
						// change of selection maximum
						mouseController.setLeftAction(6);
					} else if(
							!horizontalSelector.isSelected()
							&& !rectangleSelector.isSelected()
							&& value_bar.isHovered(x_trans)) {
						// value bar moving
						mouseController.setLeftAction(11);
					} else {
						final int y_trans = graphArea.getYinRec(y);
						// The graph-area check is repeated because a press in the quick view area
						// outside the graph area also reaches this branch, and it must not count
						// as a click on the selection.
						if	(graphArea.isIn(x, y) 
								&& (horizontalSelector.isHovered(x_trans)
								|| rectangleSelector.isHovered(x_trans, y_trans))) {
							// click on selection
							mouseController.setLeftAction(7);
						} else {
							// A plain click moves the value bar only while there is no horizontal
							// selection. Otherwise the selection owns the click.
							if (!horizontalSelector.isSelected() && value_bar.isEnabled()) {
								renderer.restoreScreen(LineGraphChart.this, mainArea);											
								value_bar.setPosition(x_trans);
								value_bar.checkPositionAndAdjust(graphArea.width);
								value_bar.drawValueBar(graphArea, mainArea, false);
								quickView.drawView();
								chartsContainer.updateScreen(containerDisplayCell);							
							}
							if (horizontalSelector.isEnabled()) {
								horizontalSelector.startSelection(x_trans);
								// horizontal selection started
								mouseController.setLeftAction(3);
							} else if (rectangleSelector.isEnabled()) {
								rectangleSelector.startSelection(
										x_trans,
										y_trans);
								// rectangle selection started
								mouseController.setLeftAction(1);
							}
						}
					}
				}
			}
		}
		
		public void mouseMovedByLeftPressed(final Renderer renderer, final int x, final int y, final GraphChartContainer.DisplayCell cell) {
			
			if (asyncRenderingProgress.isRendering()) {
				return;
			}
			
			// Codes are set in mouseDownLeft. A first successful select turns 1 into 2 and turns
			// 3, 5 or 6 into 4, so mouseUpLeft can tell a plain click (1, 3) from a drag (2, 4).
			switch(mouseController.getLeftAction()) {
			case 1: // rectangle selection started
			case 2: // rectangle selecting
				if (rectangleSelector.select(
						graphArea.getXinRec(x), 
						graphArea.getYinRec(y))) {
						mouseController.setLeftAction(2);
						renderer.restoreScreen(LineGraphChart.this, mainArea);					
						renderer.setPaintArea(graphArea);
						rectangleSelector.drawSelection();
						quickView.drawView();
						container.notifyRectangleRangeSelectionChanged(
								rectangleSelector.getStartX(),
								rectangleSelector.getEndX(),
								rectangleSelector.getStartY(),
								rectangleSelector.getEndY());
						chartsContainer.updateScreen(containerDisplayCell);
					}
				break;

			case 5: // change of selection minimum
			case 6: // change of selection maximum
				// This falls through on purpose: dragging a border sets the resize cursor and then
				// continues as ordinary horizontal selecting.
				renderer.setCursor(CursorType.CURSOR_RESIZE);
			case 3: // horizontal selection started
			case 4: // horizontal selecting
				if (horizontalSelector.select(graphArea.getXinRec(x))) {
					mouseController.setLeftAction(4);
					renderer.restoreScreen(LineGraphChart.this, mainArea);
					renderer.setPaintArea(graphArea, graphValueArea);
					horizontalSelector.drawSelection(renderer, isValueAreaAvailable());
					quickView.drawView();
					container.notifyHorizontalRangeSelectionChanged(
							horizontalSelector.getMin(),
							horizontalSelector.getMax(),
							horizontalSelector.getLastDrawnInvalidRanges());
					chartsContainer.updateScreen(containerDisplayCell);
				}
				break;
				
			case
				9: // quick view click
				quickView.mouseOn(x, y, false);
				repaintNoAsync(renderer);
				break;

			case 
				11: // value bar moving
				renderer.restoreScreen(LineGraphChart.this, mainArea);
				value_bar.setPosition(graphArea.getXinRec(x));
				value_bar.checkPositionAndAdjust(graphArea.width);
				paintSelectionAndValueBar(renderer);
				quickView.drawView();
				chartsContainer.updateScreen(containerDisplayCell);
			// Case 11 falls into default, which only breaks.
			default:
				break;
			}
		}
		
		
		public void mouseUpLeft(final Renderer renderer, final int x, final int y, final GraphChartContainer.DisplayCell cell) {

			if (asyncRenderingProgress.isRendering()) {
				return;
			}
			
			switch(mouseController.getLeftAction()) {
			case 1: // rectangle selection started
				if (rectangleSelector.isSelected()) {
					rectangleSelector.resetSelection();
					container.notifySelectionReset();
					renderer.restoreScreen(LineGraphChart.this, mainArea);
					value_bar.drawValueBar(graphArea, mainArea, false);
					quickView.drawView();
					chartsContainer.updateScreen(containerDisplayCell);
				}
				break;
			case 2: // rectangle selecting
				// Selection changed.
				if (rectangleSelector.adaptSelectionToRaster()) {
					renderer.restoreScreen(LineGraphChart.this, mainArea);					
					renderer.setPaintArea(graphArea);
					rectangleSelector.drawSelection();
					quickView.drawView();
					chartsContainer.updateScreen(containerDisplayCell);
				}
				if (rectangleSelector.isSelected()) {
					container.notifyRectangleRangeSelected(
							rectangleSelector.getStartX(),
							rectangleSelector.getEndX(),
							rectangleSelector.getStartY(),
							rectangleSelector.getEndY());
				}
				break;
			// A press and release without dragging, over an existing horizontal selection's area,
			// clears that selection.
			case 3: // horizontal selection started
				final boolean wasSelected = horizontalSelector.isSelected();
				if (wasSelected) {
					horizontalSelector.resetSelection();
					container.notifySelectionReset();
					renderer.restoreScreen(LineGraphChart.this, mainArea);
					value_bar.drawValueBar(graphArea, mainArea, false);
					quickView.drawView();
					chartsContainer.updateScreen(containerDisplayCell);							
				}
				break;
			case 5: // change of selection minimum
			case 6: // change of selection maximum
				// This also falls through on purpose into case 4, so a border drag is finished
				// like any horizontal selection.
				renderer.setCursor(CursorType.CURSOR_RESIZE);
			case 4: // horizontal selecting
					if (horizontalSelector.adaptSelectionToRaster()) {
						renderer.restoreScreen(LineGraphChart.this, mainArea);
						renderer.setPaintArea(graphArea, graphValueArea);
						if (horizontalSelector.isSelected()) {
							horizontalSelector.drawSelection(renderer, isValueAreaAvailable());
						} else {
							container.notifySelectionReset();
							value_bar.drawValueBar(graphArea, mainArea, false);
						}
						quickView.drawView();
						chartsContainer.updateScreen(containerDisplayCell);
					}	
					if (horizontalSelector.isSelected()) {
						container.notifyHorizontalRangeSelected(
								horizontalSelector.getMin(),
								horizontalSelector.getMax(),
								horizontalSelector.getSelectedInvalidRanges());
					}
				break;
			case 7: // click on selection
				notifiySelectionTouched();
				break;
			case 15: // annotation click
				// The hovered annotation is compared by reference with the one stored on press.
				// Listeners are notified only if the same annotation is still under the pointer at
				// release.
				if (annotatiosController.isHovering(x, y, renderer) == mouseController.getHoveredAnnotation()) {
					// Notification when annotation still in th same position
					notifyAnnotationListeners(mouseController.getHoveredAnnotation());
				}
				break;
			case 9: // quick view click
				// auto_adjust is applied only on release. During the drag (case 9 in
				// mouseMovedByLeftPressed) false is passed.
				quickView.mouseOn(x, y, auto_adjust);
				repaintNoAsync(renderer);
				break;
			}
		}
		
		
		public void mouseMoved(final Renderer renderer, final int x, final int y, final GraphChartContainer.DisplayCell cell) {
			
			if (asyncRenderingProgress.isRendering()) {
				return;
			}
			
			// The cursor is reset first. Outside the graph area it becomes the select cursor only
			// over an annotation.
			renderer.setCursor(null);
			
			if (!graphArea.isIn(x, y)) {
				if (annotatiosController.isHovering(x, y, renderer) != null) {
					renderer.setCursor(CursorType.CURSOR_SELECT);
				}
				return;
			}
			
			final int x_pos = graphArea.getXinRec(x);

			renderer.setPaintArea(graphArea);
			
			if ((	!horizontalSelector.isSelected()
					&& !rectangleSelector.isSelected()
					&& value_bar.isHovered(x_pos)	) 
					|| horizontalSelector.isBorderHovered(x_pos)) {
				renderer.setCursor(CursorType.CURSOR_RESIZE);
			} else {
				renderer.setCursor(null);						
			}
		}
		
		/**
		 * Handles hovering of annotations, otherwise shows tool tip
		 * of the hovered value.
		 * 
		 * @param source Renderer for painting content.
		 * @param x x position of mouse
		 * @param y y position of mouse
		 * @param cell display cell of the chart.
		 * 
		 */
		public void mouseHovered(
				final Renderer source,
				final int x,
				final int y,
				final GraphChartContainer.DisplayCell cell) {
			
			if (asyncRenderingProgress.isRendering()) {
				return;
			}
			
			if (annotatiosController.hovered(x, y, source)) {
				return;
			}
			
			if (valueSelector.isValueHovered(graphArea.getXinRec(x), graphArea.getYinRec(y))) {
				valueSelector.showToolTip(axes_model, graphArea.width, x, y);
			}
		}

	
		public void mouseDownRight(final Renderer source, int x, int y, DisplayCell cell) {
			if (asyncRenderingProgress.isRendering()) {
				return;
			}
			
			mouseController.mouseDownRight(x, y);

			if (graphArea.isIn(x, y)) {
				
				if (quickView.isHovered(x, y)) {
					// quick view tool tip
					mouseController.setRightAction(10);					
					return;
				}
				
				if (moveController.isEnabled()) {
					moveController.setStartPosition(
						graphArea.getXinRec(x), 
						graphArea.getYinRec(y));
					// move
					mouseController.setRightAction(8);
				}
			}
			
			
		}

		public void mouseMovedByRightPressed(
				final Renderer source,
				int x,
				int y,
				DisplayCell cell) {
			
			if (asyncRenderingProgress.isRendering()) {
				return;
			}
			
			switch (mouseController.getRightAction()) {
			case 8: // move
				if (moveController.move(
					graphArea.getXinRec(x), graphArea.getYinRec(y))) {
					repaintNoAsync(source);
				}
				break;
			}
		}
		
		public void mouseUpRight(final Renderer source, final int x, final int y,
				final DisplayCell cell) {
			
			if (asyncRenderingProgress.isRendering()) {
				return;
			}
			
			switch (mouseController.getRightAction()) {
			case 8: // move
				// The axes are rounded to readable values only at the end of a move, and only when
				// the last move step changed something.
				if (moveController.move(
					graphArea.getXinRec(x), graphArea.getYinRec(y)) && auto_adjust) {
					axes_model.adjustAxisToReadableValues();
				}
				break;
			}
		}
		
		public void mouseDoubleClicked(final Renderer source, final int x, final int y, final GraphChartContainer.DisplayCell cell) {
			if (asyncRenderingProgress.isRendering()) {
				return;
			}
			
			if (adjust_db) {
				initAxes();
			}
		}
	};
	
	/**
	 * Repaints chart without using asynchronus rendering.
	 * 
	 * @param renderer do repaint renderer control.
	 */
	private void repaintNoAsync(Renderer renderer) {

		synchronized (asyncRenderingProgress) {
			
			// Nothing is painted while an async job runs. The job's paint draws the chart when it
			// finishes.
			if (asyncRenderingProgress.isRendering()) {
				return;
			}
			
			renderer.setPaintArea(mainArea);
			renderer.clearDrawingArea();
			if (y_axis_show || y_raster_show) {
				y_axis.repaintAxis(
						y_axis_show,
						y_raster_show,
						graphArea,
						axisYArea,
						axisYClippArea,
						renderer);
			}

			if (y_axisSec_show) {
				y_axisSec.repaintAxis(
						y_axisSec_show,
						false,
						graphArea,
						axisSecYArea,
						axisSecYClippArea,
						renderer);
			}


			if (x_axis_show || x_raster_show) {
				x_axis.repaintAxis(
						x_axis_show,
						x_raster_show,
						graphArea,
						axisXArea,
						axisXClippArea,
						renderer);
			}


			// Preparation runs synchronously on the caller's thread with a fresh Progress, and its
			// result is not checked.
			container.prepareGraphsForDrawing(
					axes_model, graphArea, new Progress());

			renderer.setPaintArea(graphArea, graphClippArea);

			container.repaintGraphs(axes_model);
			annotatiosController.repaint(renderer, axes_model, graphArea, valueArea);
			renderer.saveScreen(mainArea, LineGraphChart.this);
			paintSelectionAndValueBar(renderer);
			quickView.drawView();
			chartsContainer.updateScreen(containerDisplayCell);

		}
	}
	

	private class AutoQuickViewController implements XYGraphAxisModelListener {
		
		double lastRange;
		
		public void undoStackChanged(XYGraphAxesModel source) { }

		public void adjustedYAxis(XYGraphAxesModel source) { }
		
		public void adjustedXAxis(XYGraphAxesModel source) {
			checkState(source);
		}
		
		public void adjustedBothAxis(XYGraphAxesModel source) {
			checkState(source);
		}

		public void init() {
			lastRange = -1D;
		}
		
		/**
		 * Empty charts are not evaluated. The graphs' x extent is recomputed only when the visible
		 * x range changed since the last check.
		 */
		void checkState(XYGraphAxesModel source) {
			if (container.isEmpty()) return;
			
			if (source.getXRange() != lastRange) {
				lastRange = source.getXRange();

				double min = Double.MAX_VALUE;
				// -Double.MAX_VALUE is the lowest finite double. Double.MIN_VALUE would be the
				// smallest positive value.
				double max = -Double.MAX_VALUE;
				
				for(LineGraphDataSet set : container.getAllGraphs()) {
					min = min>set.getMinX() ? set.getMinX() : min;
					max = max<set.getMaxX() ? set.getMaxX() : max;
				}

				// The quick view is on exactly when the data span exceeds the visible span, e.g.
				// data 0..1000 and visible 200..400 gives 1000 > 200.
				enableQuickView((max-min) > (source.getMaxX()-source.getMinX()));
			}
		}
	}
	
	public ChartsContainerActionListener provideContainerListener() {
		return actionListener;
	}
	
	/*
	 * Accessibility
	 */
	public String getAccessibleControlName() {
		return "Line Graph Widget";
	}
	
	public String getAccessibleStateText() {
		StringBuilder result = new StringBuilder();
		
		result.append(x_axis.getAccessibleText());
		result.append(", ");
		result.append(y_axis.getAccessibleText());
		result.append(", ");
		
		// An active rectangle selection adds no value text, but it still keeps the value bar state
		// out of the result.
		if (	horizontalSelector.isEnabled() && horizontalSelector.isSelected()) {
			result.append(horizontalSelector.getAccessibleValueState(x_axis));
		} else if (   rectangleSelector.isEnabled() && rectangleSelector.isSelected()) {

		} else if (value_bar.isEnabled()) {
			result.append(value_bar.getAccessibleValueState());
		}
		
		return result.toString();
	}
		
	public void keyNext() {
		// This moves the x window by 10 pixels' worth toward lower values. keyPrevious moves it
		// toward higher values.
		moveXOnly(-10, false);
	}
	
	public void keyPrevious() {
		moveXOnly(10, false);
	}
}
