/*
 * Builds and drives the heart beat display of a profiling session, which is either a line graph
 * with optional CPU and JIT status bar charts inside a scrolled graph container or, when the
 * display preference asks for table graphs, a table. The constructor only stores the parent and
 * creates cursors and a font. createContents must run before anything touches the graph. The
 * snapshot actions are created in createActionBar, so code that reads them needs that call first.
 * Selections from the graph or table set selMin and selMax, which are mapped to performance cycle
 * indices to enable snapshot actions that schedule background jobs. The three view types swap data
 * sets, axes and status bars on the same graph, and determineActionState keeps the toolbar
 * enablement in step after each zoom, undo or view switch.
 */
package com.sap.jvm.profiling.ui.workbench.views.configuration;

import static com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingHeartBeatEditorSection.GRAPH_CPU;
import static com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingHeartBeatEditorSection.GRAPH_JIT;

import com.sap.jvm.profiling.alert.event.AlertEventBase;
import com.sap.jvm.profiling.controller.model.HeartBeatInfo;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.graph.ProfilingColors;
import com.sap.jvm.profiling.presentation.typed.alerts.AlertsTypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ProgressReporterListener;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.LineGraphAnnotationSelectionListener;
import com.sap.jvm.profiling.ui.graph.LineGraphAnnotationTooltipProvider;
import com.sap.jvm.profiling.ui.graph.LineGraphAnnotationsImageFactory;
import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionAdapter;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionListener;
import com.sap.jvm.profiling.ui.graph.LineGraphValueBarListener;
import com.sap.jvm.profiling.ui.graph.SingleBarValueChart;
import com.sap.jvm.profiling.ui.graph.axes.InvalidSelectionRange;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxisModelListener;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotation;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotationSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphVirtualDataSet;
import com.sap.jvm.profiling.ui.graph.layouting.GraphContainerChartLayoutListener;
import com.sap.jvm.profiling.ui.graph.renderer.Image;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.graph.swt.controls.GraphContainerControl;
import com.sap.jvm.profiling.ui.graph.swt.renderer.Util;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingAlertsHandler;
import com.sap.jvm.profiling.ui.workbench.preferences.DisplayPreferencesPage;
import com.sap.jvm.profiling.ui.workbench.views.LoadSchedulingRule;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingHeartBeatEditorSection.BytesAxesRasterAdapter;
import com.sap.jvm.profiling.ui.workbench.dialogs.ProfilingHeartBeatEditorSection.BytesAxisCaptionProvider;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingHeartBeatEditorSection.CPUGraphYAxisCaptionProvider;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingHeartBeatEditorSection.GCSelectionTooltipProvider;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingHeartBeatEditorSection.GraphAxesRasterAdapter;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingHeartBeatEditorSection.GraphSelectionRaster;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingHeartBeatEditorSection.HeartBeatGraph2BarLayoutController;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingHeartBeatEditorSection.HeartBeatGraphMoveAdapter;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingHeartBeatEditorSection.TimeAxisCaptionProvider;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingHeartBeatEditorSection.ValueBarToolTipProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * 
 *         This class provides the user interface functionality for the profiling
 *         heart beat graphs.
 * 
 */
public class ProfilingHeartBeatInfo implements ISelectionProvider, LineGraphAnnotationSelectionListener {

	/**
	 * Defines the width of the graph container.
	 */
	private static final int CONTAINER_WIDTH = 30;

	/**
	 * Defines the width of the status bars container.
	 */
	private static final int STATEBAR_WIDTH = 1;

	/**
	 * INIT is the starting value so that the first switchToDefaultView call, made while the graph
	 * is built, is not skipped by its early return for an unchanged view.
	 */
	private enum ViewType {
		DEFAULT_VIEW, JIT_VIEW, IO_VIEW, INIT
	}

	/**
	 * The view type of the graphs.
	 */
	private ViewType viewType = ViewType.INIT;

	/**
	 * The status of the profiling connection.
	 */
	private boolean isOnlineConnected;

	/**
	 * Flag, whether an extended view should be displayed.
	 */
	private boolean extendedHeartBeatView;

	/**
	 * The graph container control.
	 */
	private GraphContainerControl graphControl;

	/**
	 * The graph container chart, which holds all drawable charts.
	 */
	private GraphChartContainer chartContainer;

	/**
	 * The main heart beat graph.
	 */
	private LineGraphChart graph;

	/**
	 * The chart showing the status bar for the JIT peaks.
	 */
	private SingleBarValueChart jitChart;

	/**
	 * The chart showing the status bar for the CPU peaks.
	 */
	private SingleBarValueChart cpuChart;

	/**
	 * The layout controller for the main chart and the JIT chart.
	 */
	private HeartBeatGraph2BarLayoutController jitLayoutListener;

	/**
	 * The layout controller for the main chart and the CPU chart.
	 */
	private HeartBeatGraph2BarLayoutController cpuLayoutListener;

	/**
	 * The class which controls the activities the event beans in the status bars
	 */
	private ProfilingHeartBeatStateBarsController barsController;

	/**
	 * Action zoom in
	 */
	private Action zoomIn;

	/**
	 * Action zoom out
	 */
	private Action zoomOut;

	/**
	 * The zoom to the default values
	 */
	private Action zoomReset;

	/**
	 * Action undo
	 */
	private Action undo;

	/**
	 * Action create snapshot
	 */
	private Action createSp;

	/**
	 * Action create a GC snapshot
	 */
	private Action createGcSnp;

	/**
	 * Alerts on/ off action.
	 */
	private Action alerts;

	/**
	 * Switches the view to the default (CPU/ Memory utilization) view.
	 */
	private Action defView;

	/**
	 * Switches the view to the JIT load view.
	 */
	private Action jitView;

	/**
	 * Switches the view to the file and network I/O cycles view.
	 */
	private Action ioView;

	/**
	 * The action which switches the x-axis of the graphs from absolute to relative time and back.
	 */
	private Action xAxisAction;

	/**
	 * Input from the profiling workbench.
	 */
	private HeartBeatInfo hbInfo;

	/**
	 * The profiling configuration.
	 */
	private Configuration config;

	/**
	 * The wait cursor.
	 */
	private Cursor waitCursor;

	/**
	 * The link cursor.
	 */
	private Cursor linkCursor;

	/**
	 * The link font.
	 */
	private Font linkFont;

	/**
	 * Input from the profiling workbench.
	 */
	private Composite parent;

	/**
	 * The selected minimum
	 */
	private double selMin;

	/**
	 * The selected maximum
	 */
	private double selMax;

	/**
	 * Configuration section name.
	 */
	private String sectionName;

	/**
	 * Alerts model, used to restore the heart beat graph state for alerts selection.
	 */
	private AlertsTypedModel alersTypeMode;

	/**
	 * Graph table for ACC views
	 */
	private ProfilingHeartBeatACCTable graphTable;

	/**
	 * The minimum border of the view in case of the sub heart beat view
	 */
	private long viewMinBorder;

	/**
	 * The maximum border of the view in case of the sub heart beat view
	 */
	private long viewMaxBorder;

	/**
	 * Defines whether the shown graph is a sub heart beat graph to which corresponds to the links of kind "Go to FB in
	 * heart beat view" or it shows the whole heart beat.
	 */
	private boolean isSubHeartBeatView;

	/**
	 * An action which is used to decide if the times in the graphs shall be shown in absolute ('hh:mm:ss') or in relative ('sec:ms') format.
	 */
	private ActionContributionItem xAxisActionItem;

	/**
	 * Defines whether the time values of the x-axis shall be displayed relative to the start time or in 'hh:mm:ss' format.
	 */
	private boolean showAbsoluteTime;

	/**
	 * The graph time axis caption provider. This fiels is needed to switch between the relative and absolute x-axis (time value) representation.
	 */
	private TimeAxisCaptionProvider timeAxisCaption;
	
	/**
	 * The adapter, which is responsible for the creation of the rasters in the heart beat view. This field is needed
	 * to switch the representation of the time axis between relative and absolute values.
	 */
	private GraphAxesRasterAdapter timeAxisRaster;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            Parent to create within
	 * @param toolkit
	 *            Toolkit used for creation
	 * @param sectionName
	 *            Configuration section name
	 */
	public ProfilingHeartBeatInfo(Composite parent, FormToolkit toolkit, String sectionName) {
		// The parent is kept because createContents lays out into it later, and the x-axis menu
		// falls back to the parent's parent when the toolbar manager has no control of its own.
		this.parent = parent;
		this.sectionName = sectionName;
		// The two cursors and the link font are created here for the lifetime of this object and
		// released only in dispose.
		waitCursor = new Cursor(parent.getDisplay(), SWT.CURSOR_WAIT);
		linkCursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
		// The link font is derived from the first FontData of the parent's font, two points larger
		// and bold; a 9 point parent font gives an 11 point bold link font.
		FontData fData = parent.getFont().getFontData()[0];
		linkFont = new Font(parent.getDisplay(), fData.getName(), fData.getHeight() + 2, SWT.BOLD);
	}

	/**
	 * List of listeners
	 */
	private List<ISelectionChangedListener> selectionListeners = new ArrayList<ISelectionChangedListener>();

	/**
	 * 
	 * SelectionProvider implementation
	 * 
	 */

	/**
	 * {@inheritDoc}
	 */
	public void annotationSelected(final java.util.List<LineGraphAnnotation> annotations) {
		// Single and multiple annotation selections take the same path, so listeners cannot tell
		// which graph callback raised the event.
		annotationsSelected(annotations);
	}

	/**
	 * {@inheritDoc}
	 */
	public void annotationsSelected(final java.util.List<LineGraphAnnotation> annotations) {
		// A null list becomes an empty StructuredSelection, so listeners always receive a non-null
		// selection; the reset handler in createGraph passes null to clear what listeners show.
		SelectionChangedEvent event = new SelectionChangedEvent(this,
				annotations != null ? new StructuredSelection(annotations) : new StructuredSelection());
		// Listeners are called synchronously on the calling thread, in the order they were
		// registered.
		for (ISelectionChangedListener l : selectionListeners) {
			l.selectionChanged(event);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		// indexOf compares with equals, so registering the same listener twice keeps a single
		// entry and it is notified once per event.
		if (selectionListeners.indexOf(listener) == -1) // then listerner not found
		{
			selectionListeners.add(listener);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		// Removing a listener that was never added leaves the list unchanged.
		selectionListeners.remove(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	public ISelection getSelection() {
		// No current selection is kept here; listeners learn about selections only through the
		// events raised in annotationsSelected.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setSelection(ISelection selection) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void selectAnnotation(LineGraphAnnotation annotation) {
		// The visible window and the data bounds come from the first data set on the graph, so the
		// view's data set order decides which series limits the annotation navigation.
		double displayMin = graph.getMinXAxisValue();
		double displayMax = graph.getMaxXAxisValue();
		double dataMin = graph.getAllGraphs().get(0).getMinX();
		double dataMax = graph.getAllGraphs().get(0).getMaxX();
		// The data bounds are widened by 5% on each side; with data from 0 to 10000 the usable
		// window becomes -500 to 10500.
		double padding = (dataMax - dataMin) / 20; // 5%
		dataMin -= padding; // set border at unused boundary. User not allowed
		dataMax += padding; // to move annotations out of heart beat range. Keep them visible!
		double annoMin = annotation.getValue();
		double annoMax = annotation.getEndValue();
		double range = displayMax - displayMin;

		// A range annotation is shown as a horizontal selection; the window moves only if the
		// start lies in the first 10% of the view or the end in the last 30%.
		if (annotation.isRange()) {
			graph.closeValueBar();
			graph.selectHorizontal(annoMin, annoMax);
			if (annoMin < displayMin + (range * 0.1) || annoMax > displayMax - (range * 0.3)) {
				// The new window places the annotation 10% of the old range after its left edge
				// and leaves 30% of the old range after its end. With a view of 0 to 10000 and an
				// annotation of 500 to 1500 this gives -500 to 4500.
				displayMin = annoMin - (range * 0.1);
				displayMax = annoMax + (range * 0.3);
				// If the new window is narrower than the old range, it is kept but shifted back
				// inside the widened data bounds while keeping the old width when it crosses one
				// of them.
				if (displayMax - displayMin < range) {
					if (displayMin < dataMin) {
						displayMin = dataMin;
						displayMax = dataMin + range;
					} else if (displayMax > dataMax) {
						displayMin = dataMax - range;
						displayMax = dataMax;
					}
				} else {
					// An annotation too wide for the old range gets a new range that fits it into
					// 60% of the window. An annotation of 0 to 9000 gives range 15000 and window
					// -1500 to 13500, clamped below to -500 and 10500.
					range = (annoMax - annoMin) / 0.6; // now anno on 3/5 of graph
					displayMin = annoMin - (range * 0.1);
					displayMax = annoMax + (range * 0.3);
				}
				graph.adjustXAxis(Math.max(dataMin, displayMin), Math.min(displayMax, dataMax), true);
			}

		} else {
			// A point annotation clears any range selection and is marked by the value bar
			// instead.
			graph.resetSelction(true);
			// When the point lies in the first 10% or last 30% of the view, a window of the same
			// width is centred on it. With view 0 to 10000 and a point at 9500 this gives 4500 to
			// 14500, shifted to 500 to 10500 against a data end of 10500.
			if (annoMin < displayMin + (range * 0.1) || annoMin > displayMax - (range * 0.3)) {
				annoMin -= range * 0.5;
				annoMax = annoMin + range;
				if (annoMin < dataMin) {
					annoMax += dataMin - annoMin;
					annoMin = dataMin;
				} else if (annoMax > dataMax) {
					annoMin -= annoMax - dataMax;
					annoMax = dataMax;
				}
				graph.adjustXAxis(annoMin, annoMax, true);
			}
			graph.setValueBarPosition(annotation.getValue());
		}

		// The refresh comes after every axis change, and determineActionState follows because the
		// new window changes whether zoom and undo are possible.
		graph.refresh();
		determineActionState();

	}

	public HeartBeatInfo getHeartBeatInfo() {
		return hbInfo;
	}
	
	/**
	 * In table mode the graph is never created, so programmatic selections are ignored there. The
	 * bounds are milliseconds relative to the heart beat start, as everywhere in this class.
	 */
	public void setSelection(long min, long max) {

		if (DisplayPreferencesPage.useTableGraphs())
			return;

		graph.selectHorizontal(min, max);
		// The stored bounds and snapshot actions are updated directly for this programmatic
		// selection.
		determineSnapshotSelection(min, max);
	}

	public void selectAll() {
		// The selection reaches one millisecond beyond each end of the recording; a recording from
		// 1000 to 61000 gives a selection from -1 to 60001.
		setSelection(-1, hbInfo.getEndTimeMillis() - hbInfo.getStartTimeMillis() + 1);
	}

	/**
	 * Stores the selection and enables the snapshot actions only when a trace was alive in it and
	 * it spans at least two performance cycle samples.
	 */
	private void determineSnapshotSelection(double min, double max) {
		selMin = min;
		selMax = max;
		boolean isIn = false;
		// Trace life ranges hold absolute timestamps, so the relative bounds are shifted by the
		// start time. Ranges that end at or before the selection start, or begin at or after its
		// end, do not count.
		for (HeartBeatInfo.TraceLifeRange range : hbInfo.getTraceLifeCycle(ProfilingTraceType.ALL_TRACES)) {
			if (range.getEndTS() <= selMin + hbInfo.getStartTimeMillis()
					|| range.getStartTS() >= selMax + hbInfo.getStartTimeMillis())
				continue;
			else {
				isIn = true;
				break;
			}
		}
		if (isIn) {
			long start = 0;
			long count = 0;
			// Indexes are computed only when the selection is not wholly before the start and does
			// not begin after the end. Otherwise count stays 0 and the actions are disabled.
			if (!(((selMax + hbInfo.getStartTimeMillis()) < hbInfo.getStartTimeMillis()) || ((selMin + hbInfo
					.getStartTimeMillis()) > hbInfo.getEndTimeMillis()))) {
				// start is the sample after the one holding selMin, and count runs up to the
				// sample holding selMax; indexes 10 and 14 give start 11 and count 4.
				start = config.performanceCycle.getIndexOfXValue(selMin) + 1;
				count = config.performanceCycle.getIndexOfXValue(selMax) - start + 1;
			}
			// Fewer than two samples are too short for a snapshot, so both snapshot actions are
			// disabled with a tooltip saying so.
			if (count < 2) {
				createSp.setEnabled(false);
				createSp.setToolTipText(I18n._ts(TextType.XTOL,
						"The selected interval is too short for the snapshot creation!"));
				createGcSnp.setEnabled(false);
				createGcSnp.setToolTipText(I18n._ts(TextType.XTOL,
						"The selected interval is too short for the snapshot creation!"));
			} else {
				createSp.setEnabled(true);
				createSp.setToolTipText(I18n._ts(TextType.XTOL, "Create snapshot(s)..."));
				createGcSnp.setEnabled(true);
				createGcSnp.setToolTipText(I18n._ts(TextType.XTOL, "Create a GC snapshot..."));
			}
		} else {
			createSp.setEnabled(false);
			createSp.setToolTipText(I18n._ts(TextType.XTOL,
					"There is no profiling data selected for the snapshot creation!"));
		}
	}

	/**
	 * Uses the same table mode guard as setSelection, because no graph exists to reset there.
	 */
	public void resetSelection() {
		if (DisplayPreferencesPage.useTableGraphs())
			return;

		graph.resetSelction(false);
	}

	/**
	 * This and the following registration methods drop the listener in table mode, so callers
	 * receive no graph events there.
	 */
	public void addLineGraphSelectionListener(LineGraphSelectionListener listener) {
		if (DisplayPreferencesPage.useTableGraphs())
			return;

		graph.addLineGraphSelectionListener(listener);
	}

	public void addLineGraphValueBarListener(LineGraphValueBarListener listener) {
		if (DisplayPreferencesPage.useTableGraphs())
			return;

		graph.addValueBarListener(listener);
	}

	public void addLineGraphAxisListener(XYGraphAxisModelListener listener) {
		if (DisplayPreferencesPage.useTableGraphs())
			return;

		graph.addAxisListener(listener);
	}

	public final void addLayoutListener(GraphContainerChartLayoutListener listener) {
		if (DisplayPreferencesPage.useTableGraphs())
			return;

		graph.addLayoutListener(listener);
	}

	public final void removeLayoutListener(GraphContainerChartLayoutListener listener) {
		if (DisplayPreferencesPage.useTableGraphs())
			return;

		graph.removeLayoutListener(listener);
	}

	/**
	 * Returns the line graph.
	 * 
	 * @return the main graph
	 */
	protected LineGraphChart getGraph() {
		// Returns null in table mode, where no line graph is created.
		return graph;
	}

	/**
	 * Updates all data sets.
	 */
	public void updateDataSets() {
		// Action state is updated first. Table mode then rebuilds the table, while graph mode only
		// rescales the y-axis, which updateIOYAxis does only in the I/O view.
		determineActionState();
		if (DisplayPreferencesPage.useTableGraphs()) {
			graphTable.updateDataTable();
		} else {
			updateIOYAxis();
		}
	}

	/**
	 * graphControl exists only in graph mode, while the cursors and font come from the constructor
	 * and are released in both modes.
	 */
	public void dispose() {
		if (graphControl != null)
			graphControl.dispose();
		waitCursor.dispose();
		linkCursor.dispose();
		linkFont.dispose();
	}

	/**
	 * The borders take effect for data set views built after this call: view switches, the graph
	 * initializer, the alerts toggle and the table data all read them.
	 */
	public void setRestictedView(long min, long max) {
		this.viewMinBorder = min;
		this.viewMaxBorder = max;
		this.isSubHeartBeatView = true;
	}

	/**
	 * The model is only stored; the graph initializer later asks it to restore the graph state and
	 * uses the default axes when it has none to restore.
	 */
	public void initGraphFromAlertsModel(final AlertsTypedModel model) {
		alersTypeMode = model;
	}

	/**
	 * Stores the session data and builds the graph or table; it must precede every call that uses
	 * the graph.
	 */
	public void createContents(HeartBeatInfo info, Configuration cfg, String accHint, boolean isOnline,
			boolean forAlerts) {

		hbInfo = info;
		config = cfg;
		// The extended view is chosen when the number of compile threads is 0 or more. It adds the
		// view switch actions to the toolbar and the CPU status bar to the default view.
		extendedHeartBeatView = config.getProfilingSession().getSystemInfo().getNrOfCompileThreads() > -1;

		// A FillLayout lets the scrolled composite created in createGraph take the whole parent
		// area.
		parent.setLayout(new FillLayout());
		createGraph(parent, info, accHint, isOnline, forAlerts);
	}

	/**
	 * Determines state of all enabled and disables actions for the current state.
	 */
	private void determineActionState() {
		// Table mode has none of these actions, so nothing is updated there.
		if (DisplayPreferencesPage.useTableGraphs())
			return;

		// undo is null until createActionBar has run, and the zoom actions are created together
		// with it, so one check covers all three.
		if (undo != null) {
			undo.setEnabled(graph.canUndo());
			if (graph.getAllGraphs().size() > 0) {
				LineGraphDataSet data = graph.getAllGraphs().get(0);
				if (!data.isEmpty()) {
					// Zoom out stays enabled while the visible range is smaller than the span of
					// the first data set.
					zoomOut.setEnabled(graph.getAxesModel().getXRange() < data.getMaxX() - data.getMinX());
					// Zoom in matches the guard in its own action: a 3000 ms window has half 1500,
					// above 1000, and is enabled, while an 1800 ms window is not.
					zoomIn.setEnabled((graph.getMaxXAxisValue() - graph.getMinXAxisValue()) / 2 > 1000);
				}
			}
		}
		// The alerts toggle is usable only when the configuration holds at least one alert
		// annotation.
		if (alerts != null) {
			alerts.setEnabled(!config.getAlertsAnnotationSet().isEmpty());
		}
		// The three view actions are created together, so defView being non-null covers ioView and
		// jitView. Each one is disabled while its view is current.
		if (defView != null) {
			defView.setEnabled(viewType != ViewType.DEFAULT_VIEW);
			ioView.setEnabled(viewType != ViewType.IO_VIEW);
			jitView.setEnabled(viewType != ViewType.JIT_VIEW);
		}
	}

	/**
	 * Clicking on the selection clears the snapshot selection and disables both snapshot actions,
	 * because zooming uses up the selection.
	 */
	public void selectionClickedOn() {
		createSp.setEnabled(false);
		createSp.setToolTipText(I18n._ts(TextType.XTOL, "There is nothing selected for the snapshot creation!"));

		createGcSnp.setEnabled(false);
		createGcSnp.setToolTipText(I18n._ts(TextType.XTOL, "There is nothing selected for the snapshot creation!"));

		selMax = selMin = 0;
		// The graph zooms to the selection only while the window is wider than 2000 ms, which
		// bounds how far clicks can zoom in.
		if (graph.getMaxXAxisValue() - graph.getMinXAxisValue() > 2000) {
			graph.zoomSelection();
			determineActionState();
			graph.refresh();
		}
	}

	/**
	 * Adds a drop-down toolbar action whose menu switches the x-axis captions and raster between
	 * absolute and relative time.
	 */
	protected void addAxisSwitchMenu(final IToolBarManager toolBarMgr) {
		IMenuCreator xAxisMenuCreator = new IMenuCreator() {

			// Holds the last menu built; each getMenu call disposes it and builds a fresh one, so
			// the radio items reflect the current value of showAbsoluteTime.
			Menu axisMenu = null;

			public Menu getMenu(Menu parent) {
				// do not use this method instance, it should never be called
				// because the action corresponding to this menu creator
				// is not added to a menu
				return null;
			}

			public Menu getMenu(final Control parent) {
				if (axisMenu != null && !axisMenu.isDisposed())
					axisMenu.dispose();
				
				axisMenu = new Menu(parent);
					
				// 'Absolute time' menu item
				MenuItem mItem = new MenuItem(axisMenu, SWT.RADIO);
				mItem.setText(I18n._s("Absolute time"));
				mItem.setImage(ProfilingIconsPlugin.getImage("decorators/time_absolute.png"));
				mItem.setSelection(showAbsoluteTime);
				mItem.addSelectionListener(new SelectionAdapter() {
					/**
					 * @{inheritDoc}
					 */
					public void widgetSelected(SelectionEvent e) {
						// SWT radio items also report the item being deselected, so only the newly
						// selected item acts on the event.
						if (((MenuItem) e.getSource()).getSelection()) {
							showAbsoluteTime = true;
							
							timeAxisCaption.setShowAbsoluteTime(true);
							// The absolute raster needs the session start time to place its clock
							// time ticks.
							timeAxisRaster.showAbsoluteTime(hbInfo.getStartTimeMillis());
							// Setting the current x range again makes the graph recompute captions
							// and raster in the new format while keeping the visible window.
							graph.adjustXAxis(graph.getMinXAxisValue(), graph.getMaxXAxisValue(), false);
							graph.refresh();
							xAxisAction.setImageDescriptor(ProfilingIconsPlugin
									.getImageDescriptor("decorators/time_absolute.png"));
						}
					}
				});
				
				// 'Relative time' menu item
				mItem = new MenuItem(axisMenu, SWT.RADIO);
				mItem.setText(I18n._s("Relative time"));
				mItem.setImage(ProfilingIconsPlugin.getImage("decorators/time_relative.png"));
				mItem.setSelection(!showAbsoluteTime);
				mItem.addSelectionListener(new SelectionAdapter() {
					/**
					 * @{inheritDoc}
					 */
					public void widgetSelected(SelectionEvent e) {
						if (((MenuItem) e.getSource()).getSelection()) {
							showAbsoluteTime = false;
							
							// The caption provider is shared with the value bar tooltip, so
							// switching it changes both displays.
							timeAxisCaption.setShowAbsoluteTime(false);
							timeAxisRaster.showRelativeTime();
							graph.adjustXAxis(graph.getMinXAxisValue(), graph.getMaxXAxisValue(), false);
							graph.refresh();
							xAxisAction.setImageDescriptor(ProfilingIconsPlugin
									.getImageDescriptor("decorators/time_relative.png"));
						}
					}
				});
				
				return axisMenu;
			}

			// Releases the last menu built, if any, and forgets it so a later dispose does
			// nothing.
			public void dispose() {
				if (axisMenu != null) {
					axisMenu.dispose();
					axisMenu = null;
				}
			}
		};

		// create the action for the time axis switch menu. the menu will be displayed on button press
		xAxisAction = new Action(I18n._ts(TextType.XTOL, "X-Axis"), Action.AS_DROP_DOWN_MENU) {
			@Override
			public void run() {
				// create a popup menu over the toolbar whose left-corner is under this action
				int spacing = 0;
				IContributionItem[] items = toolBarMgr.getItems();
				for (int i = 0; i < items.length; i++) { // determine x position of this action
					if (items[i] == xAxisActionItem) {
						break; // we reached the current action
					}
					if (items[i] instanceof ActionContributionItem) {
						int style = ((ActionContributionItem) items[i]).getAction().getStyle();
						spacing += (style == Action.AS_DROP_DOWN_MENU) ? 38 : 23;
					} else if (items[i] instanceof Separator) {
						spacing += 8;
					}
				}
				
				Point menuPosition = new Point(spacing, 0);
				Control control = null;
				// display the menu under the tool item
				if (toolBarMgr instanceof ToolBarManager) { 
					ToolBarManager mgr =(ToolBarManager)toolBarMgr;
					control = mgr.getControl();
					menuPosition.y += control.getSize().y;
				} else { // otherwise add the menu on parent
					control = parent.getParent();
				}
				Menu menu = xAxisMenuCreator.getMenu(control);
				// Menu.setLocation takes display coordinates, so the control relative point is
				// converted first.
				menu.setLocation(control.toDisplay(menuPosition));
				menu.setVisible(true);
			}		
		};
		// The initial icon follows showAbsoluteTime, which starts false, so the relative time icon
		// is shown first.
		xAxisAction.setImageDescriptor(ProfilingIconsPlugin
				.getImageDescriptor((showAbsoluteTime) ? "decorators/time_absolute.png" : "decorators/time_relative.png"));
		xAxisAction.setMenuCreator(xAxisMenuCreator);

		// The contribution item is kept so run can find this action's own position among the
		// toolbar items by identity.
		xAxisActionItem = new ActionContributionItem(xAxisAction);
		toolBarMgr.add(xAxisActionItem);
	}

	/**
	 * The graph actions are added only in graph mode. The two snapshot actions are always created,
	 * so the perform methods work in both modes, but they appear on the toolbar only when
	 * addSnpAction is set.
	 */
	public void createActionBar(IToolBarManager toolbar, boolean addSnpAction) {

		if (!DisplayPreferencesPage.useTableGraphs()) {

			addAxisSwitchMenu(toolbar);
			toolbar.add(new Separator());

			// View switch actions exist only for the extended view; determineActionState relies on
			// them being created together.
			if (extendedHeartBeatView) {
				toolbar.add(defView = new Action(I18n._ts(TextType.XMIT, "CPU and Memory View"),
						ProfilingIconsPlugin.getImageDescriptor("views/graph.gif")) {
					@Override
					public void run() {
						switchToDefaultView();
					}
				});
				toolbar.add(jitView = new Action(I18n._ts(TextType.XMIT, "JIT Load View"),
						ProfilingIconsPlugin.getImageDescriptor("views/jit_view.gif")) {
					@Override
					public void run() {
						switchToJitView();
					}
				});
				toolbar.add(ioView = new Action(I18n._ts(TextType.XMIT, "File and Network I/O View"),
						ProfilingIconsPlugin.getImageDescriptor("views/io_view.gif")) {
					@Override
					public void run() {
						switchToIOView();
					}
				});
				toolbar.add(new Separator());
			}

			toolbar.add(alerts = new Action(I18n._ts(TextType.XMIT, "Alerts On"),
					ProfilingIconsPlugin.getImageDescriptor("vm_monitor/alerts_on.gif")) {

				// alertsSet doubles as the toggle state: null means no alert annotations are on
				// the graph.
				LineGraphAnnotationSet alertsSet = null;

				@Override
				public void run() {
					if (alertsSet == null) {

						// In a sub view only the alerts within the view borders are shown, taken
						// as a view of the full alert set.
						if (isSubHeartBeatView)
							alertsSet = config.getAlertsAnnotationSet().getSetView(viewMinBorder, viewMaxBorder);
						else
							alertsSet = config.getAlertsAnnotationSet();
						setText(I18n._ts(TextType.XMIT, "Alerts Off"));
						setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("vm_monitor/alerts_off.gif"));
						graph.addAnnotationSet(alertsSet);
					} else {
						setText(I18n._ts(TextType.XMIT, "Alerts On"));
						setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("vm_monitor/alerts_on.gif"));
						graph.removeAnnotationSet(alertsSet);
						alertsSet = null;
					}
					graph.refresh();
				}
			});
			toolbar.add(new Separator());

			zoomIn = new Action(I18n._ts(TextType.XMIT, "Zoom In"),
					ProfilingIconsPlugin.getImageDescriptor("navigation/zoom_in.gif")) {
				@Override
				public void run() {
					// Zoom in keeps the middle half of the window by trimming a quarter from each
					// side; 0 to 8000 becomes 2000 to 6000. Windows of 2000 ms or less stay
					// unchanged.
					double delta = (graph.getMaxXAxisValue() - graph.getMinXAxisValue()) / 2;
					if (delta > 1000) {
						delta /= 2;

						graph.adjustXAxis(graph.getMinXAxisValue() + delta, graph.getMaxXAxisValue() - delta, true);
						determineActionState();
						graph.refresh();
					}
				}
			};
			zoomIn.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/zoom_in_disabled.gif"));

			zoomOut = new Action(I18n._ts(TextType.XMIT, "Zoom Out"),
					ProfilingIconsPlugin.getImageDescriptor("navigation/zoom_out.gif")) {
				@Override
				public void run() {
					// Zoom out widens each side by half of the axes model's x range. If the result
					// exceeds the data span from 0 to the first graph's maximum, the whole span
					// plus 5% margins is shown instead.
					double min = 0;
					double max = graph.getAllGraphs().get(0).getMaxX();
					double delta = graph.getAxesModel().getXRange() / 2;
					double minX = graph.getMinXAxisValue() - delta;
					double maxX = graph.getMaxXAxisValue() + delta;
					// With a data maximum of 10000, a window of 2000 to 6000 becomes 0 to 8000,
					// while a window of 0 to 8000 would reach 16000 wide and falls back to -500 to
					// 10500.
					if (maxX - minX > max - min) {
						delta = (max - min) / 20;
						minX = -delta;
						maxX = max + delta;
					}
					graph.adjustXAxis(minX, maxX, true);
					determineActionState();
					graph.refresh();
				}
			};
			zoomOut.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/zoom_out_disabled.gif"));

			zoomReset = new Action(I18n._s("Reset Zoom"), Action.AS_PUSH_BUTTON) {
				@Override
				public void run() {
					// Reset shows the whole recording plus 5% on each side; a 60000 ms recording
					// gives -3000 to 63000.
					double space = (hbInfo.getEndTimeMillis() - hbInfo.getStartTimeMillis()) / 20;
					graph.adjustXAxis(-space, hbInfo.getEndTimeMillis() - hbInfo.getStartTimeMillis() + space, true);
					determineActionState();
					graph.refresh();
				}
			};
			zoomReset.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/zoom_fit.gif"));

			undo = new Action(I18n._ts(TextType.XMIT, "Undo"),
					ProfilingIconsPlugin.getImageDescriptor("navigation/undo.gif")) {
				@Override
				public void run() {
					graph.unDo();
					determineActionState();
					graph.refresh();
				}
			};
			undo.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/undo_disabled.gif"));
			// The listener reads createSp and createGcSnp when it is called; both are assigned
			// further down in this method.
			graph.addLineGraphSelectionListener(new LineGraphSelectionAdapter() {
				@Override
				public void horizontalRangeSelected(double min, double max, List<InvalidSelectionRange> ranges) {
					determineSnapshotSelection(min, max);
					determineActionState();
				}

				@Override
				public void selectionClickedOn() {
					ProfilingHeartBeatInfo.this.selectionClickedOn();
				}

				@Override
				public void selectionReset() {
					createSp.setEnabled(false);
					createSp.setToolTipText(I18n._ts(TextType.XTOL,
							"There is nothing selected for the snapshot creation!"));

					createGcSnp.setEnabled(false);
					createGcSnp.setToolTipText(I18n._ts(TextType.XTOL,
							"There is nothing selected for the snapshot creation!"));
					// Equal bounds mark an empty selection, which the snapshot actions check
					// before doing anything.
					selMin = selMax = 0;
					determineActionState();
				}
			});

			// All three actions start disabled until determineActionState evaluates the graph
			// state.
			zoomIn.setEnabled(false);
			zoomOut.setEnabled(false);
			undo.setEnabled(false);

			toolbar.add(zoomIn);
			toolbar.add(zoomOut);
			toolbar.add(zoomReset);
			toolbar.add(undo);
			toolbar.add(new Separator());
			// Running the toggle once adds the alert annotations and switches its label to "Alerts
			// Off", so alerts are visible from the start.
			alerts.run();
		}

		createSp = new Action(I18n._ts(TextType.XMIT, "Create Snapshots"),
				ProfilingIconsPlugin.getImageDescriptor("profiling/add_snapshot.gif")) {
			@Override
			public void run() {
				// Equal bounds mean nothing is selected, as set by a reset or a click on the
				// selection.
				if (selMin == selMax)
					return;

				long start = 0;
				long count = 0;
				if (!(((selMax + hbInfo.getStartTimeMillis()) < hbInfo.getStartTimeMillis()) || ((selMin + hbInfo
						.getStartTimeMillis()) > hbInfo.getEndTimeMillis()))) {
					// Uses the same index mapping as determineSnapshotSelection; start 11 and
					// count 4 request samples from 11 up to 15.
					start = config.performanceCycle.getIndexOfXValue(selMin) + 1;
					count = config.performanceCycle.getIndexOfXValue(selMax) - start + 1;
				}
				// At least two samples are needed; otherwise a warning dialog opens without a
				// parent shell.
				if (count > 1)
					createSnapshots(config, start, start + count, false);
				else
					MessageDialog
							.openWarning(
									null,
									I18n._ts(TextType.XGRP, "Invalid Selection!"),
									I18n._ts(TextType.YMSG,
											"The snapshot could not be created for the specified selection! Either the selection interval is to short or there is no profiling data for creating a snapshot."));
			}
		};

		createSp.setEnabled(false);

		if (addSnpAction)
			toolbar.add(createSp);

		createGcSnp = new Action(I18n._ts(TextType.XMIT, "Create a GC Snapshot"),
				ProfilingIconsPlugin.getImageDescriptor("profiling/gc_snapshot.gif")) {
			@Override
			public void run() {
				// Same checks and index mapping as the full snapshot action, but the job requests
				// only the GC trace.
				if (selMin == selMax)
					return;

				long start = 0;
				long count = 0;
				if (!(((selMax + hbInfo.getStartTimeMillis()) < hbInfo.getStartTimeMillis()) || ((selMin + hbInfo
						.getStartTimeMillis()) > hbInfo.getEndTimeMillis()))) {
					start = config.performanceCycle.getIndexOfXValue(selMin) + 1;
					count = config.performanceCycle.getIndexOfXValue(selMax) - start + 1;
				}
				if (count > 1)
					createSnapshots(config, start, start + count, true);
				else
					MessageDialog
							.openWarning(
									null,
									I18n._ts(TextType.XGRP, "Invalid Selection!"),
									I18n._ts(TextType.YMSG,
											"The snapshot could not be created for the specified selection! Either the selection interval is to short or there is no profiling data for creating a snapshot."));
			}
		};

		createGcSnp.setEnabled(false);

		if (addSnpAction)
			toolbar.add(createGcSnp);
	}

	/**
	 * Creates a snapshot of one trace type for the current selection. It returns true once the job
	 * is scheduled, not when the snapshot exists, and false when nothing or too little is
	 * selected.
	 */
	public boolean createSnapshot(final Configuration cfg, final ProfilingTraceType type) {
		if (selMin == selMax) {
			return false;
		}

		long start = 0;
		long count = 0;
		if (!(((selMax + hbInfo.getStartTimeMillis()) < hbInfo.getStartTimeMillis()) || ((selMin + hbInfo
				.getStartTimeMillis()) > hbInfo.getEndTimeMillis()))) {
			// The indexes come from this object's own configuration, while the job calls the model
			// controller of the cfg argument.
			start = config.performanceCycle.getIndexOfXValue(selMin) + 1;
			count = config.performanceCycle.getIndexOfXValue(selMax) - start + 1;
		}
		final long selStart = start;
		final long selEnd = start + count;

		if (count > 1) {
			Job job = new Job(I18n._s("Create Snapshots...")) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// Cancellation is checked only before the work starts; during the work the
					// SnapshotProgressListener forwards progress and cancellation between reporter
					// and monitor.
					if (!monitor.isCanceled()) {
						ProgressReporter reporter = new ProgressReporter();
						reporter.addListener(new SnapshotProgressListener(I18n._s("Create Snapshots..."), monitor));					
						cfg.getModelController().createSnapshots(new ProfilingTraceType[] { type }, selStart, selEnd,
								reporter);
						reporter.finish();
						return Status.OK_STATUS;
					}
					return Status.CANCEL_STATUS;
				}
			};
			// The job is scheduled with a LoadSchedulingRule built from the configuration, which
			// the Jobs framework uses to keep it from running alongside jobs with conflicting
			// rules.
			job.setPriority(Job.INTERACTIVE);
			job.setRule(new LoadSchedulingRule(config));
			job.schedule();
			return true;
		} else {
			MessageDialog
					.openWarning(
							null,
							I18n._ts(TextType.XGRP, "Invalid Selection!"),
							I18n._ts(TextType.YMSG,
									"The snapshot could not be created for the specified selection! Either the selection interval is to short or there is no profiling data for creating a snapshot."));
		}

		return false;
	}

	/**
	 * Create a snapshot
	 * 
	 * @param cfg
	 *            Configuration
	 * @param start
	 *            Start time
	 * @param end
	 *            End time
	 * @param gc
	 *            Create a garbage collector snapshot?
	 */
	private void createSnapshots(final Configuration cfg, final long start, final long end, final boolean gc) {

		// Shared by both snapshot actions: gc selects the GC trace only, otherwise all traces are
		// requested for samples from start up to end.
		Job job = new Job(I18n._s("Create Snapshots...")) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if (!monitor.isCanceled()) {

					ProgressReporter reporter = new ProgressReporter();
					reporter.addListener(new SnapshotProgressListener(I18n._s("Create Snapshots..."), monitor));
					if (gc) {
						cfg.getModelController().createSnapshots(new ProfilingTraceType[] { ProfilingTraceType.GC_TRACE },
								start,
								end, reporter);
					} else {
						cfg.getModelController().createSnapshots(new ProfilingTraceType[] { ProfilingTraceType.ALL_TRACES },
								start,
								end, reporter);
					}
					
					// finish is called once the controller call returns, whatever progress was
					// reported.
					reporter.finish();
					return Status.OK_STATUS;
				}
				return Status.CANCEL_STATUS;
			}
		};

		job.setPriority(Job.INTERACTIVE);
		job.setRule(new LoadSchedulingRule(config));
		job.schedule();
	}

	/**
	 * Stops updating the graph contents due to the connection close.
	 */
	protected void connectionClosed() {
		// After the connection closes no live updates arrive, so the status bars stop updating.
		isOnlineConnected = false;
		if (barsController != null)
			barsController.stop();
		// The status bars are removed and the graph gets the full container width. The I/O view
		// never holds bars, so it needs no change.
		if (extendedHeartBeatView && viewType != ViewType.IO_VIEW) {
			graph.removeLayoutListener(cpuLayoutListener);
			graph.removeLayoutListener(jitLayoutListener);
			chartContainer.removeAllCharts();
			chartContainer.addChart(graph, CONTAINER_WIDTH, STATEBAR_WIDTH);
		}
		// Rescales the I/O y-axis when that view is shown, since the maxima may have grown before
		// the close.
		updateIOYAxis();
		double space = (hbInfo.getEndTimeMillis() - hbInfo.getStartTimeMillis()) / 20;
		// The x-axis is fitted to the whole recording with 5% margins on each side.
		graph.adjustXAxis(-space, hbInfo.getEndTimeMillis() - hbInfo.getStartTimeMillis() + space, false);

		graph.setMoveAdapter(new HeartBeatGraphMoveAdapter(graph, config.memoryConsumption));
		determineActionState();
		chartContainer.refresh();

	}

	/**
	 * Create the graph and its descriptors from the corresponding data of the given heart beat info.
	 * 
	 * @param graphArea
	 *            Draw area
	 * @param info
	 *            Heart beat input data
	 * @param accHint
	 *            Message for the ACC view
	 * @param isOnline
	 *            Is connected to the VM in online mode?
	 * @param forAlerts
	 *            Graph is used for alerts.
	 */
	private void createGraph(Composite graphArea, final HeartBeatInfo info, String accHint, boolean isOnline,
			boolean forAlerts) {
		// The online flag decides whether the default and JIT views add status bars.
		isOnlineConnected = isOnline;
		// Only vertical scrolling is offered; the expand settings make the content fill the
		// scrolled area's width and height.
		final ScrolledComposite scrollPane = new ScrolledComposite(graphArea, SWT.V_SCROLL);

		if (DisplayPreferencesPage.useTableGraphs()) {

			graphTable = new ProfilingHeartBeatACCTable(scrollPane, sectionName);
			scrollPane.setContent(graphTable.getMainPanel());
			scrollPane.setExpandHorizontal(true);
			scrollPane.setExpandVertical(true);
			graphTable.getTable().addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The table reports its selection as a two element array of minimum and
					// maximum.
					double[] selection = graphTable.getSelection();
					determineSnapshotSelection(selection[0], selection[1]);
				}
			});
			graphTable.getTable().addControlListener(new ControlAdapter() {
				@Override
				public void controlResized(ControlEvent e) {
					// The first resize fills the table once it has a size, then the listener
					// removes itself so later resizes do not rebuild the data.
					updateDataSets();
					graphTable.getTable().removeControlListener(this);
				}
			});

			initAccTableData();
		} else {

			// One container holds the line graph and both bar charts. The bar charts are created
			// once and reused by every view switch, each paired with the graph by its own layout
			// controller.
			graphControl = new GraphContainerControl(scrollPane, SWT.NONE, CONTAINER_WIDTH);
			chartContainer = graphControl.getChartContainer();
			graph = new LineGraphChart(chartContainer, true, true);
			jitChart = new SingleBarValueChart(chartContainer);
			jitChart.enableShadows(false);
			jitChart.enableToolTips(false);
			jitLayoutListener = new HeartBeatGraph2BarLayoutController(graph, jitChart);
			cpuChart = new SingleBarValueChart(chartContainer);
			cpuChart.enableShadows(false);
			cpuChart.enableToolTips(false);
			cpuLayoutListener = new HeartBeatGraph2BarLayoutController(graph, cpuChart);
			chartContainer.setPositionAnchor(graph.getDefaultLegedPosition());
			chartContainer.enableLegend(true);

			scrollPane.setContent(graphControl);
			scrollPane.setExpandHorizontal(true);
			scrollPane.setExpandVertical(true);
			scrollPane.setMinHeight(150); // keep a minimum height so the graph control is not hidden

			// The caption provider is kept in a field and also given to the value bar tooltip
			// provider, so the time format switch affects both.
			timeAxisCaption = new TimeAxisCaptionProvider(info);
			graph.setXAxisCaptionProvider(timeAxisCaption);
			graph.addLineGraphSelectionToolTipProvider(new GCSelectionTooltipProvider(info));
			graph.setMoveAdapter(new HeartBeatGraphMoveAdapter(graph, config.memoryConsumption));
			graph.enableHorizontalMouseMove(false);
			graph.setValueBarToolTipProvider(new ValueBarToolTipProvider(info, timeAxisCaption));
			graph.enableValueSelection(true);
			graph.setHorizontalQuickViewSelection(true);
			graph.setAutoQuickViewEnabling(true);
			graph.enableHorizontalSelection(true);
			// Raster snapping for horizontal selections is left out when the graph is used for
			// alerts.
			if (!forAlerts) {
				graph.enableHorizontalRasterSelection(new GraphSelectionRaster(config));
			}
			timeAxisRaster = new GraphAxesRasterAdapter(graph.getRenderer());
			graph.setXRasterAdapter(timeAxisRaster);
			// Registers this object, so annotation clicks reach selectAnnotation and the
			// annotation selection methods above.
			graph.addAnnotationSelectionLister(this);
			// Range selections publish the annotations inside the range; a reset publishes an
			// empty selection.
			graph.addLineGraphSelectionListener(new LineGraphSelectionAdapter() {
				/**
				 * {@inheritDoc}
				 */
				public void horizontalRangeSelected(double min, double max, List<InvalidSelectionRange> ranges) {
					annotationsSelected(graph.getSelectedAnnotations());
				}

				/** {@inheritDoc} */
				public void selectionReset() {
					annotationsSelected(null);
				}
			});

			graph.setAnnotationsImageFactory(new LineGraphAnnotationsImageFactory() {
				public Image provideImage(LineGraphAnnotation a, Renderer r) {
					// Annotation images come from the alerts handler, keyed by their image URI
					// string so annotations with the same image share one key.
					return Util.getImage(ProfilingAlertsHandler.getImage(a));
				}

				/**
				 * {@inheritDoc}
				 */
				public String provideImageKey(LineGraphAnnotation a, Renderer r) {
					return ProfilingAlertsHandler.getImageURI(a).toString();
				}
			});

			graph.setInitializer(new Runnable() {

				@Override
				public void run() {
					// The y-axis starts at 0 to 110.
					graph.adjustYAxis(0, 110, false);
					// A restored state from the alerts model takes priority. Otherwise the x-axis
					// shows the sub view borders plus 5%, the whole recording plus 5%, or the last
					// minute, -60000 to 0, when no data has arrived; borders 10000 to 30000 give
					// 9000 to 31000.
					if (alersTypeMode == null || !alersTypeMode.restoreHeartBeatGraphState(graph)) {
						if (isSubHeartBeatView) {
							double space = (viewMaxBorder - viewMinBorder) / 20;
							graph.adjustXAxis(viewMinBorder - space, viewMaxBorder + space, false);
						} else if (info.isDataReceived()) {
							// we need 5% in each direction
							double space = (info.getEndTimeMillis() - info.getStartTimeMillis()) / 20;
							graph.adjustXAxis(-space, info.getEndTimeMillis() - info.getStartTimeMillis() + space, false);
						} else {
							graph.adjustXAxis(-60000, 0, false);
						}
					}
					graph.closeValueBar();
					determineActionState();
				}
			});

			graph.setAnnotationTooltipProvider(new LineGraphAnnotationTooltipProvider() {
				/** {@inheritDoc} */
				public String provideTooltip(List<LineGraphAnnotation> annotations) {
					// Several annotations are grouped by short alert message with counts; two
					// alerts with message A and one with B give "A (2)" and "B" on separate lines,
					// in HashMap order.
					if (annotations.size() > 1) {
						// Collect all appearing messages and relate with their
						// counts of appearance
						Map<String, Integer> counts = new HashMap<String, Integer>();
						for (LineGraphAnnotation a : annotations) {
							// Each annotation's data is cast to AlertEventBase, so only alert
							// annotations can be grouped here.
							AlertEventBase event = (AlertEventBase) a.getData();
							String key = ProfilingAlertsHandler.getShortAlertMessage(event);
							if (counts.containsKey(key)) {
								counts.put(key, counts.get(key) + 1);
							} else {
								counts.put(key, 1);
							}
						}

						// Build the tooltip
						StringBuilder tooltip = new StringBuilder();
						// count falls to zero on the last entry, which leaves no trailing newline.
						int count = counts.size();
						for (Map.Entry<String, Integer> e : counts.entrySet()) {
							--count;
							tooltip.append(e.getKey());
							if (e.getValue() > 1) {
								tooltip.append(" (");
								tooltip.append(e.getValue());
								tooltip.append(')');
							}
							if (count > 0) {
								tooltip.append('\n');
							}
						}
						return tooltip.toString();
					} else if (annotations.size() > 0) {
						// A single annotation shows its own full message; an empty list gives no
						// tooltip.
						return annotations.get(0).getMessage();
					} else {
						return null;
					}
				}
			});
			// viewType is still INIT here, so this call builds the default view with its data
			// sets.
			switchToDefaultView();
		}
	}

	/**
	 * Switches the view to the default view CPU/Memory utilization.
	 */
	private void switchToDefaultView() {
		// Repeated calls are ignored. Otherwise the bar updates stop and all charts and layout
		// controllers are removed before the view is rebuilt.
		if (viewType == ViewType.DEFAULT_VIEW)
			return;

		if (barsController != null)
			barsController.stop();
		viewType = ViewType.DEFAULT_VIEW;
		graph.removeLayoutListener(cpuLayoutListener);
		graph.removeLayoutListener(jitLayoutListener);
		chartContainer.removeAllCharts();

		graph.setYAxisCaptionProvider(new CPUGraphYAxisCaptionProvider());
		graph.setYRasterAdapter(null);
		graph.adjustYAxis(0, 110, false);

		// The CPU status bar is shown only in the extended view while online. The graph then takes
		// CONTAINER_WIDTH - 1 so graph and bar add up to the full width of 30.
		if (extendedHeartBeatView && isOnlineConnected) {
			chartContainer.addChart(cpuChart, STATEBAR_WIDTH, 1);
			chartContainer.setChartTitle(GRAPH_CPU, 0);
			graph.addLayoutListener(cpuLayoutListener);
			chartContainer.addChart(graph, CONTAINER_WIDTH - 1, STATEBAR_WIDTH);
			// A new bars controller is created for each switch that shows bars; the old one was
			// stopped above.
			barsController = new ProfilingHeartBeatStateBarsController(config, cpuChart);
			chartContainer.putChartOnTopLayoutOrder(graph);
		} else
			chartContainer.addChart(graph, CONTAINER_WIDTH, STATEBAR_WIDTH);

		chartContainer.removeAllLegendItems();

		chartContainer.addLegendItem(config.performanceCycle.getName(), ProfilingColors.CPU_USAGE_COLOR);
		chartContainer.addLegendItem(config.memoryConsumption.getName(), ProfilingColors.MEMORY_USAGE_COLOR);
		chartContainer.addLegendItem(I18n._ts(TextType.XFLD, "GC"), ProfilingColors.GC_VALUE_COLOR);

		// All existing data sets are removed, so only this view's series remain.
		for (LineGraphDataSet data : graph.getAllGraphs())
			graph.removeGraph(data);
		LineGraphVirtualDataSet memData = config.memoryConsumption, perfData = config.performanceCycle;

		// In a sub view each series is replaced by a view limited to the borders.
		if (isSubHeartBeatView) {
			memData = memData.getSetView(viewMinBorder, viewMaxBorder);
			perfData = perfData.getSetView(viewMinBorder, viewMaxBorder);
		}
		// The colors are set on the configuration's shared data sets, or on their views in a sub
		// view. The memory series uses the GC color for its values.
		memData.setGraphColor(ProfilingColors.MEMORY_USAGE_COLOR);
		memData.setValueColor(ProfilingColors.GC_VALUE_COLOR);
		perfData.setGraphColor(ProfilingColors.CPU_USAGE_COLOR);
		perfData.setValueColor(ProfilingColors.MEMORY_USAGE_COLOR);
		// The performance series is added first, so it is the first graph whose bounds
		// selectAnnotation, determineActionState and zoom out use in this view.
		graph.addGraph(perfData);
		graph.addGraph(memData);
		determineActionState();
		chartContainer.refresh(true);
	}

	/**
	 * Switches the view to the file and network I/O view.
	 */
	private void switchToIOView() {
		// Repeated calls are ignored. The I/O view never shows status bars, so the graph takes the
		// full width.
		if (viewType == ViewType.IO_VIEW)
			return;

		if (barsController != null)
			barsController.stop();
		viewType = ViewType.IO_VIEW;
		graph.removeLayoutListener(cpuLayoutListener);
		graph.removeLayoutListener(jitLayoutListener);
		chartContainer.removeAllCharts();

		chartContainer.addChart(graph, CONTAINER_WIDTH, STATEBAR_WIDTH);
		// The byte caption provider and byte raster replace the percent axis used by the other two
		// views.
		graph.setYAxisCaptionProvider(new BytesAxisCaptionProvider());
		graph.setYRasterAdapter(new BytesAxesRasterAdapter(graph.getRenderer()));
		chartContainer.removeAllLegendItems();

		chartContainer.addLegendItem(config.fileIOCycle.getName(), ProfilingColors.FILE_IO_COLOR);
		chartContainer.addLegendItem(config.netIOCycle.getName(), ProfilingColors.NETWORK_IO_COLOR);

		for (LineGraphDataSet data : graph.getAllGraphs())
			graph.removeGraph(data);
		LineGraphVirtualDataSet fileIo = config.fileIOCycle, netIo = config.netIOCycle;

		if (isSubHeartBeatView) {
			fileIo = fileIo.getSetView(viewMinBorder, viewMaxBorder);
			netIo = netIo.getSetView(viewMinBorder, viewMaxBorder);
		}
		// Both I/O series are drawn as filled lines, and the file I/O series comes first and so
		// supplies the data bounds.
		fileIo.setGraphColor(ProfilingColors.FILE_IO_COLOR);
		fileIo.setDrawingStyle(LineGraphDataSet.GraphStyle.LINES_FILLED);
		netIo.setGraphColor(ProfilingColors.NETWORK_IO_COLOR);
		netIo.setDrawingStyle(LineGraphDataSet.GraphStyle.LINES_FILLED);

		graph.addGraph(fileIo);
		graph.addGraph(netIo);
		// updateIOYAxis runs after viewType is set, so its I/O view check passes.
		updateIOYAxis();
		determineActionState();
		chartContainer.refresh(true);
	}

	/**
	 * Update the Y-axis by the I/O values.
	 */
	private void updateIOYAxis() {
		if (viewType == ViewType.IO_VIEW) {
			// The y maximum is the larger of the file and network maxima, but never below 110;
			// maxima of 50 give 0 to 110, while 4096 gives 0 to 4096.
			double max = Math.max(config.maxFileIO, config.maxNetIO);
			max = (max > 110) ? max : 110;
			graph.adjustYAxis(0, max, false);
		}
	}

	/**
	 * Switches the view to the JIT load view.
	 */
	private void switchToJitView() {
		// Repeated calls are ignored; the CPU percent axis from 0 to 110 is restored before the
		// charts are rebuilt.
		if (viewType == ViewType.JIT_VIEW)
			return;

		if (barsController != null)
			barsController.stop();
		viewType = ViewType.JIT_VIEW;
		graph.removeLayoutListener(cpuLayoutListener);
		graph.removeLayoutListener(jitLayoutListener);
		chartContainer.removeAllCharts();
		graph.setYAxisCaptionProvider(new CPUGraphYAxisCaptionProvider());
		graph.setYRasterAdapter(null);
		graph.adjustYAxis(0, 110, false);
		// Online, the CPU and JIT bars both come before the graph, which takes CONTAINER_WIDTH - 2
		// so the three charts add up to 30.
		if (isOnlineConnected) {
			chartContainer.addChart(cpuChart, STATEBAR_WIDTH, 1);
			chartContainer.setChartTitle(GRAPH_CPU, 0);
			graph.addLayoutListener(cpuLayoutListener);
			chartContainer.addChart(jitChart, STATEBAR_WIDTH, 1);
			chartContainer.setChartTitle(GRAPH_JIT, 1);
			graph.addLayoutListener(jitLayoutListener);
			chartContainer.addChart(graph, CONTAINER_WIDTH - 2, STATEBAR_WIDTH);
			// This bars controller drives both charts, unlike the single bar one in the default
			// view.
			barsController = new ProfilingHeartBeatStateBarsController(config, cpuChart, jitChart);
			chartContainer.putChartOnTopLayoutOrder(graph);
		} else
			chartContainer.addChart(graph, CONTAINER_WIDTH, STATEBAR_WIDTH);
		chartContainer.removeAllLegendItems();

		chartContainer.addLegendItem(config.performanceCycle.getName(), ProfilingColors.CPU_USAGE_COLOR);
		chartContainer.addLegendItem(config.performanceJITCycle.getName(), ProfilingColors.JIT_CPU_GRAPH_COLOR);

		for (LineGraphDataSet data : graph.getAllGraphs())
			graph.removeGraph(data);
		LineGraphVirtualDataSet jitData = config.performanceJITCycle, perfData = config.performanceCycle;

		if (isSubHeartBeatView) {
			jitData = jitData.getSetView(viewMinBorder, viewMaxBorder);
			perfData = perfData.getSetView(viewMinBorder, viewMaxBorder);
		}
		jitData.setGraphColor(ProfilingColors.JIT_CPU_GRAPH_COLOR);
		perfData.setGraphColor(ProfilingColors.CPU_USAGE_COLOR);

		// The JIT series is added first, so it supplies the data bounds used for zooming and
		// annotation navigation in this view.
		graph.addGraph(jitData);
		graph.addGraph(perfData);
		determineActionState();
		chartContainer.refresh(true);
	}

	/**
	 * Initialize the heart beats for the ACC table infos
	 */
	private void initAccTableData() {
		// In a sub view the table gets data set views limited to the borders, like the graph
		// views.
		LineGraphVirtualDataSet memData = config.memoryConsumption, perfData = config.performanceCycle, perfJitData = config.performanceJITCycle;

		if (isSubHeartBeatView) {
			memData = memData.getSetView(viewMinBorder, viewMaxBorder);
			perfData = perfData.getSetView(viewMinBorder, viewMaxBorder);
			perfJitData = perfJitData.getSetView(viewMinBorder, viewMaxBorder);
		}
		graphTable.setData(memData, perfData, config);
	}

	/**
	 * Simple progress reporter listener for snapshot creation.
	 * 
	 */
	private static class SnapshotProgressListener implements ProgressReporterListener {

		/**
		 * The progress monitor to report information.
		 */
		private IProgressMonitor monitor;

		/**
		 * Set after reporter signals first work information.
		 */
		private boolean initialized = false;

		/**
		 * Stores the last work in order to report progress since last.
		 */
		private int lastWorked = 0;
		
		/**
		 * The description of the job.
		 */
		private String description;

		/**
		 * Create listener
		 * @param description Description of the job
		 * @param monitor Progress reporter
		 */
		public SnapshotProgressListener(String description, IProgressMonitor monitor) {
			this.description = description;
			this.monitor = monitor;
		}

		/**
		 * Finishing needs no action here; progress has already been forwarded through report.
		 */
		public void notifyFinished(ProgressReporter reporter) {		
		}

		/**
		 * {@inheritDoc}
		 */
		public boolean report(ProgressReporter reporter) {
			// Returns false once the monitor is cancelled, without reporting further progress.
			if (monitor.isCanceled())
				return false;
			if (!initialized) {
				// The first report opens the task, using the reporter's maximum work cast to int
				// as the total.
				monitor.beginTask(description, (int) reporter.getMaximumWork());
				initialized = true;
			}
			// IProgressMonitor.worked takes increments, so only the difference from the last total
			// is passed; totals of 10 and then 25 give worked(10) and worked(15).
			monitor.worked((int) reporter.getActualWork() - lastWorked);
			lastWorked = (int) reporter.getActualWork();
			return true;
		}

		/**
		 * {@inheritDoc}
		 */
		public boolean shouldCancel() {
			// Lets the reporter poll the monitor's cancel state between reports.
			return monitor.isCanceled();
		}
	}

	public Color getBackGroundColor() {
		// Uses the list background of the default display as the view's background color.
		return Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
	}

	public XYGraphAxesModel getAxesModel() {
		return graph.getAxesModel();
	}

	public void performCreateSnapshotAction() {
		// Runs the snapshot action only when it is enabled, so callers outside the toolbar follow
		// the same selection checks.
		if (createSp.isEnabled()) {
			createSp.run();
		}
		return;
	}

	public void performCreateGcSnapshotAction() {
		if (createGcSnp.isEnabled()) {
			createGcSnp.run();
		}
		return;
	}

	public Control getControl() {
		// Returns the graph container control, which is null in table mode.
		return graphControl;
	}

	public void refresh() {
		graph.refresh();
	}
}
