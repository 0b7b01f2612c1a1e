/*
 * Shows a timeline of profiling snapshots and trace activity for one configuration. It uses a
 * graphical range-line table, or an accessible table when the table-graph preference is set. The
 * constructor ties the heart-beat section's value bar, range selection and x-axis changes to the
 * range table. createContents builds the control and registers for trace and snapshot events on
 * the configuration's controller. Snapshot events run refreshSection, which rebuilds the chart:
 * createTracesData adds one group per analysis kind with its trace range line, then
 * createSnapshotsTable adds one row per snapshot. The range table works in absolute milliseconds,
 * and the heart-beat section works in offsets from the heart-beat start time.
 */
package com.sap.jvm.profiling.ui.workbench.dialogs;

import com.sap.jvm.profiling.controller.Controller;
import com.sap.jvm.profiling.controller.SnapshotListener;
import com.sap.jvm.profiling.controller.model.HeartBeatInfo;
import com.sap.jvm.profiling.controller.model.HeartBeatInfo.TraceLifeRange;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.controller.trace.AllocationTrace;
import com.sap.jvm.profiling.controller.trace.GcTrace;
import com.sap.jvm.profiling.controller.trace.HprofDumpTrace;
import com.sap.jvm.profiling.controller.trace.IOTrace;
import com.sap.jvm.profiling.controller.trace.MethodParameterTrace;
import com.sap.jvm.profiling.controller.trace.NetworkTrace;
import com.sap.jvm.profiling.controller.trace.PerformanceHotspotTrace;
import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSet;
import com.sap.jvm.profiling.controller.trace.SynchronizationTrace;
import com.sap.jvm.profiling.controller.trace.ThreadDumpTrace;
import com.sap.jvm.profiling.controller.trace.TraceListener;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.graph.ProfilingColors;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.cls.ClsSnapshot;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpSnapshot;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionAdapter;
import com.sap.jvm.profiling.ui.graph.LineGraphValueBarListener;
import com.sap.jvm.profiling.ui.graph.RangeTableGraphSelectionListener;
import com.sap.jvm.profiling.ui.graph.axes.InvalidSelectionRange;
import com.sap.jvm.profiling.ui.graph.axes.RasterAnchorsList;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxisModelListener;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineDataSet.RangeType;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineTableDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineTableDataSet.TableGroup;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineTableDataSet.TableGroup.Align;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Image;
import com.sap.jvm.profiling.ui.graph.swt.controls.RangeLineTableControl;
import com.sap.jvm.profiling.ui.graph.swt.renderer.Util;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationTreeRenderer;
import com.sap.jvm.profiling.ui.workbench.preferences.DisplayPreferencesPage;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingSnapshotsACCTable;
import com.sap.jvm.profiling.ui.workbench.views.management.ProfilingViewUtils;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Editor section for displaying profiling snapshot activity.
 */
public final class ProfilingStatusSnapshotsEditorSection implements TraceListener {
	/**
	 * Column headers for each group. The first column names the analysis, and later columns name
	 * the values that createSnapshotsTable writes at indices 1 and 2. The groups are compared by
	 * identity in getIconKey, and createTracesData replaces their range lines on every refresh.
	 */
	private final TableGroup ALLOC_GROUP = new TableGroup(new String[] { I18n._ts( TextType.XCOL, "Allocation Analysis" ), I18n._ts( TextType.XCOL, "Objects" ), I18n._ts( TextType.XCOL, "Bytes" ) } );
	private final TableGroup PERF_GROUP = new TableGroup(new String[] { I18n._ts( TextType.XCOL, "Performance Hotspot Analysis" ), I18n._ts( TextType.XCOL, "Samples" ), I18n._ts( TextType.XCOL, "Duration" ) } );
	/**
	 * This group has only one value column, so method parameter rows fill only index 1.
	 */
	private final TableGroup MPT_GROUP = new TableGroup(new String[] { I18n._ts( TextType.XCOL, "Method Parameter Analysis" ), I18n._ts(TextType.XCOL, "Invocations" ) } );
	private final TableGroup SYNC_GROUP = new TableGroup(new String[] { I18n._ts( TextType.XCOL, "Synchronization Analysis" ), I18n._ts( TextType.XCOL, "Blocked Time" ), I18n._ts( TextType.XCOL, "Block Count" ) } );
	private final TableGroup IO_GROUP = new TableGroup(new String[] { I18n._ts( TextType.XCOL, "File I/O Analysis" ), I18n._ts( TextType.XCOL, "Transferred Bytes" ), I18n._ts( TextType.XCOL, "Duration" ) } );
	private final TableGroup NET_GROUP = new TableGroup(new String[] { I18n._ts( TextType.XCOL, "Network I/O Analysis" ), I18n._ts( TextType.XCOL, "Transferred Bytes" ), I18n._ts( TextType.XCOL, "Duration" ) } );
	private final TableGroup CLASS_GROUP = new TableGroup(new String[] { I18n._ts( TextType.XCOL, "Class Statistic" ), I18n._ts( TextType.XCOL, "Classes" ), I18n._ts( TextType.XCOL, "Objects" ) } );
	private final TableGroup HPROF_GROUP = new TableGroup(new String[] { I18n._ts( TextType.XCOL, "Heap Dump" ), I18n._ts( TextType.XCOL, "Size" ), I18n._ts( TextType.XCOL, "Inspected Objects" ) } );
	/**
	 * The constructor gives the thread dump group no column images or alignments, and its rows
	 * carry no values.
	 */
	private final TableGroup THREAD_DUMP_GROUP = new TableGroup(new String[] { I18n._ts( TextType.XCOL, "Thread Dump" ), I18n._ts( TextType.XCOL, "Size" ), I18n._ts( TextType.XCOL, "Inspected Threads" ) } );
	private final TableGroup GC_GROUP = new TableGroup(new String[] { I18n._ts( TextType.XCOL, "GC Analysis" ), I18n._ts( TextType.XCOL, "GCs" ), I18n._ts( TextType.XCOL, "Duration" ) } );

	/**
	 * Each range type supplies the name, tooltip and color of a bar. createSnapshotsTable uses the
	 * same type for a snapshot's collection period and fillTraceRanges uses it for a trace's life
	 * ranges, so both bars of one analysis share a color.
	 */
	private RangeType SNP_ALLOC = RangeLineDataSet.createType( I18n._ts( TextType.XCOL, "Allocation Analysis" ), I18n._ts( TextType.XTOL, "The collection period of the allocation analysis." ), ProfilingColors.ALLOCATION_COLOR );
	private RangeType SNP_PERF = RangeLineDataSet.createType( I18n._ts( TextType.XCOL, "Performance Hotspot Analysis" ), I18n._ts( TextType.XTOL, "The collection period of the performance hotspot analysis." ), ProfilingColors.PERFORMANCE_COLOR );
	private RangeType SNP_METHOD = RangeLineDataSet.createType( I18n._ts( TextType.XCOL, "Method Parameter Analysis" ), I18n._ts( TextType.XTOL, "The collection period of the method parameter analysis." ), ProfilingColors.MPT_COLOR );
	private RangeType SNP_SYNC = RangeLineDataSet.createType( I18n._ts( TextType.XCOL, "Synchronization Analysis" ), I18n._ts( TextType.XTOL, "The collection period of the synchronization analysis." ), ProfilingColors.SYNCHRONIZATION_COLOR );
	private RangeType SNP_IO = RangeLineDataSet.createType(  I18n._ts( TextType.XCOL, "File I/O Analysis" ), I18n._ts( TextType.XTOL, "The collection period of the file I/O analysis." ), ProfilingColors.FILE_IO_COLOR );
	private RangeType SNP_NET = RangeLineDataSet.createType( I18n._ts( TextType.XCOL, "Network I/O Analysis" ), I18n._ts( TextType.XTOL, "The collection period of the network I/O analysis." ), ProfilingColors.NETWORK_IO_COLOR );
	/**
	 * Built from an explicit RGB triple instead of a shared color constant. fillTraceRanges also
	 * falls back to this type for trace types it does not map.
	 */
	private RangeType SNP_CLASS = RangeLineDataSet.createType( I18n._ts( TextType.XCOL, "Class Statistic" ), I18n._ts( TextType.XTOL, "The time stamp of the class statistic." ), new Color( 204, 231, 169 ) );
	private RangeType SNP_HPROF = RangeLineDataSet.createType( I18n._ts( TextType.XCOL, "Heap Dump" ), I18n._ts( TextType.XTOL, "The collection period of the heap dump." ), ProfilingColors.HPROF_COLOR );
	private RangeType SNP_GC = RangeLineDataSet.createType( I18n._ts( TextType.XCOL, "GC Analysis" ), I18n._ts( TextType.XTOL, "The collection period of the GC analysis." ), ProfilingColors.GC_COLOR );
	private RangeType SNP_THREAD = RangeLineDataSet.createType( I18n._ts( TextType.XCOL, "Thread Dump" ), I18n._ts( TextType.XTOL, "The time stamp of the thread dump." ), ProfilingColors.THREAD_DUMP_COLOR );

    /**
     * Only one of these two controls is created: rangeTable when table graphs are off, snpAccTable
     * when they are on. Methods that reach rangeTable without a null check rely on running only in
     * graph mode.
     */
    private RangeLineTableControl rangeTable;
    private ProfilingSnapshotsACCTable snpAccTable;
    /**
     * Set as the last step of createContents; until then refreshSection returns at once.
     */
    private boolean periodSectionInitialized = false;
	private Composite graphArea;
	/**
	 * Each dataset is the range line of one group. createTracesData recreates all ten on every
	 * graph-mode refresh, so a reference kept from an earlier refresh no longer belongs to the
	 * chart. While online, a dataset's data holds the matching live trace. updateSection treats a
	 * non-null classTrace as the sign that the datasets exist.
	 */
	private RangeLineDataSet classTrace, allocationTrace, perfTrace, methodTrace, syncTrace, ioTrace, netTrace, hprofTrace, threadDumpTrace, gcTrace;
	private ProfilingHeartBeatEditorSection heartBeatSection;
	private Configuration cfg;
	private ProfilingSnpCreationDialog dialog;

	/**
	 * The listeners registered here dereference rangeTable, which is assigned only in
	 * createContents. They therefore assume createContents has run before the heart-beat section
	 * fires its first event. The section is stored after registration in both display modes.
	 */
	public ProfilingStatusSnapshotsEditorSection(ProfilingHeartBeatEditorSection section, Configuration cfg, ProfilingSnpCreationDialog dlg) {
		this.cfg = cfg;
		this.dialog = dlg;
		// Column images and alignments apply only to the graphical range table, so table-graph
		// mode skips all of this setup, including the heart-beat listeners.
		if(!DisplayPreferencesPage.useTableGraphs()) {
			this.ALLOC_GROUP.setColumnImage( 0, Util.getImage(ProfilingIconsPlugin.getImage( "profiling/allocation_analysis.gif" ) ) );
			this.ALLOC_GROUP.setColumnImage( 1, Util.getImage(ProfilingIconsPlugin.getImage( "decorators/sum.gif" ) ) );
			this.ALLOC_GROUP.setColumnImage( 2, Util.getImage(ProfilingIconsPlugin.getImage( "decorators/mem_size.gif" ) ) );
	
			this.PERF_GROUP.setColumnImage( 0, Util.getImage(ProfilingIconsPlugin.getImage( "profiling/performance_analysis.gif" ) ) );
			this.PERF_GROUP.setColumnImage( 1, Util.getImage(ProfilingIconsPlugin.getImage( "decorators/sum.gif" ) ) );
			this.PERF_GROUP.setColumnImage( 2, Util.getImage(ProfilingIconsPlugin.getImage( "decorators/duration.gif" ) ) );
	
			this.CLASS_GROUP.setColumnImage( 0,  Util.getImage(ProfilingIconsPlugin.getImage( "profiling/class_analysis.gif" ) ) );
			this.CLASS_GROUP.setColumnImage( 1, Util.getImage(ProfilingIconsPlugin.getImage( "decorators/sum.gif" ) ) );
			this.CLASS_GROUP.setColumnImage( 2, Util.getImage(ProfilingIconsPlugin.getImage( "decorators/mem_size.gif" ) ) );
	
			this.MPT_GROUP.setColumnImage( 0,  Util.getImage(ProfilingIconsPlugin.getImage( "profiling/method_parameter_analysis.gif" ) ) );
			this.MPT_GROUP.setColumnImage( 1, Util.getImage(ProfilingIconsPlugin.getImage( "decorators/sum.gif" ) ) );
	
			this.SYNC_GROUP.setColumnImage( 0, Util.getImage(ProfilingIconsPlugin.getImage( "profiling/synchronization_analysis.png" ) ) );
			this.SYNC_GROUP.setColumnImage( 1, Util.getImage(ProfilingIconsPlugin.getImage( "decorators/duration.gif" ) ) );
			this.SYNC_GROUP.setColumnImage( 2, Util.getImage(ProfilingIconsPlugin.getImage( "decorators/sum.gif" ) ) );
	
			this.IO_GROUP.setColumnImage( 0, Util.getImage(ProfilingIconsPlugin.getImage( "profiling/io_analysis.gif" ) ) );
			this.IO_GROUP.setColumnImage( 1, Util.getImage(ProfilingIconsPlugin.getImage( "decorators/mem_size.gif" ) ) );
			this.IO_GROUP.setColumnImage( 2, Util.getImage(ProfilingIconsPlugin.getImage( "decorators/duration.gif" ) ) );
	
			this.NET_GROUP.setColumnImage( 0, Util.getImage(ProfilingIconsPlugin.getImage( "profiling/net_analysis.gif" ) ) );
			this.NET_GROUP.setColumnImage( 1, Util.getImage(ProfilingIconsPlugin.getImage( "decorators/mem_size.gif" ) ) );
			this.NET_GROUP.setColumnImage( 2, Util.getImage(ProfilingIconsPlugin.getImage( "decorators/duration.gif" ) ) );
	
			this.HPROF_GROUP.setColumnImage( 0, Util.getImage(ProfilingIconsPlugin.getImage( "profiling/hprof_dump_analysis.png" ) ) );
			this.HPROF_GROUP.setColumnImage( 1, Util.getImage(ProfilingIconsPlugin.getImage( "decorators/mem_size.gif" ) ) );
			this.HPROF_GROUP.setColumnImage( 2, Util.getImage(ProfilingIconsPlugin.getImage( "decorators/duration.gif" ) ) );
	
			this.GC_GROUP.setColumnImage( 0, Util.getImage(ProfilingIconsPlugin.getImage( "profiling/gc_analysis.gif" ) ) );
			this.GC_GROUP.setColumnImage( 1, Util.getImage(ProfilingIconsPlugin.getImage( "decorators/sum.gif" ) ) );
			this.GC_GROUP.setColumnImage( 2, Util.getImage(ProfilingIconsPlugin.getImage( "decorators/duration.gif" ) ) );
	
			// Value columns are right-aligned so that numbers line up, while every header stays
			// left-aligned. Index 2 is skipped for MPT_GROUP because it has only two columns.
			this.ALLOC_GROUP.setColumnAlignment( 1, Align.RIGHT);
			this.PERF_GROUP.setColumnAlignment( 1, Align.RIGHT);
			this.MPT_GROUP.setColumnAlignment( 1, Align.RIGHT);
			this.SYNC_GROUP.setColumnAlignment( 1, Align.RIGHT);
			this.IO_GROUP.setColumnAlignment( 1, Align.RIGHT);
			this.NET_GROUP.setColumnAlignment( 1, Align.RIGHT);
			this.CLASS_GROUP.setColumnAlignment( 1, Align.RIGHT);
			this.HPROF_GROUP.setColumnAlignment( 1, Align.RIGHT);
			this.GC_GROUP.setColumnAlignment( 1, Align.RIGHT);
	
			this.ALLOC_GROUP.setColumnAlignment( 2, Align.RIGHT);
			this.PERF_GROUP.setColumnAlignment( 2, Align.RIGHT);
			this.SYNC_GROUP.setColumnAlignment( 2, Align.RIGHT);
			this.CLASS_GROUP.setColumnAlignment( 2, Align.RIGHT);
			this.IO_GROUP.setColumnAlignment( 2, Align.RIGHT);
			this.NET_GROUP.setColumnAlignment( 2, Align.RIGHT);
			this.HPROF_GROUP.setColumnAlignment( 2, Align.RIGHT);
			this.GC_GROUP.setColumnAlignment( 2, Align.RIGHT);
	
			this.ALLOC_GROUP.setColumnHeaderAlignment( 0, Align.LEFT);
			this.PERF_GROUP.setColumnHeaderAlignment( 0, Align.LEFT);
			this.MPT_GROUP.setColumnHeaderAlignment( 0, Align.LEFT);
			this.SYNC_GROUP.setColumnHeaderAlignment( 0, Align.LEFT);
			this.IO_GROUP.setColumnHeaderAlignment( 0, Align.LEFT);
			this.NET_GROUP.setColumnHeaderAlignment( 0, Align.LEFT);
			this.CLASS_GROUP.setColumnHeaderAlignment( 0, Align.LEFT);
			this.HPROF_GROUP.setColumnHeaderAlignment( 0, Align.LEFT);
			this.GC_GROUP.setColumnHeaderAlignment( 0, Align.LEFT);
	
			this.ALLOC_GROUP.setColumnHeaderAlignment( 1, Align.LEFT);
			this.IO_GROUP.setColumnHeaderAlignment( 1, Align.LEFT);
			this.PERF_GROUP.setColumnHeaderAlignment( 1, Align.LEFT);
			this.MPT_GROUP.setColumnHeaderAlignment( 1, Align.LEFT);
			this.SYNC_GROUP.setColumnHeaderAlignment( 1, Align.LEFT);
			this.NET_GROUP.setColumnHeaderAlignment( 1, Align.LEFT);
			this.CLASS_GROUP.setColumnHeaderAlignment( 1, Align.LEFT);
			this.HPROF_GROUP.setColumnHeaderAlignment( 1, Align.LEFT);
			this.GC_GROUP.setColumnHeaderAlignment( 1, Align.LEFT);
	
			this.ALLOC_GROUP.setColumnHeaderAlignment( 2, Align.LEFT);
			this.IO_GROUP.setColumnHeaderAlignment( 2, Align.LEFT);
			this.PERF_GROUP.setColumnHeaderAlignment( 2, Align.LEFT);
			this.SYNC_GROUP.setColumnHeaderAlignment( 2, Align.LEFT);
			this.NET_GROUP.setColumnHeaderAlignment( 2, Align.LEFT);
			this.CLASS_GROUP.setColumnHeaderAlignment( 2, Align.LEFT);
			this.HPROF_GROUP.setColumnHeaderAlignment( 2, Align.LEFT);
			this.GC_GROUP.setColumnHeaderAlignment( 2, Align.LEFT);
	
			// Mirrors the heart-beat graph's value bar onto the range table. The heart-beat x
			// value is an offset in milliseconds, so adding the heart-beat start time gives the
			// absolute time the range table uses. For example, a start of 1,000,000 and an xAxis
			// of 2,500 place the bar at 1,002,500. Without a configuration or controller, the bar
			// is hidden.
			section.addLineGraphValueBarListener(new LineGraphValueBarListener() {
				@Override
				public void positionChanged(double xAxis, boolean adjusted) {
					if (getConfig() != null && getConfig().getController() != null) { 
						long ts = getConfig().getController().getHeartBeatInfo().getStartTimeMillis();
						rangeTable.getChart().enableValueBar(true);
						rangeTable.getChart().setValueBarPosition(ts + (long)xAxis);
					} else {
						rangeTable.getChart().enableValueBar(false);
					}
				}
	
				@Override
				public void valueBarClosed() {
					rangeTable.getChart().enableValueBar(false);
					rangeTable.getChart().repaintControl();
				}
			});
	
			// Copies heart-beat range selections onto the range table, converting relative offsets
			// to absolute times. A finished selection is also reported to the dialog. A selection
			// still being dragged only moves the chart's highlighted range.
			section.addLineGraphSelectionListener(new LineGraphSelectionAdapter() {
				@Override
				public void horizontalRangeSelected(double begin, double end, List<InvalidSelectionRange> ranges) {
					long ts = getConfig().getController().getHeartBeatInfo().getStartTimeMillis();
					long newMin = (long) begin + ts;
					long newMax = (long) end + ts;
					// The cast truncates fractions, so a selection narrower than one millisecond
					// collapses to equal bounds and is dropped. For example, begin 10.2 and end
					// 10.8 both become start + 10.
					if (newMin < newMax) {
						rangeTable.getChart().selectRange(newMin, newMax);
						dialog.selectionChanged(newMin, newMax);
					}
				}
	
				@Override
				public void horizontalRangeSelectionChanged(double begin, double end, List<InvalidSelectionRange> ranges) {
					long ts = getConfig().getController().getHeartBeatInfo().getStartTimeMillis();
					long newMin = (long) begin + ts;
					long newMax = (long) end + ts;
					if (newMin < newMax) {
						rangeTable.getChart().selectRange(newMin, newMax);
					}
				}
	
				@Override
				public void selectionReset() {
					// Clears the chart's range selection and tells the dialog, so that both stay
					// in step with the heart-beat graph.
					rangeTable.getChart().resetRangeSelection(true);
					dialog.selectionReseted();
				}
			});
	
			// Only the horizontal axis matters, because the range table shares its time axis with
			// the heart-beat graph. A change to both axes is routed to the x-axis handler.
			section.addLineGraphAxisListener(new XYGraphAxisModelListener() {
				@Override public void undoStackChanged(XYGraphAxesModel source) {}
				@Override public void adjustedYAxis(XYGraphAxesModel source) {}
				@Override public void adjustedXAxis(XYGraphAxesModel source) { adaptTheAxis(source); }
				@Override public void adjustedBothAxis(XYGraphAxesModel source) { adjustedXAxis(source); }
			});
		}
		// Registration happens in both display modes, so the heart-beat section can reach this
		// section whichever control is shown.
		section.registerSnapshotsSection(this);
		this.heartBeatSection = section;
		
	}

	/**
	 * Returns null in table-graph mode or before createContents has run.
	 */
	public RangeLineTableControl getControl() {
		return this.rangeTable;
	}

	/**
	 * Converts the model's relative x bounds to absolute timestamps and applies them to the chart.
	 * For example, minX 0 and maxX 60,000 with start T give the range T to T + 60,000. The chart
	 * is then repainted so the rows line up with the heart-beat graph.
	 */
	protected void adaptTheAxis(XYGraphAxesModel model) {
		long startTs = getConfig().getController().getHeartBeatInfo().getStartTimeMillis();
		long min = (long)model.getMinX() + startTs;
		long max = (long)model.getMaxX() + startTs;
		rangeTable.getChart().adjustAxes(min, max);
		rangeTable.getChart().repaintControl();
	}

	/**
	 * Returns false when there is no configuration, when the configuration is of type OFFLINE, or
	 * when its target is disconnected or terminated. updateTracesTable uses this result to choose
	 * between the live trace set and the recorded heart-beat ranges.
	 */
	private boolean isOnline() {
		if(this.cfg == null) {
			return false;
		}
		return this.cfg.getType() != Configuration.Type.OFFLINE && !this.cfg.getProfilingTarget().isDisconnected() && !this.cfg.getProfilingTarget().isTerminated();
	}

	private Configuration getConfig() {
	    return this.cfg;
    }
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.controller.trace.TraceListener#traceDisabled(com.sap.jvm.profiling.controller.trace.ProfilingTrace, long)
	 */
	@Override public void traceDisabled(final ProfilingTrace trace, long disabledTimeStamp) {
		// asyncExec runs the update later on the display thread, as SWT requires for widget
		// access. The whole trace table is recomputed from the current target state rather than
		// from the event's arguments.
		Display.getDefault().asyncExec( new Runnable() {
			@Override
			public void run() {
				if(!DisplayPreferencesPage.useTableGraphs()) {
					ProfilingStatusSnapshotsEditorSection.this.updateTracesTable();
				}
		    } 
		} );
	}

	/**
	 * @see com.sap.jvm.profiling.controller.trace.TraceListener#traceEnabled(com.sap.jvm.profiling.controller.trace.ProfilingTrace, long)
	 */
	@Override public void traceEnabled(final ProfilingTrace trace, long enableTimeStamp) {
		// Same handling as traceDisabled: a recompute of the trace table, deferred to the display
		// thread and limited to graph mode.
		Display.getDefault().asyncExec( new Runnable() {
			@Override
			public void run() {
				if(!DisplayPreferencesPage.useTableGraphs()) {
					ProfilingStatusSnapshotsEditorSection.this.updateTracesTable();
				}
		    } 
		} );
	}
	
	/**
	 * Creates the contents.
	 * 
	 * @param parent the parent
	 */
	protected void createContents( Composite parent ) {
		this.graphArea = parent;

		if(!DisplayPreferencesPage.useTableGraphs()) {
			// The chart is set up without its own graph axis or table view, and its lines cannot
			// be selected. Axis captions are derived from the controller's heart-beat info, so the
			// configuration and controller must already exist.
			this.rangeTable = new RangeLineTableControl(this.graphArea, SWT.NONE);
			this.rangeTable.getChart().setLineSelectable(false);
			this.rangeTable.getChart().setAxisCaptionProvider(new ProfilingHeartBeatEditorSection.TimeAxisCaptionProvider(getConfig().getController().getHeartBeatInfo()));
			this.rangeTable.getChart().enableGraphAxis(false);
			this.rangeTable.getChart().enableTableView(false);
			// The value bar, range selection and raster snapping all convert with the heart-beat
			// start time, so they are turned on only when heart-beat info exists.
			if(this.heartBeatSection.getHeartBeatInfo() != null) {
				this.rangeTable.getChart().enableValueBar(true);
				this.rangeTable.getChart().enableRangeSelection(true);
				// Selection snaps to the performance-cycle points. Each anchor is a cycle point's
				// relative x value plus the heart-beat start, which gives the absolute times the
				// chart uses.
				this.rangeTable.getChart().enableRasterSelection(new RasterAnchorsList() {
					@Override public long getLength() {
						return getConfig().performanceCycle.getSize();
					}
					@Override public double getValueAt(long idx) {
						return getConfig().performanceCycle.getValueAt(idx).x + heartBeatSection.getHeartBeatInfo().getStartTimeMillis();
					}
				});
				// Converts in the opposite direction to the constructor's listeners: absolute
				// chart times become heart-beat offsets. For example, begin = start + 5,000
				// becomes a section selection starting at 5,000. Only a finished selection or a
				// reset is passed on to the dialog.
				this.rangeTable.getChart().addGraphSelectionListener(new RangeTableGraphSelectionListener() {
					@Override public void selected(long begin, long end) {
						long startTs = heartBeatSection.getHeartBeatInfo().getStartTimeMillis();
						heartBeatSection.setSelection((begin - startTs), (end - startTs));
						dialog.selectionChanged(begin, end);
					}
					@Override public void selectionChanged(long begin, long end) {
						long startTs = heartBeatSection.getHeartBeatInfo().getStartTimeMillis();
						heartBeatSection.setSelection((begin - startTs), (end - startTs));
					}
					@Override public void selectionReset() {
						heartBeatSection.resetSelection();
						dialog.selectionReseted();
					}
					@Override public void selectionClickedOn() {
						heartBeatSection.selectionClickedOn();
					}
				});
			}
			this.rangeTable.getChart().setRasterAdapter(new ProfilingHeartBeatEditorSection.GraphAxesRasterAdapter(rangeTable.getChart().getRenderer()));
			rangeTable.setAccessibleControlName( I18n._s( "visual representation of profiling snapshots lifecycle" ) ); //$NON-NLS-1$
		} else {
			// In table-graph mode the accessible table replaces the range chart, and
			// refreshSection refills it with all snapshots.
			this.snpAccTable = new ProfilingSnapshotsACCTable(this.graphArea, this.getConfig(), I18n._s( "Profiling Snapshots Overview" ));
		}

        // These registrations run in both display modes. dispose removes the trace listener.
        getConfig().getController().registerTraceListener( this );
        // Snapshot creation and removal rebuild the section through refreshSection on the display
        // thread. A rename schedules an empty task and changes nothing.
        getConfig().getController().registerSnapshotListener( new SnapshotListener() {
			@Override public void snapshotRenamed(Snapshot snapshot, Controller controller, String oldName, String newName) {
				Display.getDefault().asyncExec( new Runnable() {
					@Override
                    public void run() {
				    } 
				} );
			}
			@Override public void snapshotRemoved(Snapshot snapshot, Controller controller) {
				Display.getDefault().asyncExec( new Runnable() {
					@Override
	                public void run() {
			        	refreshSection();
				    } 
				} );
			}
			@Override public void snapshotCreated(Snapshot snapshot, Controller controller) {
				Display.getDefault().asyncExec( new Runnable() {
					@Override
	                public void run() {
			        	refreshSection();
				    } 
				} );
			}
		} );

        // Set last, so refreshSection does no work until the control and listeners above are in
        // place.
        this.periodSectionInitialized = true;
    }
	
	protected void refreshSection() {
		if(!this.periodSectionInitialized) {
			return;
		}
		
		// In table-graph mode, the table gets the full snapshot list. Otherwise the range chart is
		// rebuilt from scratch, with redraw switched off so the cleared, half-built chart is never
		// painted.
		if(DisplayPreferencesPage.useTableGraphs() && !this.snpAccTable.isDisposed()) {
			this.snpAccTable.refreshTable(ProfilingViewUtils.getAllSnapshots(getConfig()));
		} else if(this.rangeTable != null && !this.rangeTable.isDisposed()) {
			this.rangeTable.setRedraw(false);
	        this.rangeTable.getChart().removeAll();
	        // The order matters. createTracesData appends the groups and their trace lines first.
	        // createSnapshotsTable then adds rows into those groups and checks them for empty
	        // ones.
	        this.createTracesData();
			this.createSnapshotsTable();
			this.rangeTable.setRedraw(true);
			// Follow-up work is deferred to a later display cycle. It refreshes the chart,
			// reapplies the heart-beat section's current x range so the timeline stays aligned,
			// repaints, and lays out the scrolled area again for the new number of rows.
			this.rangeTable.getDisplay().asyncExec(new Runnable() {
				@Override public void run() {
					// The control may be disposed between scheduling and running, for example when
					// the editor closes.
					if(!rangeTable.isDisposed()) {
						rangeTable.getChart().refresh();
                        adaptTheAxis(heartBeatSection.getAxesModel());
						rangeTable.getChart().repaintControl();
						Composite parent = rangeTable.getParent();
						// The section must sit inside a ScrolledComposite; the loop climbs parents
						// until it reaches one.
						while (!(parent instanceof ScrolledComposite)) { parent = parent.getParent(); }
                        // The scrolled area's bounds are collapsed, and its parent is then laid
                        // out with changed and all set to true. This makes the parent assign fresh
                        // bounds that fit the rebuilt content.
                        parent.setBounds(0, 0, 0, 0);
						parent.getParent().layout(true,true);
					}
				}
			});
			// Enables the value bar and range selection again according to whether heart-beat info
			// exists, using the same rule as createContents.
			this.rangeTable.getChart().enableValueBar(heartBeatSection.getHeartBeatInfo() != null);
			this.rangeTable.getChart().enableRangeSelection(heartBeatSection.getHeartBeatInfo() != null);
		}
	}

	/**
	 * creates the Snapshots table 
	 */
	private void createSnapshotsTable() {
		List<SnapshotController<?, ?>> snapshots = ProfilingViewUtils.getAllSnapshots(getConfig());
		for (SnapshotController<?, ?> snp : snapshots) {
			String title = snp.getModel().getTitle();
			// The collection period in milliseconds. A zero or negative result is raised to 1, so
			// an instant snapshot whose start equals its end still gets a visible 1 ms bar. For
			// example, a class statistic taken at time T has period 0 and is drawn from T to T +
			// 1.
			long period = snp.getSnapshot().getEndCollectionTimeStamp() - snp.getSnapshot().getStartCollectionTimeStamp();
			if (period <= 0) {
				period = 1;
			}
			Image snpImg = Util.getImage(ConfigurationTreeRenderer.getSnapshotImage(snp.getSnapshot()));

			// Each case adds one row to its group, with the title, snapshot icon and start time.
			// It draws the period bar only when the snapshot has an end timestamp, and fills the
			// value columns. It stores the SnapshotController as row data. The casts rely on the
			// snapshot type matching its concrete class.
			switch (snp.getSnapshot().getType()) {
				case ALLOCATION_SNAPSHOT:
	            {
					RangeLineTableDataSet data = new RangeLineTableDataSet(title, ALLOC_GROUP, snpImg, snp.getSnapshot().getStartCollectionTimeStamp());
					// An end timestamp of 0 marks a snapshot without a finished collection. Its
					// row is still listed, but no bar is drawn.
					if(snp.getSnapshot().getEndCollectionTimeStamp() != 0L) {
						data.appendRange(period, SNP_ALLOC, title);
					}
					AllocationSnapshot asp = (AllocationSnapshot)snp.getSnapshot();
					data.addValue(1, DataFormatter.getNumberText(asp.getObjects()));
					data.addValue(2, DataFormatter.getNrOfBytesText(asp.getBytes()));
					data.setData(snp);
					rangeTable.getChart().appendRangeLine(data);
	            }
				break;
				case METHOD_PARAMETER_SNAPSHOT:
	            {
	    			RangeLineTableDataSet data = new RangeLineTableDataSet(title, MPT_GROUP, snpImg, snp.getSnapshot().getStartCollectionTimeStamp());
	    			if(snp.getSnapshot().getEndCollectionTimeStamp() != 0L) {
	    				data.appendRange(period, SNP_METHOD, title);
	    			}
	    			MethodParameterSnapshot msp = (MethodParameterSnapshot)snp.getSnapshot();
	    			data.addValue(1, DataFormatter.getNumberText(msp.getNrOfInvocations()));
	    			data.setData(snp);
	    			rangeTable.getChart().appendRangeLine(data);
	            }
				break;
				case PERFORMANCE_HOTSPOT_SNAPSHOT:
	            {
					RangeLineTableDataSet data = new RangeLineTableDataSet(title, PERF_GROUP, snpImg, snp.getSnapshot().getStartCollectionTimeStamp());
					if(snp.getSnapshot().getEndCollectionTimeStamp() != 0L) {
						data.appendRange(period, SNP_PERF, title);
					}
					PerformanceHotspotSnapshot psp = (PerformanceHotspotSnapshot)snp.getSnapshot();
					data.addValue(1, DataFormatter.getNumberText(psp.getNrOfSamples()));
					// Sample time is formatted as a millisecond duration in hours, minutes and
					// seconds.
					data.addValue(2, DataFormatter.getMillisDurationTextHMS(psp.getSampleTime()));
					data.setData(snp);
					rangeTable.getChart().appendRangeLine(data);
	            }
				break;
				case SYNCHRONIZATION_SNAPSHOT:
	            {
					RangeLineTableDataSet data = new RangeLineTableDataSet(title, SYNC_GROUP, snpImg, snp.getSnapshot().getStartCollectionTimeStamp());
					if(snp.getSnapshot().getEndCollectionTimeStamp() != 0L) {
						data.appendRange(period, SNP_SYNC, title);
					}
					SynchronizationSnapshot syncSp = (SynchronizationSnapshot)snp.getSnapshot();
					// Blocked time is formatted as nanoseconds. Note that the column order here is
					// time then count, matching SYNC_GROUP's headers.
					data.addValue(1, DataFormatter.getNanosDurationText(syncSp.getBlockedTime()));
					data.addValue(2, DataFormatter.getNumberText(syncSp.getBlockedEvents()));
					data.setData(snp);
					rangeTable.getChart().appendRangeLine(data);
	            }
				break;
				case IO_SNAPSHOT:
	            {
					RangeLineTableDataSet data = new RangeLineTableDataSet(title, IO_GROUP, snpImg, snp.getSnapshot().getStartCollectionTimeStamp());
					if(snp.getSnapshot().getEndCollectionTimeStamp() != 0L) {
						data.appendRange(period, SNP_IO, title);
					}
					IOSnapshot ioSp = (IOSnapshot)snp.getSnapshot();
					data.addValue(1, DataFormatter.getNrOfBytesText(ioSp.getNrOfTransferredBytes()));
					// File I/O and network durations are both formatted as nanoseconds.
					data.addValue(2, DataFormatter.getNanosDurationText(ioSp.getDuration()));
					data.setData(snp);
					rangeTable.getChart().appendRangeLine(data);
	            }
				break;
				case NETWORK_SNAPSHOT:
	            {
					RangeLineTableDataSet data = new RangeLineTableDataSet(title, NET_GROUP, snpImg, snp.getSnapshot().getStartCollectionTimeStamp());
					if(snp.getSnapshot().getEndCollectionTimeStamp() != 0L) {
						data.appendRange(period, SNP_NET, title);
					}
					NetworkSnapshot netSp = (NetworkSnapshot)snp.getSnapshot();
					data.addValue(1, DataFormatter.getNrOfBytesText(netSp.getNrOfTransferredBytes()));
					data.addValue(2, DataFormatter.getNanosDurationText(netSp.getDuration()));
					data.setData(snp);
					rangeTable.getChart().appendRangeLine(data);
	            }
				break;
				case CLASS_STATISTIC_SNAPSHOT:
	            {
					RangeLineTableDataSet data = new RangeLineTableDataSet(title, CLASS_GROUP, snpImg, snp.getSnapshot().getStartCollectionTimeStamp());
					if(snp.getSnapshot().getEndCollectionTimeStamp() != 0L) {
						data.appendRange(period, SNP_CLASS, title);
					}
					ClsSnapshot csp = (ClsSnapshot)snp.getSnapshot();
					data.addValue(1, DataFormatter.getNumberText(csp.getNrOfClasses()));
					data.addValue(2, DataFormatter.getNumberText(csp.getNrOfClassObjects()));
					data.setData(snp);
					rangeTable.getChart().appendRangeLine(data);
	            }
				break;
				case HPROF_DUMP_SNAPSHOT:
	            {
					RangeLineTableDataSet data = new RangeLineTableDataSet(title, HPROF_GROUP, snpImg, snp.getSnapshot().getStartCollectionTimeStamp());
					if(snp.getSnapshot().getEndCollectionTimeStamp() != 0L) {
						data.appendRange(period, SNP_HPROF, title);
					}
					HprofDumpSnapshot hprofSnp = (HprofDumpSnapshot)snp.getSnapshot();
					// Heap dump size and object count come from the dump's properties object, not
					// from the snapshot itself.
					data.addValue(1, DataFormatter.getNrOfBytesText(hprofSnp.getProperties().getSize()));
					data.addValue(2, DataFormatter.getNumberText(hprofSnp.getProperties().getNrOfObjects()));
					data.setData(snp);
					rangeTable.getChart().appendRangeLine(data);
	            }
				break;
				case THREAD_DUMP_SNAPSHOT:
	            {
					RangeLineTableDataSet data = new RangeLineTableDataSet(title, THREAD_DUMP_GROUP, snpImg, snp.getSnapshot().getStartCollectionTimeStamp());
					if(snp.getSnapshot().getEndCollectionTimeStamp() != 0L) {
						data.appendRange(period, SNP_THREAD, title);
					}
					data.setData(snp);
					rangeTable.getChart().appendRangeLine(data);
	            }
				break;
				case GC_SNAPSHOT:
	            {
					RangeLineTableDataSet data = new RangeLineTableDataSet(title, GC_GROUP, snpImg, snp.getSnapshot().getStartCollectionTimeStamp());
					if(snp.getSnapshot().getEndCollectionTimeStamp() != 0L) {
						data.appendRange(period, SNP_GC, title);
					}
					GcSnapshot gcSnp = (GcSnapshot)snp.getSnapshot();
					data.addValue(1, DataFormatter.getNumberText(gcSnp.getNrOfGcsTotal()));
					// GC total duration is formatted as microseconds, unlike the other duration
					// columns.
					data.addValue(2, DataFormatter.getMicrosDurationText(gcSnp.getDurationTotal()));
					data.setData(snp);
					rangeTable.getChart().appendRangeLine(data);
	            }
				break;
				case GC_HISTORY_FILE_DUMP_SNAPSHOT:
	            {
					// GC history file dumps share the GC group and color but fill no value
					// columns.
					RangeLineTableDataSet data = new RangeLineTableDataSet(title, GC_GROUP, snpImg, snp.getSnapshot().getStartCollectionTimeStamp());
					if(snp.getSnapshot().getEndCollectionTimeStamp() != 0L) {
						data.appendRange(period, SNP_GC, title);
					}
					data.setData(snp);
					rangeTable.getChart().appendRangeLine(data);
	            }
				break;
				default:
				    // Snapshot types without a case add no row. Nothing follows the switch in the
				    // loop, so continue behaves here like break.
				    continue;
			}
		}	
		// check if we have any empty group and if so we add an empty range entry to have the group visible
		for(TableGroup group : this.rangeTable.getChart().getGroups()) {
			// A spacer row is added only when a group's trace range line has content but the group
			// has no snapshot rows. Groups with neither stay empty. For example, if an allocation
			// trace ran but produced no snapshot, one blank row is added so its trace bar still
			// shows.
			if(!group.getRangeLine().isEmpty() && this.rangeTable.getChart().getItems(group).size() == 0) {
				// The spacer has an empty title and no image or start time; it only makes the
				// group render.
				RangeLineTableDataSet space = new RangeLineTableDataSet("", group); //$NON-NLS-1$
				this.rangeTable.getChart().appendRangeLine(space);
			}
		}
	}
	
	/** ranges/ spaces for all running traces */
	private void createTracesData() {
		// Creates fresh datasets on every call and installs them as the groups' range lines. These
		// are the lines that fillTraceRanges and the end-value updates later fill.
		this.classTrace = new RangeLineDataSet(I18n._ts(TextType.XCOL, "Class Statistic"));
		this.allocationTrace = new RangeLineDataSet(I18n._ts(TextType.XCOL, "Allocation Analysis"));
		this.perfTrace = new RangeLineDataSet(I18n._ts( TextType.XCOL, "Performance Hotspot Analysis"));
		this.methodTrace = new RangeLineDataSet(I18n._ts(TextType.XCOL, "Method Parameter Analysis"));
		this.syncTrace = new RangeLineDataSet(I18n._ts(TextType.XCOL, "Synchronization Analysis"));
		this.ioTrace = new RangeLineDataSet(I18n._ts(TextType.XCOL, "File I/O Analysis"));
		this.netTrace = new RangeLineDataSet(I18n._ts(TextType.XCOL, "Network I/O Analysis"));
		this.hprofTrace = new RangeLineDataSet(I18n._ts(TextType.XCOL, "Heap Dump"));
		this.threadDumpTrace = new RangeLineDataSet(I18n._ts(TextType.XCOL, "Thread Dump"));
		this.gcTrace = new RangeLineDataSet(I18n._ts(TextType.XCOL, "GC Analysis"));
		
		this.CLASS_GROUP.setRangeLine(this.classTrace);
		this.ALLOC_GROUP.setRangeLine(this.allocationTrace);
		this.PERF_GROUP.setRangeLine(this.perfTrace);
		this.MPT_GROUP.setRangeLine(this.methodTrace);
		this.SYNC_GROUP.setRangeLine(this.syncTrace);
		this.IO_GROUP.setRangeLine(this.ioTrace);
		this.NET_GROUP.setRangeLine(this.netTrace);
		this.HPROF_GROUP.setRangeLine(this.hprofTrace);
		this.THREAD_DUMP_GROUP.setRangeLine(this.threadDumpTrace);
		this.GC_GROUP.setRangeLine(this.gcTrace);
		
		// A dataset's data links it to a live trace. It starts empty here, and updateTracesTable
		// assigns it again while online.
		this.allocationTrace.setData( null );
		this.perfTrace.setData(null);
		this.methodTrace.setData(null);
		this.syncTrace.setData(null);
		this.ioTrace.setData(null);
		this.netTrace.setData(null);
		this.gcTrace.setData(null);
		
		// The append order fixes the order of groups on screen: allocation, performance, method
		// parameter, synchronization, file I/O, network, class statistic, heap dump, thread dump,
		// GC.
		this.rangeTable.getChart().appendRangeGroup(this.ALLOC_GROUP);
		this.rangeTable.getChart().appendRangeGroup(this.PERF_GROUP);
		this.rangeTable.getChart().appendRangeGroup(this.MPT_GROUP);
		this.rangeTable.getChart().appendRangeGroup(this.SYNC_GROUP);
		this.rangeTable.getChart().appendRangeGroup(this.IO_GROUP);
		this.rangeTable.getChart().appendRangeGroup(this.NET_GROUP);
		this.rangeTable.getChart().appendRangeGroup(this.CLASS_GROUP);
		this.rangeTable.getChart().appendRangeGroup(this.HPROF_GROUP);
		this.rangeTable.getChart().appendRangeGroup(this.THREAD_DUMP_GROUP);
		this.rangeTable.getChart().appendRangeGroup(this.GC_GROUP);
		
		// Trace ranges are filled at once, so the rows added next sit under trace lines that
		// already have content.
		this.updateTracesTable();
	}

	/**
	 * updates the traces tables
	 */
	private void updateTracesTable() {
		// Online, each live trace is attached by its class to the matching dataset, and
		// updateSection then draws ranges from the heart-beat info. Offline, the same ranges are
		// drawn directly from the recorded heart-beat info, without updateSection's start-time
		// check.
		if(this.isOnline()) {
			ProfilingTraceSet traces = getConfig().getProfilingTarget().getProfilingTraceSet();
			// A null or empty trace set leaves every dataset's data as it was, but updateSection
			// still recomputes the ranges.
			if(traces != null && traces.size() > 0) {
				for(ProfilingTrace trace : traces.get()) {
					if(trace instanceof AllocationTrace) {
						this.allocationTrace.setData(trace);
					} else if (trace instanceof PerformanceHotspotTrace) {
						this.perfTrace.setData(trace);
					} else if (trace instanceof MethodParameterTrace) {
						this.methodTrace.setData(trace);
					} else if (trace instanceof SynchronizationTrace) {
						this.syncTrace.setData(trace);
					} else if (trace instanceof IOTrace) {
						this.ioTrace.setData(trace);
					} else if (trace instanceof NetworkTrace) {
						this.netTrace.setData(trace);
					} else if (trace instanceof HprofDumpTrace) {
						this.hprofTrace.setData(trace);
					} else if (trace instanceof ThreadDumpTrace) {
						this.threadDumpTrace.setData(trace);
					} else if (trace instanceof GcTrace) {
						this.gcTrace.setData(trace);
					}
				}
			}
			this.updateSection();
		} else {
			// Offline display expects the controller to hold heart-beat info; there is no null
			// check here, unlike in updateSection.
			HeartBeatInfo hInfo = getConfig().getController().getHeartBeatInfo();
			// The class statistic line only gets start and end values. No life ranges are filled
			// for it.
			this.classTrace.setStartValue(hInfo.getStartTimeMillis());
			
			// Each dataset is cleared before refilling so ranges do not pile up on top of earlier
			// ones. Its start value is set before fillTraceRanges, which measures the first gap
			// from the dataset's minimum value.
			this.allocationTrace.clear();
			this.allocationTrace.setStartValue(hInfo.getStartTimeMillis());
			this.fillTraceRanges(this.allocationTrace, ProfilingTraceType.ALLOCATION_TRACE, hInfo);
			this.perfTrace.clear();
			this.perfTrace.setStartValue(hInfo.getStartTimeMillis());
			this.fillTraceRanges(this.perfTrace, ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE, hInfo);
			this.methodTrace.clear();
			this.methodTrace.setStartValue(hInfo.getStartTimeMillis());
			this.fillTraceRanges(this.methodTrace, ProfilingTraceType.METHOD_PARAMETER_TRACE, hInfo);
			this.syncTrace.clear();
			this.syncTrace.setStartValue(hInfo.getStartTimeMillis());
			this.fillTraceRanges(this.syncTrace, ProfilingTraceType.SYNCHRONIZATION_TRACE, hInfo);
			this.ioTrace.clear();
			this.ioTrace.setStartValue(hInfo.getStartTimeMillis());
			this.fillTraceRanges(this.ioTrace, ProfilingTraceType.IO_TRACE, hInfo);
			this.netTrace.clear();
			this.netTrace.setStartValue(hInfo.getStartTimeMillis());
			this.fillTraceRanges(this.netTrace, ProfilingTraceType.NETWORK_TRACE, hInfo);
			this.hprofTrace.clear();
			this.hprofTrace.setStartValue(hInfo.getStartTimeMillis());
			this.fillTraceRanges(this.hprofTrace, ProfilingTraceType.HPROF_DUMP, hInfo);
			this.threadDumpTrace.clear();
			this.threadDumpTrace.setStartValue(hInfo.getStartTimeMillis());
			this.fillTraceRanges(this.threadDumpTrace, ProfilingTraceType.THREAD_DUMP_TRACE, hInfo);
			this.gcTrace.clear();
			this.gcTrace.setStartValue(hInfo.getStartTimeMillis());
			this.fillTraceRanges(this.gcTrace, ProfilingTraceType.GC_TRACE, hInfo);
			
			// End values are set after filling, so every line spans the full heart-beat period
			// wherever its last range ended.
			this.classTrace.setEndValue(hInfo.getEndTimeMillis());
			this.allocationTrace.setEndValue(hInfo.getEndTimeMillis());
			this.perfTrace.setEndValue(hInfo.getEndTimeMillis());
			this.methodTrace.setEndValue(hInfo.getEndTimeMillis());
			this.syncTrace.setEndValue(hInfo.getEndTimeMillis());
			this.ioTrace.setEndValue(hInfo.getEndTimeMillis());
			this.netTrace.setEndValue(hInfo.getEndTimeMillis());
			this.hprofTrace.setEndValue(hInfo.getEndTimeMillis());
			this.threadDumpTrace.setEndValue(hInfo.getEndTimeMillis());
			this.gcTrace.setEndValue(hInfo.getEndTimeMillis());
			this.rangeTable.getChart().repaintControl();
		}
	}

	/**
	 * Updates the trace ranges from the current heart beat info.
	 */
	public void updateSection() {
		// A non-null classTrace means createTracesData has run and all datasets exist. Nothing is
		// redrawn until the heart-beat info has a positive start time.
		if (this.classTrace != null) {
		    HeartBeatInfo hInfo = getConfig().getController().getHeartBeatInfo();
    		if (hInfo != null && hInfo.getStartTimeMillis() > 0) {
    			this.allocationTrace.clear();
    			this.allocationTrace.setStartValue(hInfo.getStartTimeMillis());
    			this.fillTraceRanges(this.allocationTrace, ProfilingTraceType.ALLOCATION_TRACE, hInfo);
    			this.methodTrace.clear();
    			this.methodTrace.setStartValue(hInfo.getStartTimeMillis());
    			this.fillTraceRanges(this.methodTrace, ProfilingTraceType.METHOD_PARAMETER_TRACE, hInfo);
    			this.perfTrace.clear();
    			this.perfTrace.setStartValue(hInfo.getStartTimeMillis());
    			this.fillTraceRanges(this.perfTrace, ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE, hInfo);
    			this.syncTrace.clear();
    			this.syncTrace.setStartValue(hInfo.getStartTimeMillis());
    			this.fillTraceRanges(this.syncTrace, ProfilingTraceType.SYNCHRONIZATION_TRACE, hInfo);
    			this.ioTrace.clear();
    			this.ioTrace.setStartValue(hInfo.getStartTimeMillis());
    			this.fillTraceRanges(this.ioTrace, ProfilingTraceType.IO_TRACE, hInfo);
    			this.netTrace.clear();
    			this.netTrace.setStartValue(hInfo.getStartTimeMillis());
    			this.fillTraceRanges(this.netTrace, ProfilingTraceType.NETWORK_TRACE, hInfo);
    			this.hprofTrace.clear();
    			this.hprofTrace.setStartValue(hInfo.getStartTimeMillis());
    			this.fillTraceRanges(this.hprofTrace, ProfilingTraceType.HPROF_DUMP, hInfo);
    			this.threadDumpTrace.clear();
    			this.threadDumpTrace.setStartValue(hInfo.getStartTimeMillis());
    			this.fillTraceRanges(this.threadDumpTrace, ProfilingTraceType.THREAD_DUMP_TRACE, hInfo);
    			this.gcTrace.clear();
    			this.gcTrace.setStartValue(hInfo.getStartTimeMillis());
    			this.fillTraceRanges(this.gcTrace, ProfilingTraceType.GC_TRACE, hInfo);
    			/* update data range */
    			this.classTrace.setStartValue(hInfo.getStartTimeMillis());
    			this.classTrace.setEndValue(hInfo.getEndTimeMillis());
    			this.allocationTrace.setEndValue(hInfo.getEndTimeMillis());
    			this.perfTrace.setEndValue(hInfo.getEndTimeMillis());
    			this.methodTrace.setEndValue(hInfo.getEndTimeMillis());
    			this.syncTrace.setEndValue(hInfo.getEndTimeMillis());
    			this.ioTrace.setEndValue(hInfo.getEndTimeMillis());
    			this.netTrace.setEndValue(hInfo.getEndTimeMillis());
    			this.hprofTrace.setEndValue(hInfo.getEndTimeMillis());
    			this.threadDumpTrace.setEndValue(hInfo.getEndTimeMillis());
    			this.gcTrace.setEndValue(hInfo.getEndTimeMillis());
    			this.rangeTable.getChart().repaintControl();
    		}
		}
	}

	/**
	 * Maps the trace type to its range type, then walks the recorded life ranges, appending a gap
	 * and then a bar for each. For example, with minimum 1,000 and closed ranges 1,200 to 1,500
	 * and 1,800 to 2,100, it appends gap 200, bar 300, gap 300 and bar 300, and returns 600.
	 * Ranges must be in ascending order without overlap, because each gap is measured from the
	 * previous range's end.
	 */
	private long fillTraceRanges(RangeLineDataSet data, ProfilingTraceType type, HeartBeatInfo info) {
		RangeType rangeType = SNP_CLASS;
		switch (type) {
			case ALLOCATION_TRACE: rangeType = SNP_ALLOC; break;
			case PERFORMANCE_HOTSPOT_TRACE: rangeType = SNP_PERF; break;
			case METHOD_PARAMETER_TRACE: rangeType = SNP_METHOD; break;
			case SYNCHRONIZATION_TRACE: rangeType = SNP_SYNC; break;
			case IO_TRACE: rangeType = SNP_IO; break;
			case NETWORK_TRACE: rangeType = SNP_NET; break;
			case HPROF_DUMP: rangeType = SNP_HPROF; break;
			case THREAD_DUMP_TRACE: rangeType = SNP_THREAD; break;
			case GC_TRACE: rangeType = SNP_GC; break;
			// Trace types not listed keep the class statistic range type.
			default: break;
		}
		if (!info.getTraceLifeCycle(type).isEmpty()) {
			long duration = 0;
			long end = data.getMinValue();
			for (TraceLifeRange range : info.getTraceLifeCycle(type)) {
				duration += (range.getEndTS() - range.getStartTS());
				data.appendSpace(range.getStartTS() - end);
				if (range.isClosed()) {
					data.appendRange(range.getEndTS() - range.getStartTS(), rangeType, rangeType.getName());
					end = range.getEndTS();
				} else {
					// An open range is drawn up to the heart-beat end time, and the walk stops, so
					// any later ranges are not drawn.
					data.appendRange(info.getEndTimeMillis() - range.getStartTS(), rangeType, rangeType.getName());
					break;
				}
			}
			return duration;
		}
		return 0;
	}
	
	/**
	 * Maps a group to an icon path by identity. small = true returns the analysis icon, and small
	 * = false returns the path ending in _small. Any other group falls back to the allocation
	 * icons.
	 */
	protected String getIconKey( TableGroup group, boolean small ) {
		if(group == ALLOC_GROUP) {
			return small ? "profiling/allocation_analysis.gif" : "profiling/allocation_trace_small.png";
		} else if (group == PERF_GROUP) {
			return small ? "profiling/performance_analysis.gif" : "profiling/performance_trace_small.png";
		} else if (group == MPT_GROUP) {
			return small ? "profiling/method_analysis.gif" : "profiling/method_trace_small.png";
		} else if (group == SYNC_GROUP) {
			return small ? "profiling/synchronization_analysis.png" : "profiling/synchronization_trace_small.png";
		} else if (group == IO_GROUP) {
			return small ? "profiling/io_analysis.gif" : "profiling/io_trace_small.png";
		} else if (group == NET_GROUP) {
			return small ? "profiling/net_analysis.gif" : "profiling/net_trace_small.png";
		} else if (group == CLASS_GROUP) {
			return small ? "profiling/class_analysis.gif" : "profiling/classstatistic_trace_small.png";
		} else if (group == HPROF_GROUP) {
			return small ? "profiling/hprof_dump_analysis.png" : "profiling/heap_dump_small.png";
		} else if (group == THREAD_DUMP_GROUP) {
			return small ? "profiling/thread_analysis.gif" : "profiling/thread_dump_small.png";
		} else if (group == GC_GROUP) { 
			return small ? "profiling/gc_analysis.gif" : "profiling/gc_trace_small.png";
		}
		return small ? "profiling/allocation_analysis.gif" : "profiling/allocation_trace_small.png";
	}

	/**
	 * Stops trace events from reaching this section. The configuration and its controller must
	 * still be present when this is called.
	 */
	protected void dispose() {
        getConfig().getController().removeTraceListener( this );
	}

	/**
	 * @return true if the chart is selected
	 */
	public boolean isSelected() {
		// Valid only in graph mode, since rangeTable is null when table graphs are used.
		return this.rangeTable.getChart().isSelected();
	}

}
