/*
 * Shows a TimeSeriesModel as a vertical stack of line-graph charts, one chart slot per model area,
 * and keeps their x ranges, selections, value bars and legend positions in step. The model drives
 * construction: init registers this viewer as listener and asks the model to create data,
 * dataCreated builds one container per area, and updateGraphs measures axis caption widths and
 * rebuilds every chart through createLineGraphChart. User actions on a chart flow back into the
 * model as selections and visible ranges, and model callbacks flow back into the charts. A view
 * state supplied before the data exists is parked in deferredViewState and applied once the charts
 * are built.
 */
package com.sap.jvm.profiling.ui.viewer.models;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.LineGraphAnnotationTooltipProvider;
import com.sap.jvm.profiling.ui.graph.LineGraphAnnotationsImageFactory;
import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionAdapter;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionListener;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionToolTipProvider;
import com.sap.jvm.profiling.ui.graph.LineGraphValueBarListener;
import com.sap.jvm.profiling.ui.graph.LineGraphValueBarToolTipProvider;
import com.sap.jvm.profiling.ui.graph.axes.GraphAxisModel;
import com.sap.jvm.profiling.ui.graph.axes.InvalidSelectionRange;
import com.sap.jvm.profiling.ui.graph.axes.LineGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxisModelListener;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotation;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotationSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.swt.controls.GraphContainerControl;
import com.sap.jvm.profiling.ui.viewer.models.impl.TimeSeriesModelViewerTaskManager;
import com.sap.jvm.profiling.viewer.ScreenViewState;
import com.sap.jvm.profiling.viewer.TaskManager;
import com.sap.jvm.profiling.viewer.TimeSeriesViewState;
import com.sap.jvm.profiling.viewer.TimeSeriesViewState.LegendPosition;
import com.sap.jvm.profiling.viewer.series.TimeSeriesModel;
import com.sap.jvm.profiling.viewer.series.TimeSeriesModelListener;
import com.sap.jvm.profiling.viewer.series.TimeSeriesRenderer;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class SWTTimeSeriesModelViewer extends SWTAbstractModelViewer implements TimeSeriesModelListener {

	/**
	 * Set by init. The dispose listener unregisters this viewer from it.
	 */
	private TimeSeriesModel model;
	
	private TimeSeriesModelViewerTaskManager taskManager;
	
	/**
	 * Vertical sash created in dataCreated and null before then. Its weights are saved in the view
	 * state.
	 */
	private SashForm mainWidget;
	
	/**
	 * These per-area arrays are indexed by area and sized to model.getNrOfAreas() in dataCreated.
	 * A null chart means the area had no primary-y graphs.
	 */
	private GraphContainerControl[] graphWidgets;
	/**
	 * False until the area's first chart build. The first build hands the axis initializer to the
	 * container, and later builds run it at once.
	 */
	private boolean containerInitialized[];
	private LineGraphChart[] charts;
	private LegendPosition[] legendPositions;
	
	/**
	 * Holds model.getGraph(i, j, xOffset) for every area i and graph j, filled in dataCreated.
	 */
	private Object[][] graphs;
	
	/**
	 * Until true, setViewState only stores its argument in deferredViewState.
	 */
	private boolean initialized;
	private Action zoomInAction;
	private Action zoomOutAction;
	private Action undoAction;
	
	/**
	 * Widest primary and secondary y caption in pixels across all areas, measured in updateGraphs.
	 * Each chart's axes get this width plus 25, so the stacked charts line up.
	 */
	private int leftAxisWidth;
	private int rightAxisWidth;
	private TimeSeriesViewState deferredViewState;
	
	/**
	 * Raised by updateGraphs for each area with graphs while initialized is false. Each chart
	 * initializer consumes one count to apply the deferred x range.
	 */
	private final AtomicInteger initialGraphs;

	/**
	 * Chart x values are model timestamps plus xOffset. startX and endX hold the current visible
	 * range, and -1 means no range has been chosen yet.
	 */
	private long xOffset;
	private long startX;
	private long endX;
	private LineGraphAnnotationsImageFactory imgFactory;
	
	/**
	 * Long.MIN_VALUE marks "not yet placed". getValueBarPosition then falls back to the middle of
	 * the data.
	 */
	private long valueBarPosition;
	
	private boolean hasValueBar;

	private ProfilingSession session;

	public SWTTimeSeriesModelViewer(Composite parent, LineGraphAnnotationsImageFactory imgFactory, int style) {
		super(parent, style);

		startX = -1;
		endX = -1;
		this.valueBarPosition = Long.MIN_VALUE;
		
		setLayout(new FillLayout());
		this.imgFactory = imgFactory;

		initialGraphs = new AtomicInteger(0);

		setBackground(parent.getBackground());
		// Stops model callbacks from reaching this viewer once its widgets are disposed.
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (model != null)
					model.removeListener(SWTTimeSeriesModelViewer.this);
			}
		});
		
		taskManager = new TimeSeriesModelViewerTaskManager(this);
	}
	
	/**
	 * The viewer registers as a listener before createData, so a dataCreated callback issued
	 * during createData is not missed.
	 */
	public void init(TimeSeriesModel initModel, final ProfilingSession initSession) {
		assert initModel != null;
		model = initModel;
		this.session = initSession;
		
		setMenu(getParent().getMenu());
		initModel.addListener(this);
		initModel.createData();		
	}
	
	@Override
	protected Composite getMainControl() {
		return mainWidget;
	}

	@Override
	public void dataCreated(TimeSeriesModel dummy, Exception exception) {
		if (isDisposed())
			return;
		// If data creation failed, the whole viewer is disposed instead of showing empty charts.
		if (exception != null) {
			dispose();
			return;
		}
		
		setLayout(new FillLayout());
		mainWidget = new SashForm(this, SWT.VERTICAL);
		graphWidgets = new GraphContainerControl[model.getNrOfAreas()];
		
		charts = new LineGraphChart[model.getNrOfAreas()];
		legendPositions = new LegendPosition[model.getNrOfAreas()];
		graphs = new Object[model.getNrOfAreas()][];
		containerInitialized = new boolean[graphs.length];
		
		for (int i=0; i<model.getNrOfAreas(); i++) {	
			graphWidgets[i] = new GraphContainerControl(mainWidget, SWT.BORDER, 1);
			graphWidgets[i].setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			graphs[i] = new Object[model.getAreaSize(i)];
			for (int j=0; j<graphs[i].length; j++) {
				graphs[i][j] = model.getGraph(i, j, xOffset);
			}
		}
		for (Composite graphWidget: graphWidgets) {
			graphWidget.setMenu(getMenu());
		}
		initialized = true;
		// The legend positions are taken from the deferred state before setViewState clears it.
		// charts is still all null here, so updateLegendPositions inside updateGraphs leaves these
		// entries alone.
		if (deferredViewState != null) {
			legendPositions = deferredViewState.getLegendPositions();
		}
		// A null argument is ignored by setViewState, since it is not a TimeSeriesViewState.
		setViewState(deferredViewState);
		updateGraphs();
		// Charts rebuilt by updateGraphs start with fresh legends, so the saved positions are
		// applied again afterwards.
		if (legendPositions != null) {
			restoreLegendPositions();
		}
	}

	/**
	 * Rebuilds one area's chart from the model's renderer at the current xOffset. The control
	 * stays hidden while it is rebuilt. If the area has no primary-y graphs, the control stays
	 * hidden and charts[area] becomes null.
	 */
	private void createLineGraphChart(GraphContainerControl control, final int area) {
		control.setVisible(false);
		GraphChartContainer container = control.getChartContainer();
		final LineGraphChart chart;
		container.removeAllCharts();
		container.removeAllLegendItems();
		final TimeSeriesRenderer renderer = model.getGraphProvider(area, xOffset);
		Object[] yGraphs = renderer.getGraphsForY();
		Object[] y2Graphs = renderer.getGraphsForY2();
		if (yGraphs.length == 0) {
			charts[area] = null;
			return;
		}
		chart = new LineGraphChart(container, true, true);
		chart.enableHorizontalSelection(true);
		chart.enableHorizontalMouseMove(false);
		chart.setAutoQuickViewEnabling(true);
		chart.setHorizontalQuickViewSelection(true);
		chart.enableValueSelection(true);
		container.enableLegend(true);
		chart.enableSecondaryYAxis(true);
		charts[area] = chart;
		container.addChart(chart);
		container.setChartTitle(model.getAreaName(area));
		chart.setXAxisCaptionProvider(renderer.getXAxisCaptionProvider());
		LineGraphAxisCaptionProvider yAxisCaptionProvider = renderer.getYAxisCaptionProvider();
		chart.setYAxisCaptionProvider(yAxisCaptionProvider);
		chart.setXRasterAdapter(renderer.getXAxisRasterAdapter());
		chart.addLineGraphSelectionListener(new ZoomSelectionAdapter());
		chart.addLineGraphSelectionListener(new SelectionListener());
		chart.addAxisListener(new XAxisListener(chart));
		chart.setYRasterAdapter(renderer.getYAxisRasterAdapter());
		// Pads the axis to the widest caption of any area, so the plot regions of all stacked
		// charts share the same left edge.
		chart.getAxesModel().getYAxis().setPreferredDisplaySize(leftAxisWidth + 25);
		chart.addLineGraphSelectionToolTipProvider((LineGraphSelectionToolTipProvider) model.getToolTipProvider());
		chart.setAnnotationsImageFactory(imgFactory);
		// Empty data sets get neither a line nor a legend entry. For annotation sets, annotations
		// whose data is a URI are decorated using their own colours.
		for (Object graph : yGraphs) {
			if (graph instanceof LineGraphDataSet) {
				LineGraphDataSet dataSet = (LineGraphDataSet) graph;
				if (!dataSet.isEmpty()) {
					chart.addGraph(dataSet, false);
					container.addLegendItem(dataSet);
				}
			} else if (graph instanceof LineGraphAnnotationSet) {
				chart.addAnnotationSet((LineGraphAnnotationSet) graph);
				LineGraphAnnotationSet set = (LineGraphAnnotationSet) graph;
				for (LineGraphAnnotation annotation : set.getAllAnnotations()) {
					Object data = annotation.getData();
					if (data instanceof URI) {
						annotation.decorate(annotation.getColor(), annotation.getBorderColor());
					}
				}
			}
		}
		// Groups several annotations by message and shows a repeat count. For example, messages A,
		// A and B give "A (2)" and "B" on separate lines, in HashMap order. count stops a newline
		// being added after the last entry. An empty list yields null.
		chart.setAnnotationTooltipProvider(new LineGraphAnnotationTooltipProvider() {
			
			@Override
			public String provideTooltip(List<LineGraphAnnotation> annotations) {
				if (annotations.size() > 1) {
					Map<String, Integer> counts = new HashMap<String, Integer>();
					for (LineGraphAnnotation annotation : annotations) {
						String key = annotation.getMessage();
						if (counts.containsKey(key)) {
							counts.put(key, counts.get(key)+1);
						} else {
							counts.put(key, 1);
						}
					}
					StringBuilder tooltip = new StringBuilder();
					int count = counts.size();
					for (Map.Entry<String, Integer> entry : counts.entrySet()) {
						count--;
						tooltip.append(entry.getKey());
						if (entry.getValue() > 1) {
							tooltip.append(" (");
							tooltip.append(entry.getValue());
							tooltip.append(')');
						}
						if (count > 0) {
							tooltip.append('\n');
						}
					}
					return tooltip.toString();
				} else if (annotations.size() > 0) {
					return annotations.get(0).getMessage();
				} else {
					return null;
				}
			}
		});
		LineGraphAxisCaptionProvider y2AxisCaptionProvider = renderer.getY2AxisCaptionProvider();
		chart.setSecondaryYAxisCaptionProvider(y2AxisCaptionProvider);
		chart.setSecYRasterAdapter(renderer.getY2AxisRasterAdapter());
		chart.getAxesModel().getYAxisSecondary().setPreferredDisplaySize(rightAxisWidth + 25);
		boolean haveY2Graphs = false;
		// Every secondary-y entry is cast to LineGraphDataSet. The separator and the entries are
		// added only if at least one of them is non-empty.
		for (Object graph : y2Graphs) {
			LineGraphDataSet dataSet = (LineGraphDataSet) graph;
			if (!dataSet.isEmpty()) {
				haveY2Graphs = true;
				break;
			}
		}
		if (haveY2Graphs) {
			container.addLegendSeparator(I18n._s("Secondary y-axis:"));
			for (Object graph : y2Graphs) {
				LineGraphDataSet dataSet = (LineGraphDataSet) graph;
				if (!dataSet.isEmpty()) {
					chart.addGraph(dataSet, true);
					container.addLegendItem(dataSet);
				}
			}
		}
		chart.setValueBarToolTipProvider(getValueBarProvider(yGraphs, y2Graphs, chart, area));
		
		// Both bounds test startX. While no range exists, the renderer's range adapter supplies
		// it. Storing the result means later areas in the same rebuild reuse the first area's
		// range.
		final double x1 = startX == -1 ? renderer.getXAxisRangeAdapter().adjustMin(0, 0) : startX;
		final double x2 = startX == -1 ? renderer.getXAxisRangeAdapter().adjustMax(0, 0) : endX;
		startX = (long)x1;
		endX = (long)x2;
		
		// Sets up the axes. The y maxima are scaled by 1.05 to leave headroom, so a maximum of 200
		// gives an axis top of 210.
		final Runnable init = new Runnable() {
			@Override
			public void run() {
				TimeSeriesViewState state = deferredViewState;
				chart.adjustXAxis(x1,
								  x2,
								  false, true);

				chart.adjustYAxis(renderer.getYAxisRangeAdapter().adjustMin(0, 0),
								  renderer.getYAxisRangeAdapter().adjustMax(0, 0) * 1.05,
								  false);

				chart.adjustSecondaryYAxis(renderer.getY2AxisRangeAdapter().adjustMin(0, 0),
					  	renderer.getY2AxisRangeAdapter().adjustMax(0, 0) * 1.05,
					  	false);
				
				// Applies the deferred x range only while counts remain. The decrement result is
				// checked again, so it never pushes the counter below zero.
				if (state != null && initialGraphs.get() > 0) {
					if (initialGraphs.decrementAndGet() >= 0) {
						chart.adjustXAxis(state.getStartX(), state.getEndX(), true);
					}
				}
				
				updateActionState();
				// The chart is new on each rebuild, so each one receives its own ValueBarListener.
				chart.closeValueBar();
				chart.addValueBarListener(new ValueBarListener(chart));
			}
		};
		
		if (!containerInitialized[area]) {
			container.setInitializer(init);
		} else
			init.run();

		control.setVisible(true);
		containerInitialized[area] = true;
	}

	/**
	 * The tooltip finds a graph by identity, first in yGraphs and then in y2Graphs, and the match
	 * index selects the renderer's per-graph value provider in detailed mode. A graph found in
	 * neither array is shown as a plain number with no decimals.
	 */
	private LineGraphValueBarToolTipProvider getValueBarProvider(final Object[] yGraphs, final Object[] y2Graphs, final LineGraphChart chart, final int area) {
		return new LineGraphValueBarToolTipProvider() {
			
			@Override
			public boolean isGraphValueToltipAvailable(LineGraphDataSet graph) {
				return true;
			}
			
			@Override
			public boolean isBarValueTooltipAvailable() {
				return true;
			}
			
			@Override
			public String getYAxisValueText(LineGraphDataSet graph, double value) {
				boolean detailed = hasDetailedValueBar();
				TimeSeriesRenderer renderer = model.getGraphProvider(area, xOffset);
				
				for (int i = 0; i < yGraphs.length; i++) {
					if (yGraphs[i] == graph) {
						GraphAxisModel yAxis = chart.getAxesModel().getYAxis();
						
						if (detailed) {
							return getValueLabel(value, yAxis, renderer.getYAxisValueProvider(i));
						} else {
							return getValueLabel(value, yAxis, renderer.getYAxisCaptionProvider());
						}
					}
				}
				for (int i = 0; i < y2Graphs.length; i++) {
					if (y2Graphs[i] == graph) {
						GraphAxisModel y2Axis = chart.getAxesModel().getYAxisSecondary();
						
						if (detailed) {
							return getValueLabel(value, y2Axis, renderer.getY2AxisValueProvider(i));
						} else {
							return getValueLabel(value, y2Axis, renderer.getY2AxisCaptionProvider());
						}
					}
				}
				return DataFormatter.getNumberText(value, 0);
			}
			
			@Override
			public String getXAxisValueText(double value) {
				// The time format depends on the visible x span. A span below 60,000,000 uses the
				// detailed format, below 600,000,000 uses seconds, and anything larger uses the
				// plain format. For example, a span of 100,000,000 shows seconds.
				double range = chart.getAxesModel().getXAxis().getRange();
				boolean showMillis = range < 60000000;
				boolean showSeconds = range < 600000000;
				
				long ts = model.getProfilingStart() + (long) value / 1000;
					
				if (showMillis) {
					return DataFormatter.getTimeStampDetailed(ts, session.getTimeZone());
				} else if (showSeconds) {
					return DataFormatter.getTimeStampSeconds(ts, session.getTimeZone());
				} else {
					return DataFormatter.getTimeStamp(ts, session.getTimeZone());
				}
			}
			
			@Override
			public Color getTipColor(LineGraphDataSet graph) {
				return graph.getGraphColor();
			}
			
			// Rounds the value down to its raster cell, then asks the raster adapter for a step
			// near a twentieth of the raster. For example, with raster 50 and value 137 the cell
			// is 100 to 150 and the requested step is 2.5. Java's % keeps the sign, so -137 gives
			// the cell -100 to -50.
			private String getValueLabel(double value, GraphAxisModel axis, LineGraphAxisCaptionProvider captionProvider) {
				double raster = axis.getAxisRasterSize();
				double min = value - (value % raster);
				double max = min + raster;
				raster = axis.getRasterAdapter().adaptRasterSize(raster / 20, min, max);
				return captionProvider.provideScaleUnitCaption(value, raster, min, max);
			}
		};
	}

	/**
	 * Returns null before dataCreated has built charts. Widgets are read inside syncExec on the
	 * display thread, and the one-element array carries the result out of the runnable.
	 */
	@Override
	public ScreenViewState getViewState() {
		if (charts == null)
			return null;

		final TimeSeriesViewState[] result = new TimeSeriesViewState[1]; 
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// startX stays -1 until some chart has received a range.
				if (getFirstChart() != null && startX != -1) { // charts are created
					int[] weights = mainWidget.getWeights();
					updateLegendPositions();
					result[0] = new TimeSeriesViewState(weights, startX, endX, xOffset, isShowingAbsoluteTime(), legendPositions, hasDetailedValueBar());
				} else {
					result[0] = null;
				}
			}
		});
		return result[0];
	}

	/**
	 * Only TimeSeriesViewState arguments are applied. Only the first chart is adjusted here, and
	 * the XAxisListener on that chart copies any x-axis change it reports to the other charts.
	 */
	public void setViewState(ScreenViewState viewState) {
		if (viewState instanceof TimeSeriesViewState) {
			TimeSeriesViewState state = (TimeSeriesViewState) viewState;
			if (!initialized) {
				deferredViewState = state;
				return;
			}
			deferredViewState = null;
			startX = state.getStartX();
			endX = state.getEndX();
			LineGraphChart chart = getFirstChart();
			this.xOffset = state.getXOffset();
			model.setShowAbsoluteTime(state.isShowingAbsoluteTime());
			model.setDetailedValueBar(state.hasDetailedValueBar());
			legendPositions = state.getLegendPositions();
			restoreLegendPositions();
			
			if (chart != null) {
				chart.adjustXAxis(state.getStartX(), state.getEndX(), false, true);
				updateSelection();
				chart.refresh();
			}
		}
	}
	
	/**
	 * Records each built chart's legend either as a pinned anchor or as a relative x/y position.
	 * Areas without a chart keep their previous entry.
	 */
	private void updateLegendPositions() {
		for (int chartIdx = 0; chartIdx < charts.length; ++chartIdx) {
			if (charts[chartIdx] != null) {
				GraphChartContainer container = graphWidgets[chartIdx].getChartContainer();
				if (container.isLegendPinnedOnAnchor()) {
					legendPositions[chartIdx] = new LegendPosition(container.getPinnedLegendChartIndex(), container.getPinnedLegendAnchorIndex());
				} else {
					legendPositions[chartIdx] = new LegendPosition(container.getLegendRelXPosition(), container.getLegendRelYPosition());
				}
			}
		}
	}
	
	/**
	 * Null entries and areas without a widget are skipped.
	 */
	private void restoreLegendPositions() {
		for (int chartIdx = 0; chartIdx < legendPositions.length; ++chartIdx) {
			if (legendPositions[chartIdx] != null && graphWidgets[chartIdx] != null) {
				GraphChartContainer container = graphWidgets[chartIdx].getChartContainer();
				if (legendPositions[chartIdx].pinned) {
					container.pinLegendOnAnchor(legendPositions[chartIdx].chartIndex, legendPositions[chartIdx].anchorIndex);
				} else {
					container.adjustLegendPosition(legendPositions[chartIdx].relX, legendPositions[chartIdx].relY);
				}
			}
		}
	}

	/**
	 * A deferred state takes precedence, because its offset has not yet been copied into xOffset.
	 */
	public long getXOffset() {
		if (deferredViewState != null)
			return deferredViewState.getXOffset();
		return xOffset;
	}
	
	/**
	 * Shifts the visible range by the change in offset before the charts are rebuilt. For example,
	 * changing the offset from 0 to 5000 moves the range 100..200 to 5100..5200.
	 */
	public void setXOffset(long xOffset, boolean showAbsoluteTime) {
		this.startX = startX + (xOffset - this.xOffset);
		this.endX = endX + (xOffset - this.xOffset);
		this.xOffset = xOffset;
		model.setShowAbsoluteTime(showAbsoluteTime);
		updateGraphs();
	}
	
	public boolean isShowingAbsoluteTime() {
		if (deferredViewState != null) {
			return deferredViewState.isShowingAbsoluteTime();
		}
		return model.isShowingAbsoluteTime();
	}
	
	public void setShowAbsoluteTime(boolean absolute) {
		model.setShowAbsoluteTime(absolute);
		updateGraphs();
	}
	
	/**
	 * Value-bar tooltip providers capture their graph arrays, so each chart gets a new provider
	 * built from its current graphs. The bar is then shown at the stored position, or at the data
	 * midpoint if none is stored.
	 */
	public void setDetailedValueBar(boolean detailed) {
		model.setDetailedValueBar(detailed);
		if (!hasValueBar) {
			hasValueBar = true;
		}
		long pos = getValueBarPosition();
		for (int area = 0; area < this.charts.length; area++) {
			LineGraphChart chart = this.charts[area];
			if (chart != null) {
				chart.setValueBarToolTipProvider(getValueBarProvider(chart.getAllPrimaryAxisGraphs().toArray(), 
                            chart.getAllSecondaryAxisGraphs().toArray(), chart, area));
				chart.setValueBarPosition(pos);
			}
		}
	}
	
	public boolean hasDetailedValueBar() {
		if (deferredViewState != null)
			return deferredViewState.hasDetailedValueBar();
		return model.hasDetailedValueBar();
	}
	
	
	public TaskManager getTaskManager() {
		return taskManager;
	}
	
	/**
	 * Legend positions are saved first because createLineGraphChart removes every legend item.
	 */
	private void updateGraphs() {
		updateLegendPositions();
		leftAxisWidth = 0;
		rightAxisWidth = 0;
		for (int i=0; i<model.getNrOfAreas(); i++) {
			TimeSeriesRenderer renderer = model.getGraphProvider(i, xOffset);
			if (renderer.getGraphsForY().length > 0) {
				// A temporary GC measures the widest caption strings and is disposed straight
				// away.
				GC gc = new GC(graphWidgets[i].getFont().getDevice());
				int yAxisWidth = gc.stringExtent(renderer.getMaxYAxisCaption()).x;
				int y2AxisWidth = gc.stringExtent(renderer.getMaxY2AxisCaption()).x;
				gc.dispose();
				leftAxisWidth = Math.max(leftAxisWidth, yAxisWidth);
				rightAxisWidth = Math.max(rightAxisWidth, y2AxisWidth);

				if (!initialized) {
					initialGraphs.incrementAndGet();
				}
			}
		}
		initialized = true;
		for (int i=0; i<model.getNrOfAreas(); i++) {	
			createLineGraphChart(graphWidgets[i], i);
		}
		restoreLegendPositions();
		if (mainWidget.isDisposed())
			return;
		updateSelection();
		layout(true, true);
		// The value bar is placed again only after the queued layout has run, and only if one was
		// open.
		Display.getCurrent().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				if (hasValueBar) {
					for (LineGraphChart chart : getVisibleCharts()) {
						chart.setValueBarPosition(getValueBarPosition());
					}
				}
			}
		});
	}
	
	/**
	 * Model timestamps are shifted by xOffset into chart coordinates.
	 */
	private void updateSelection() {
		boolean hasSelection = model.hasSelection();
		long start = model.getSelectedStartTimeStamp();
		long end = model.getSelectedEndTimeStamp();
		if (hasSelection) {
			for (LineGraphChart chart : getVisibleCharts()) {
				chart.selectHorizontal(start + xOffset, end + xOffset);
			}
		} else {
			for (LineGraphChart chart : getVisibleCharts()) {
				chart.resetSelction(true);
			}			
		}
	}
	
	/**
	 * XAxisListener stores startX and endX before calling model.setVisibleRange. When the model
	 * echoes the change back, this comparison finds them equal and does nothing.
	 */
	private void updateVisibleRange() {
		long start = model.getVisibleRangeStart();
		long end = model.getVisibleRangeEnd();
		if (start != startX || end != endX) {
			startX = start;
			endX = end;
			for (LineGraphChart chart : getVisibleCharts()) {
				chart.adjustXAxis(start + xOffset, end + xOffset, false);
			}
		}
	}

	@Override
	public void selectionChanged(TimeSeriesModel dummy, boolean hasSelection, long startTimeStamp, long endTimeStamp) {
		updateSelection();
	}

	@Override
	public void visibleRangeChanged(TimeSeriesModel dummy, long startTimeStamp, long endTimeStamp) {
		updateVisibleRange();
	}

	@Override
	public void areasChanged(TimeSeriesModel dummy) {
		updateGraphs();
	}
	
	private LineGraphChart getFirstChart() {
		for (LineGraphChart chart: charts) {
			if (chart != null)
				return chart;
		}
		return null;
	}
	
	private LineGraphChart[] getVisibleCharts() {
		ArrayList<LineGraphChart> result = new ArrayList<LineGraphChart>();
		for (LineGraphChart chart: charts) {
			if (chart != null)
				result.add(chart);
		}
		return result.toArray(new LineGraphChart[result.size()]);
	}

	/**
	 * Zooming in is refused if any chart's span is already below 2000, because its half span would
	 * be below 1000.
	 */
	private boolean canZoomIn() {
		for (LineGraphChart chart : getVisibleCharts()) {
			if (chart != null) {
				double delta = (chart.getMaxXAxisValue() - chart.getMinXAxisValue()) / 2;
				if (delta < 1000) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Removes a quarter of the span from each side. For example, a span of 8000 becomes the middle
	 * 4000.
	 */
	public void zoomIn() {
		if (canZoomIn()) {
			LineGraphChart chart = getFirstChart();
			double delta = (chart.getMaxXAxisValue() - chart.getMinXAxisValue()) / 4;
			chart.adjustXAxis(chart.getMinXAxisValue() + delta, chart.getMaxXAxisValue() - delta, true);		
			chart.refresh();
		}
		updateActionState();
	}
	
	public void undo() {
		LineGraphChart chart = getFirstChart();
		chart.unDo();
		chart.refresh();
		updateActionState();
	}
	
	/**
	 * Zooming out is allowed while any chart shows less than the model's full x span.
	 */
	private boolean canZoomOut() {
		double span = model.getMaxX() - model.getMinX();
		for (LineGraphChart chart : getVisibleCharts()) {
			if (chart != null) {
				if ((chart.getMaxXAxisValue() - chart.getMinXAxisValue()) < span) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Adds half the span to each side, doubling it. For example, 0..4000 becomes -2000..6000.
	 */
	public void zoomOut() {
		if (canZoomOut()) {
			LineGraphChart chart = getFirstChart();
			double delta = (chart.getMaxXAxisValue() - chart.getMinXAxisValue()) / 2;
			chart.adjustXAxis(chart.getMinXAxisValue() - delta, chart.getMaxXAxisValue() + delta, true);		
			chart.refresh();
		}
		updateActionState();
	}
	
	public void zoomReset() {
		LineGraphChart chart = getFirstChart();
		chart.adjustXAxis(model.getMinX(), model.getMaxX(), true);		
		chart.refresh();
		updateActionState();
	}
	
	/**
	 * Each action is optional until registerZoomActions supplies it. The undo check needs at least
	 * one built chart.
	 */
	private void updateActionState() {
		if (zoomInAction != null) {
			zoomInAction.setEnabled(canZoomIn());
		}
		if (zoomOutAction != null) {
			zoomOutAction.setEnabled(canZoomOut());
		}
		if (undoAction != null) {
			undoAction.setEnabled(getFirstChart().canUndo());
		}
	}

	public void registerZoomActions(Action newZoomInAction, Action newZoomOutAction, Action newUndoAction) {
		this.zoomInAction = newZoomInAction;
		this.zoomOutAction = newZoomOutAction;
		this.undoAction = newUndoAction;
	}

	/**
	 * A click on a selection zooms into it, unless any chart's span is already below 2000.
	 */
	private class ZoomSelectionAdapter extends LineGraphSelectionAdapter {
		@Override
		public void selectionClickedOn() {
			boolean canZoom = true;
			for (LineGraphChart chart : getVisibleCharts()) {
				if (chart.getMaxXAxisValue() - chart.getMinXAxisValue() < 2000) {
					canZoom = false;
					break;
				}
			}
			if (canZoom) {
				getFirstChart().zoomSelection();
				getFirstChart().refresh();
			}
			updateActionState();
		}
	}
	
	/**
	 * Converts chart x back to model time by subtracting xOffset, both while the selection is
	 * being dragged and when it is finished.
	 */
	private class SelectionListener implements LineGraphSelectionListener {

		@Override
		public void graphSelected(LineGraphDataSet graph) {
		}

		@Override
		public void valueSelected(LineGraphDataSet graph, List<Value2D> values) {			
		}

		@Override
		public void selectionReset() {
			model.clearSelection();			
		}
		
		@Override
		public void selectionClickedOn() {
		}

		@Override
		public void horizontalRangeSelectionChanged(double min, double max, List<InvalidSelectionRange> ranges) {
			model.setSelection(-xOffset + (long)min, -xOffset + (long)max);	
		}

		@Override
		public void horizontalRangeSelected(double min, double max, List<InvalidSelectionRange> ranges) {		
			model.setSelection(-xOffset + (long)min, -xOffset + (long)max);		
		}

		@Override
		public void rectangleRangeSelectionChanged(double minX, double maxX, double minY, double maxY) {			
		}

		@Override
		public void rectangleRangeSelected(double minX, double maxX, double minY, double maxY) {			
		}
	}
	
	/**
	 * When a chart's x axis changes, the other charts follow it. A chart whose width differs by
	 * less than 0.5 is only panned to the new start. Otherwise it gets the full range and is
	 * redrawn.
	 */
	private class XAxisListener implements XYGraphAxisModelListener {

		private LineGraphChart observedChart;
		
		public XAxisListener(LineGraphChart chart) {
			this.observedChart = chart;
		}
		
		@Override
		public void adjustedXAxis(XYGraphAxesModel source) {
			double newRange = source.getXRange();
			for (LineGraphChart chart : getVisibleCharts()) {
				if (chart != observedChart) {
					if (Math.abs(newRange - chart.getAxesModel().getXRange()) < .5) {
						chart.moveXOnly(source.getMinX(), false, true);
					} else {
						chart.adjustXAxis(source.getMinX(), source.getMaxX(), false, true);
						chart.refresh();
					}
				}
			}
			// The range is stored before the model is told, which is what lets updateVisibleRange
			// ignore the echoed callback.
			startX = (long)source.getMinX();
			endX = (long)source.getMaxX();
			model.setVisibleRange(startX, endX);
		}

		@Override
		public void adjustedYAxis(XYGraphAxesModel source) {
		}

		@Override
		public void adjustedBothAxis(XYGraphAxesModel source) {
			adjustedXAxis(source);
		}

		@Override
		public void undoStackChanged(XYGraphAxesModel source) {
		}
	}
	
	private class ValueBarListener implements LineGraphValueBarListener {
		private final LineGraphChart sourceChart;

		public ValueBarListener(LineGraphChart sourceChart) {
			this.sourceChart = sourceChart;
		}

		/**
		 * Only set positions are recorded. The position is stored for later rebuilds and copied to
		 * every other chart.
		 */
		@Override
		public void positionChanged(double xPos, boolean positionSet) {
			if (!positionSet) {
				return;
			}

			valueBarPosition = (long) xPos;
			hasValueBar = true;
			for (LineGraphChart chart : getVisibleCharts()) {
				if (chart != sourceChart) {
					chart.setValueBarPosition(xPos);
				}
			}
		}

		@Override
		public void valueBarClosed() {
			for (LineGraphChart chart : getVisibleCharts()) {
				if (chart != sourceChart) {
					chart.closeValueBar();
					hasValueBar = false;
				}
			}
		}
	}

	public boolean hasValueBar() {
		return hasValueBar;
	}

	/**
	 * Computed lazily and then kept. For example, minX 0 and maxX 1000 give 500.
	 */
	public long getValueBarPosition() {
		if (valueBarPosition == Long.MIN_VALUE) {
			valueBarPosition = model.getMinX() + (model.getMaxX() - model.getMinX()) / 2;
		}
		return valueBarPosition;
	}

	public void refresh() {
		for (LineGraphChart chart : charts) {
			if (chart != null) {
				chart.refresh();
			}
		}
	}
}
