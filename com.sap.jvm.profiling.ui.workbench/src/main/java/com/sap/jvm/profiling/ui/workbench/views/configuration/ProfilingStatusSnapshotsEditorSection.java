/*
 * Shows profiling snapshots and the periods in which each kind of analysis trace ran, as rows on a
 * time axis, and offers toolbar actions to start or stop analyses and to create snapshots.
 * createContents builds either a range-line table chart or an accessible table, depending on the
 * display preference, and registers for trace and snapshot events. refreshSection rebuilds the
 * chart: createTracesData adds one group per analysis type, updateTracesTable and updateSection
 * draw each group's active periods from the heart beat info, and createSnapshotsTable adds one row
 * per snapshot. In chart mode, range selections and the value bar are mirrored with the heart beat
 * section. The heart beat section works in offsets from its start time, while the chart works in
 * absolute milliseconds, so every hand-over adds or subtracts that start time.
 */
package com.sap.jvm.profiling.ui.workbench.views.configuration;

import com.sap.jvm.profiling.controller.Controller;
import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.controller.SnapshotListener;
import com.sap.jvm.profiling.controller.action.ActionFactory;
import com.sap.jvm.profiling.controller.action.ActionSet;
import com.sap.jvm.profiling.controller.model.HeartBeatInfo;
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
import com.sap.jvm.profiling.ui.graph.RangeLineSelectionListener;
import com.sap.jvm.profiling.ui.graph.RangeTableGraphSelectionListener;
import com.sap.jvm.profiling.ui.graph.axes.InvalidSelectionRange;
import com.sap.jvm.profiling.ui.graph.axes.RasterAnchorsList;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineDataSet.RangeType;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineDataSet.TimeStamp;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineTableDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineTableDataSet.TableGroup;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Image;
import com.sap.jvm.profiling.ui.graph.swt.controls.RangeLineTableControl;
import com.sap.jvm.profiling.ui.graph.swt.renderer.Util;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationTreeRenderer;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingTarget;
import com.sap.jvm.profiling.ui.widgets.dialogs.TraceStatusDialog;
import com.sap.jvm.profiling.ui.workbench.dialogs.ProfilingConfigurationDialog;
import com.sap.jvm.profiling.ui.workbench.preferences.DisplayPreferencesPage;
import com.sap.jvm.profiling.ui.workbench.util.AsyncRunnerWithDisconnectDialog;
import com.sap.jvm.profiling.ui.workbench.util.AsyncRunnerWithDisconnectDialog.AsyncRunnable;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingHeartBeatEditorSection.GraphAxesRasterAdapter;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingHeartBeatEditorSection.TimeAxisCaptionProvider;
import com.sap.jvm.profiling.ui.workbench.views.management.ProfilingViewUtils;
import com.sap.jvm.profiling.ui.workbench.views.management.ViewManagerFactory;
import com.sap.jvm.profiling.ui.workbench.widgets.cls.CreateClsUiAction;
import com.sap.jvm.profiling.ui.workbench.widgets.hprof.HprofDumpUiAction;
import com.sap.jvm.profiling.ui.workbench.widgets.thread.ThreadDumpUiAction;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Shows all profiling snapshots and their time ranges, synchronized with
 * the {@link ProfilingHeartBeatEditorSection}
 */
public final class ProfilingStatusSnapshotsEditorSection extends
		ProfilingConfigurationStatusEditor.StatusFormSection implements TraceListener {
	
	/**
	 * Chart-only actions: actExpand packs the table and actCollapse maximizes the graph.
	 * fillToolBar adds them only when rangeTable exists, whether the view is online or offline.
	 */
	private Action actExpand;
	private Action actCollapse;
	
	/**
	 * Snapshot-creation actions, one per trace type. They are created once in createActions, and
	 * fillToolBar sets them to null when the view is offline.
	 */
	private Action actCreateAllocSnp;
	private Action actCreatePerfSnp;
	private Action actCreateMPTSnp;
	private Action actCreateSyncSnp;
	private Action actCreateIOSnp;
	private Action actCreateNetSnp;
	private Action actCreateGcSnp;
	private Action actCreateThreadDumpSnp;
	/**
	 * fillToolBar's offline branch clears the action fields only when startTrace is non-null, so
	 * startTrace also shows whether createActions has run and not yet been cleared.
	 */
	private Action startTrace;
	private Action stopTrace;
	private Action actDisSnp;
	private Action traceInfo;
	private Action dumpHeap;
	private Action dumpThread;
	private Action actCreateClassStatisticSnp;
	
	/**
	 * Table group for allocation snapshots. The first string is the group title column (index 0),
	 * and the others are headers for value columns 1 and 2, which createSnapshotsTable fills with
	 * addValue. Each group gets a fresh trace line through setRangeLine on every refresh.
	 */
	private RangeLineTableDataSet.TableGroup ALLOC_GROUP = new RangeLineTableDataSet.TableGroup(new String[] {
			I18n._ts(I18n.TextType.XCOL, "Allocation Analysis"),
			I18n._ts(I18n.TextType.XCOL, "Objects"),
			I18n._ts(I18n.TextType.XCOL, "Bytes")});

	private RangeLineTableDataSet.TableGroup PERF_GROUP = new RangeLineTableDataSet.TableGroup(new String[] {
			I18n._ts(I18n.TextType.XCOL, "Performance Hotspot Analysis"),
			I18n._ts(I18n.TextType.XCOL, "Samples"),
			I18n._ts(I18n.TextType.XCOL, "Duration")});

	/**
	 * Only two columns, so createSnapshotsTable fills only value column 1 for method parameter
	 * snapshots.
	 */
	private RangeLineTableDataSet.TableGroup MPT_GROUP = new RangeLineTableDataSet.TableGroup(new String[] {
			I18n._ts(I18n.TextType.XCOL, "Method Parameter Analysis"),
			I18n._ts(I18n.TextType.XCOL, "Invocations")});

	private RangeLineTableDataSet.TableGroup SYNC_GROUP = new RangeLineTableDataSet.TableGroup(new String[] {
			I18n._ts(I18n.TextType.XCOL, "Synchronization Analysis"),
			I18n._ts(I18n.TextType.XCOL, "Blocked Time"),
			I18n._ts(I18n.TextType.XCOL, "Block Count")});

	private RangeLineTableDataSet.TableGroup IO_GROUP = new RangeLineTableDataSet.TableGroup(new String[] {
			I18n._ts(I18n.TextType.XCOL, "File I/O Analysis"),
			I18n._ts(I18n.TextType.XCOL, "Transferred Bytes"),
			I18n._ts(I18n.TextType.XCOL, "Duration")});

	private RangeLineTableDataSet.TableGroup NET_GROUP = new RangeLineTableDataSet.TableGroup(new String[] {
			I18n._ts(I18n.TextType.XCOL, "Network I/O Analysis"),
			I18n._ts(I18n.TextType.XCOL, "Transferred Bytes"),
			I18n._ts(I18n.TextType.XCOL, "Duration")});


	private RangeLineTableDataSet.TableGroup CLASS_GROUP = new RangeLineTableDataSet.TableGroup(new String[] {
			I18n._ts(I18n.TextType.XCOL, "Class Statistic"), 
			I18n._ts(I18n.TextType.XCOL, "Classes"), 
			I18n._ts(I18n.TextType.XCOL, "Objects")});

	private RangeLineTableDataSet.TableGroup HPROF_GROUP = new RangeLineTableDataSet.TableGroup(new String[] {
			I18n._ts(I18n.TextType.XCOL, "Heap Dump"), 
			I18n._ts(I18n.TextType.XCOL, "Size"),
			I18n._ts(I18n.TextType.XCOL, "Inspected Objects")});

	/**
	 * The constructor sets no icons or alignments for this group, and createSnapshotsTable adds no
	 * values to its rows.
	 */
	private RangeLineTableDataSet.TableGroup THREAD_DUMP_GROUP = new RangeLineTableDataSet.TableGroup(new String[] {
			I18n._ts(I18n.TextType.XCOL, "Thread Dump"), 
			I18n._ts(I18n.TextType.XCOL, "Size"),
			I18n._ts(I18n.TextType.XCOL, "Inspected Threads")});
	
	private RangeLineTableDataSet.TableGroup GC_GROUP = new RangeLineTableDataSet.TableGroup(new String[] {
			I18n._ts(I18n.TextType.XCOL, "GC Analysis"), 
			I18n._ts(I18n.TextType.XCOL, "GCs"),
			I18n._ts(I18n.TextType.XCOL, "Duration")});
	
	
	/**
	 * Range type that sets the label, tooltip and colour of allocation ranges. It is used both for
	 * snapshot collection periods, labelled with the name plus " Snapshot", and for trace life
	 * ranges drawn by fillTraceRanges.
	 */
	private RangeLineDataSet.RangeType SNP_ALLOC = RangeLineDataSet.createType(
			I18n._ts(I18n.TextType.XCOL, "Allocation Analysis"),
			I18n._ts(I18n.TextType.XTOL, "The collection period of the allocation analysis."),
			ProfilingColors.ALLOCATION_COLOR);

	private RangeLineDataSet.RangeType SNP_PERF = RangeLineDataSet.createType(
			I18n._ts(I18n.TextType.XCOL, "Performance Hotspot Analysis"),
			I18n._ts(I18n.TextType.XTOL, "The collection period of the performance hotspot analysis."),
			ProfilingColors.PERFORMANCE_COLOR);
	
	private RangeLineDataSet.RangeType SNP_METHOD = RangeLineDataSet.createType(
			I18n._ts(I18n.TextType.XCOL, "Method Parameter Analysis"),
			I18n._ts(I18n.TextType.XTOL, "The collection period of the method parameter analysis."),
			ProfilingColors.MPT_COLOR);
	
	private RangeLineDataSet.RangeType SNP_SYNC = RangeLineDataSet.createType(
			I18n._ts(I18n.TextType.XCOL, "Synchronization Analysis"),
			I18n._ts(I18n.TextType.XTOL, "The collection period of the synchronization analysis."),
			ProfilingColors.SYNCHRONIZATION_COLOR);
	
	private RangeLineDataSet.RangeType SNP_IO = RangeLineDataSet.createType(
			I18n._ts(I18n.TextType.XCOL, "File I/O Analysis"),
			I18n._ts(I18n.TextType.XTOL, "The collection period of the file I/O analysis."),
			ProfilingColors.FILE_IO_COLOR);
	
	private RangeLineDataSet.RangeType SNP_NET = RangeLineDataSet.createType(
			I18n._ts(I18n.TextType.XCOL, "Network I/O Analysis"),
			I18n._ts(I18n.TextType.XTOL, "The collection period of the network I/O analysis."),
			ProfilingColors.NETWORK_IO_COLOR);
	
	/**
	 * Unlike the other range types, this one uses an explicit RGB colour. fillTraceRanges also
	 * falls back to it for any trace type without its own case.
	 */
	private RangeLineDataSet.RangeType SNP_CLASS = RangeLineDataSet.createType(
			I18n._ts(I18n.TextType.XCOL, "Class Statistic"),
			I18n._ts(I18n.TextType.XTOL, "The time stamp of the class statistic."),
			new Color(204, 231, 169));

	private RangeLineDataSet.RangeType SNP_HPROF = RangeLineDataSet.createType(
			I18n._ts(I18n.TextType.XCOL, "Heap Dump"),
			I18n._ts(I18n.TextType.XTOL, "The collection period of the heap dump."),
			ProfilingColors.HPROF_COLOR);
	
	private RangeLineDataSet.RangeType SNP_GC = RangeLineDataSet.createType(
			I18n._ts(I18n.TextType.XCOL, "GC Analysis"),
			I18n._ts(I18n.TextType.XTOL, "The collection period of the GC analysis."),
			ProfilingColors.GC_COLOR);
	
	private RangeLineDataSet.RangeType SNP_THREAD = RangeLineDataSet.createType(
			I18n._ts(I18n.TextType.XCOL, "Thread Dump"),
			I18n._ts(I18n.TextType.XTOL, "The time stamp of the thread dump."),
			ProfilingColors.THREAD_DUMP_COLOR);
	
	/**
	 * Exactly one of rangeTable and snpAccTable is created in createContents. rangeTable stays
	 * null when the table-graphs preference is on, and snpAccTable stays null otherwise.
	 */
	private RangeLineTableControl rangeTable;
	private ProfilingSnapshotsACCTable snpAccTable;
	/**
	 * Set only at the end of createContents. Until then refreshSection returns at once, because
	 * neither table nor the actions exist yet.
	 */
	private boolean periodSectionInitialized = false;
	private Composite graohArea;
	
	/**
	 * Trace lines, one per group, recreated by createTracesData on each chart refresh.
	 * updateSection uses a non-null classTrace as the sign that these lines exist.
	 */
	private RangeLineDataSet classTrace;
	private RangeLineDataSet allocationTrace;
	private RangeLineDataSet perfTrace;
	private RangeLineDataSet methodTrace;
	private RangeLineDataSet syncTrace;
	private RangeLineDataSet ioTrace;
	private RangeLineDataSet netTrace;
	private RangeLineDataSet hprofTrace;
	private RangeLineDataSet threadDumpTrace;
	private RangeLineDataSet gcTrace;
	
	/**
	 * Peer section that shows the heart beat graph. Its heart beat info decides whether the value
	 * bar and range selection are enabled here.
	 */
	private ProfilingHeartBeatEditorSection heartBeatSection;

	/**
	 * Builds the section titled "Analysis Overview". In chart mode it also styles the table groups
	 * and subscribes to the heart beat section's value bar and selection, so that changes there
	 * are shown in this chart.
	 */
	public ProfilingStatusSnapshotsEditorSection(ProfilingHeartBeatEditorSection section) {
		super(I18n._ts(I18n.TextType.XGRP, "Analysis Overview"),true,true);
		
		// Icons, alignments and the synchronisation listeners apply only to the range-line chart.
		// The accessible table used with the table-graphs preference needs none of them.
		if (!DisplayPreferencesPage.useTableGraphs()) {
			// Column 0 carries the analysis icon next to the group title. Columns 1 and 2 get
			// decorator icons that match the kind of value shown, such as a sum, a memory size or
			// a duration.
			ALLOC_GROUP.setColumnImage(0, Util.getImage(ProfilingIconsPlugin.getImage("profiling/allocation_analysis.gif")));
			ALLOC_GROUP.setColumnImage(1, Util.getImage(ProfilingIconsPlugin.getImage("decorators/sum.gif")));
			ALLOC_GROUP.setColumnImage(2, Util.getImage(ProfilingIconsPlugin.getImage("decorators/mem_size.gif")));

			PERF_GROUP.setColumnImage(0, Util.getImage(ProfilingIconsPlugin.getImage("profiling/performance_analysis.gif")));
			PERF_GROUP.setColumnImage(1, Util.getImage(ProfilingIconsPlugin.getImage("decorators/sum.gif")));
			PERF_GROUP.setColumnImage(2, Util.getImage(ProfilingIconsPlugin.getImage("decorators/duration.gif")));

			CLASS_GROUP.setColumnImage(0, Util.getImage(ProfilingIconsPlugin.getImage("profiling/class_analysis.gif")));
			CLASS_GROUP.setColumnImage(1, Util.getImage(ProfilingIconsPlugin.getImage("decorators/sum.gif")));
			CLASS_GROUP.setColumnImage(2, Util.getImage(ProfilingIconsPlugin.getImage("decorators/mem_size.gif")));

			MPT_GROUP.setColumnImage(0, Util.getImage(ProfilingIconsPlugin.getImage("profiling/method_parameter_analysis.gif")));
			MPT_GROUP.setColumnImage(1, Util.getImage(ProfilingIconsPlugin.getImage("decorators/sum.gif")));

			SYNC_GROUP.setColumnImage(0, Util.getImage(ProfilingIconsPlugin.getImage("profiling/synchronization_analysis.png")));
			SYNC_GROUP.setColumnImage(1, Util.getImage(ProfilingIconsPlugin.getImage("decorators/duration.gif")));
			SYNC_GROUP.setColumnImage(2, Util.getImage(ProfilingIconsPlugin.getImage("decorators/sum.gif")));

			IO_GROUP.setColumnImage(0, Util.getImage(ProfilingIconsPlugin.getImage("profiling/io_analysis.gif")));
			IO_GROUP.setColumnImage(1, Util.getImage(ProfilingIconsPlugin.getImage("decorators/mem_size.gif")));
			IO_GROUP.setColumnImage(2, Util.getImage(ProfilingIconsPlugin.getImage("decorators/duration.gif")));

			NET_GROUP.setColumnImage(0, Util.getImage(ProfilingIconsPlugin.getImage("profiling/net_analysis.gif")));
			NET_GROUP.setColumnImage(1, Util.getImage(ProfilingIconsPlugin.getImage("decorators/mem_size.gif")));
			NET_GROUP.setColumnImage(2, Util.getImage(ProfilingIconsPlugin.getImage("decorators/duration.gif")));

			HPROF_GROUP.setColumnImage(0, Util.getImage(ProfilingIconsPlugin.getImage("profiling/hprof_dump_analysis.png")));
			HPROF_GROUP.setColumnImage(1, Util.getImage(ProfilingIconsPlugin.getImage("decorators/mem_size.gif")));
			HPROF_GROUP.setColumnImage(2, Util.getImage(ProfilingIconsPlugin.getImage("decorators/duration.gif")));

			GC_GROUP.setColumnImage(0, Util.getImage(ProfilingIconsPlugin.getImage("profiling/gc_analysis.gif")));
			GC_GROUP.setColumnImage(1, Util.getImage(ProfilingIconsPlugin.getImage("decorators/sum.gif")));
			GC_GROUP.setColumnImage(2, Util.getImage(ProfilingIconsPlugin.getImage("decorators/duration.gif")));

			// Value cells in columns 1 and 2 are right-aligned so numbers line up, while all
			// headers, including the title column, are left-aligned.
			ALLOC_GROUP.setColumnAlignment(1, TableGroup.Align.RIGHT);
			PERF_GROUP.setColumnAlignment(1, TableGroup.Align.RIGHT);
			MPT_GROUP.setColumnAlignment(1, TableGroup.Align.RIGHT);
			SYNC_GROUP.setColumnAlignment(1, TableGroup.Align.RIGHT);
			IO_GROUP.setColumnAlignment(1, TableGroup.Align.RIGHT);
			NET_GROUP.setColumnAlignment(1, TableGroup.Align.RIGHT);
			CLASS_GROUP.setColumnAlignment(1, TableGroup.Align.RIGHT);
			HPROF_GROUP.setColumnAlignment(1, TableGroup.Align.RIGHT);
			GC_GROUP.setColumnAlignment(1, TableGroup.Align.RIGHT);
			
			ALLOC_GROUP.setColumnAlignment(2, TableGroup.Align.RIGHT);
			PERF_GROUP.setColumnAlignment(2, TableGroup.Align.RIGHT);
			SYNC_GROUP.setColumnAlignment(2, TableGroup.Align.RIGHT);
			CLASS_GROUP.setColumnAlignment(2, TableGroup.Align.RIGHT);
			IO_GROUP.setColumnAlignment(2, TableGroup.Align.RIGHT);
			NET_GROUP.setColumnAlignment(2, TableGroup.Align.RIGHT);
			HPROF_GROUP.setColumnAlignment(2, TableGroup.Align.RIGHT);
			GC_GROUP.setColumnAlignment(2, TableGroup.Align.RIGHT);
			
			ALLOC_GROUP.setColumnHeaderAlignment(0, TableGroup.Align.LEFT);
			PERF_GROUP.setColumnHeaderAlignment(0, TableGroup.Align.LEFT);
			MPT_GROUP.setColumnHeaderAlignment(0, TableGroup.Align.LEFT);
			SYNC_GROUP.setColumnHeaderAlignment(0, TableGroup.Align.LEFT);
			IO_GROUP.setColumnHeaderAlignment(0, TableGroup.Align.LEFT);
			NET_GROUP.setColumnHeaderAlignment(0, TableGroup.Align.LEFT);
			CLASS_GROUP.setColumnHeaderAlignment(0, TableGroup.Align.LEFT);
			HPROF_GROUP.setColumnHeaderAlignment(0, TableGroup.Align.LEFT);
			GC_GROUP.setColumnHeaderAlignment(0, TableGroup.Align.LEFT);
	
			ALLOC_GROUP.setColumnHeaderAlignment(1, TableGroup.Align.LEFT);
			IO_GROUP.setColumnHeaderAlignment(1, TableGroup.Align.LEFT);
			PERF_GROUP.setColumnHeaderAlignment(1, TableGroup.Align.LEFT);
			MPT_GROUP.setColumnHeaderAlignment(1, TableGroup.Align.LEFT);
			SYNC_GROUP.setColumnHeaderAlignment(1, TableGroup.Align.LEFT);
			NET_GROUP.setColumnHeaderAlignment(1, TableGroup.Align.LEFT);
			CLASS_GROUP.setColumnHeaderAlignment(1, TableGroup.Align.LEFT);
			HPROF_GROUP.setColumnHeaderAlignment(1, TableGroup.Align.LEFT);
			GC_GROUP.setColumnHeaderAlignment(1, TableGroup.Align.LEFT);
			
			ALLOC_GROUP.setColumnHeaderAlignment(2, TableGroup.Align.LEFT);
			IO_GROUP.setColumnHeaderAlignment(2, TableGroup.Align.LEFT);
			PERF_GROUP.setColumnHeaderAlignment(2, TableGroup.Align.LEFT);
			SYNC_GROUP.setColumnHeaderAlignment(2, TableGroup.Align.LEFT);
			NET_GROUP.setColumnHeaderAlignment(2, TableGroup.Align.LEFT);
			CLASS_GROUP.setColumnHeaderAlignment(2, TableGroup.Align.LEFT);
			HPROF_GROUP.setColumnHeaderAlignment(2, TableGroup.Align.LEFT);
			GC_GROUP.setColumnHeaderAlignment(2, TableGroup.Align.LEFT);
		
			// Mirrors the heart beat section's value bar. pos is an offset in milliseconds from
			// the heart beat start, so it is shifted to absolute time. For example, start
			// 1,000,000 and pos 2500.7 give 1,002,500, because the cast to long truncates.
			section.addLineGraphValueBarListener(new LineGraphValueBarListener() {
	
				@Override
				public void positionChanged(double pos, boolean positionSet) {
					// The value bar can move before a configuration or controller is available.
					// Returning early avoids dereferencing getConfig() or the controller while
					// they are null.
					if (getConfig() == null) return;
					if (getConfig().getController() == null) return;
					long ts = getConfig().getController().getHeartBeatInfo().getStartTimeMillis();
					rangeTable.getChart().setValueBarPosition(ts + (long) pos);
				}
	
				@Override
				public void valueBarClosed() {}
				
			});
			// Copies range selections from the heart beat graph into this chart, converting both
			// offset bounds to absolute time. For example, min 500 and max 1500 with start
			// 1,000,000 select 1,000,500 to 1,001,500.
			section.addLineGraphSelectionListener(new LineGraphSelectionAdapter() {

				@Override
				public void horizontalRangeSelected(double min, double max, List<InvalidSelectionRange> ranges) {
					long ts = getConfig().getController().getHeartBeatInfo().getStartTimeMillis();
					rangeTable.getChart().selectRange((long) min + ts, (long) max + ts);
				}

				@Override
				public void horizontalRangeSelectionChanged(double min,double max, List<InvalidSelectionRange> ranges) {
					long ts = getConfig().getController().getHeartBeatInfo().getStartTimeMillis();
					rangeTable.getChart().selectRange((long) min + ts, (long) max + ts);
				}

				@Override
				public void selectionReset() {
					// A reset in the heart beat graph also clears the selected range in this
					// chart.
					rangeTable.getChart().resetRangeSelection(true);
				}

			});
		}
		// Stored in both display modes, because createContents and refreshSection read its heart
		// beat info to decide whether value bar and range selection are enabled.
		this.heartBeatSection = section;
	}

	/**
	 * Trace events may arrive on a non-UI thread, so the work is posted to the display thread with
	 * asyncExec. Trace lines exist only in chart mode, so only there is the traces table updated.
	 * The toolbar is refreshed in both modes, because the enabled actions depend on the active
	 * traces.
	 */
	@Override
	public void traceDisabled(ProfilingTrace trace, long disabledTimeStamp) {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (!DisplayPreferencesPage.useTableGraphs()) {
					updateTracesTable();
				}
				updateToolbar();
			}
		});
	}

	/**
	 * Same handling as traceDisabled: on the UI thread, the trace lines (chart mode only) and the
	 * toolbar are rebuilt from the current trace set.
	 */
	@Override
	public void traceEnabled(ProfilingTrace trace, long enableTimeStamp) {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (!DisplayPreferencesPage.useTableGraphs()) {
					updateTracesTable();
				}
				updateToolbar();
			}
		});
	}

	/**
	 * Fills the section toolbar. Online, the enabled state of each action is derived from the
	 * current trace set and the target's capabilities, and one create-snapshot action is added per
	 * active trace type. Offline, the action fields are cleared.
	 */
	@Override
	protected void fillToolBar(IToolBarManager manager) {
		if (getView().isOnline()) {
			ProfilingTarget target = getConfig().getProfilingTarget();
			ProfilingTraceSet traceSet = target.getProfilingTraceSet();
			// A missing trace set is treated as an empty array, so the length checks and the loop
			// below need no further null checks.
			ProfilingTrace[] traces = traceSet == null ? new ProfilingTrace[0]: traceSet.get();
			boolean hasHeapDumpSupport = target.getCapabilities().getSystemInfo().supportsHprofDump();
			boolean hasActiveHeapDump = traceSet != null && traceSet.contains(ProfilingTraceType.HPROF_DUMP);
			// Because && binds tighter than ||, this is true whenever traces is non-empty. For
			// example, a heap dump trace alone gives length 1 and thus true, and an empty set
			// gives false.
			boolean hasActiveAnalysis = hasActiveHeapDump && traces.length > 1 || traces.length > 0;
			// Starting is allowed only when nothing runs at all. Stopping needs an active analysis
			// and no running heap dump. So a single heap dump trace disables both start and stop.
			startTrace.setEnabled(!hasActiveHeapDump && traces.length == 0);
			stopTrace.setEnabled(!hasActiveHeapDump && hasActiveAnalysis);
			traceInfo.setEnabled(hasActiveAnalysis);
			// Heap dumps are offered only when the target's system info reports support, and not
			// while a heap dump trace is already in the set.
			dumpHeap.setEnabled(hasHeapDumpSupport && !hasActiveHeapDump);
			dumpThread.setEnabled(target.getCapabilities().getSystemInfo().supportsThreadDump());
			actCreateClassStatisticSnp.setEnabled(target.getCapabilities().getSystemInfo().supportsClassStatisticDumps());
	
			manager.add(startTrace);
			manager.add(stopTrace);
			manager.add(traceInfo);
			manager.add(dumpHeap);
			manager.add(actCreateClassStatisticSnp);
			manager.add(new Separator());
			// Adds one create-snapshot action for each active trace whose type has one. Other
			// types, such as HPROF_DUMP or GC traces, fall through to default. With no traces at
			// all, the permanently disabled actDisSnp placeholder is shown instead.
			if (traces.length > 0) {
				for (ProfilingTrace trace : traces) {
					switch (trace.getType()) {
					case ALLOCATION_TRACE:
						manager.add(actCreateAllocSnp);
						break;
					case PERFORMANCE_HOTSPOT_TRACE:
						manager.add(actCreatePerfSnp);
						break;
					case METHOD_PARAMETER_TRACE:
						manager.add(actCreateMPTSnp);
						break;
					case SYNCHRONIZATION_TRACE:
						manager.add(actCreateSyncSnp);
						break;
					case IO_TRACE:
						manager.add(actCreateIOSnp);
						break;
					case NETWORK_TRACE:
						manager.add(actCreateNetSnp);
						break;
					case THREAD_DUMP_TRACE:
						manager.add(actCreateThreadDumpSnp);
						break;
					default:
						break;
					}
				}
			} else {
				manager.add(actDisSnp);
			}
			// The GC snapshot action is added in every online state, independent of which traces
			// are active.
			manager.add(actCreateGcSnp);
			manager.add(new Separator());
		} else {
			// Offline, the create, start and stop actions are dropped so that no toolbar entry can
			// send requests to a target that is no longer connected. The startTrace check skips
			// this when createActions has not run or the fields are already cleared.
			if (startTrace != null) {
				actCreateAllocSnp = null;
				actCreatePerfSnp = null;
				actCreateMPTSnp = null;
				actCreateSyncSnp = null;
				actCreateIOSnp = null;
				actCreateNetSnp = null;
				actCreateGcSnp = null;
				actCreateClassStatisticSnp = null;
				actCreateThreadDumpSnp = null;
				startTrace = null;
				stopTrace = null;
			}
		}
		// Expand and collapse act on the chart only, so they appear only when rangeTable was
		// created.
		if (rangeTable != null) {
			manager.add(actExpand);
			manager.add(actCollapse);
		}
	}

	/**
	 * Builds the section body once. Either a chart (with selection sync, raster snapping and
	 * double-click navigation) or an accessible table is created. The section then registers for
	 * trace and snapshot events, creates the actions, and finally marks itself initialized so that
	 * refreshSection may run.
	 */
	@Override
	protected void createContents(Composite parent) {

		// One double-buffered composite with a fill layout holds whichever control the preference
		// selects, and it becomes the form's content.
		graohArea = getToolkit().createComposite(parent, SWT.DOUBLE_BUFFERED);
		graohArea.setLayout(new FillLayout());
		getForm().setContent(graohArea);
		
		if (!DisplayPreferencesPage.useTableGraphs()) {
			// The time axis captions are taken from the controller's heart beat info, so axis
			// labels follow the monitored JVM's timeline.
			rangeTable = new RangeLineTableControl(graohArea, SWT.V_SCROLL);
			rangeTable.getChart()
					.setAxisCaptionProvider(new TimeAxisCaptionProvider(
							getView().getConfiguration().getController().getHeartBeatInfo()));
	
			// The value bar and range selection only make sense against a heart beat timeline.
			// They are enabled here only if heart beat info is already present, and refreshSection
			// turns them on or off later.
			if (this.heartBeatSection.getHeartBeatInfo() != null) {
				rangeTable.getChart().enableValueBar(true);
				rangeTable.getChart().enableRangeSelection(true);
				
				// snap range selections of the table graph to the
				// time stamps of the performance cycle
				rangeTable.getChart().enableRasterSelection(new RasterAnchorsList() {
					@Override
					public long getLength() {
						// The raster anchors are the points of the configuration's performance
						// cycle. getValueAt converts each point's x offset to absolute time by
						// adding the heart beat start, matching the chart's time axis.
						return getConfig().performanceCycle.getSize();
					}
		
					@Override
					public double getValueAt(long idx) {
						return getConfig().performanceCycle.getValueAt(idx).x
				    			+ heartBeatSection.getHeartBeatInfo().getStartTimeMillis();
					}
				});
				
				// Mirrors the chart's range selection back to the heart beat section, converting
				// absolute time to offsets. For example, min 1,003,000 and max 1,004,000 with
				// start 1,000,000 select 3000 to 4000 there.
				rangeTable.getChart().addGraphSelectionListener(new RangeTableGraphSelectionListener() {

					@Override
					public void selectionClickedOn() {
						
					}

					@Override
					public void selected(long min, long max) {
						long startTs = heartBeatSection.getHeartBeatInfo().getStartTimeMillis();
						heartBeatSection.setSelection(min-startTs, max-startTs);
					}

					@Override
					public void selectionChanged(long min, long max) {
						long startTs = heartBeatSection.getHeartBeatInfo().getStartTimeMillis();
						heartBeatSection.setSelection(min-startTs, max-startTs);
					}

					@Override
					public void selectionReset() {
						heartBeatSection.resetSelection();
					}
					
				});
			}
	
			// Uses the heart beat section's raster adapter so that grid steps are computed the
			// same way as in the heart beat graph.
			rangeTable.getChart().setRasterAdapter(new GraphAxesRasterAdapter(rangeTable.getChart().getRenderer()));
			// Double-clicking a snapshot row or a time stamp opens that snapshot's status view.
			// Rows whose data is not a SnapshotController, such as the trace group lines, are
			// ignored by the row handler.
			rangeTable.getChart().addRangeLineSelectionListener(new RangeLineSelectionListener<RangeLineTableDataSet>() {
	
				@Override
				public void lineDoubleClickSelection(RangeLineTableDataSet data) {
					if (data.getData() != null && data.getData() instanceof SnapshotController) {
						ViewManagerFactory.get().getViewManager(getConfig())
								.showSnapshotStatusView((SnapshotController) data.getData(), true);
					}
				}
	
				@Override
				public void lineSelected(RangeLineTableDataSet data) {
				}
	
				@Override
				public void lineContextSelected(RangeLineTableDataSet data, long value) {
				}
	
				@Override
				public void cellSelected(RangeLineTableDataSet data, int col) {
				}
	
				@Override
				public void rangeLineSelected(RangeLineTableDataSet data) {
				}
	
				@Override
				public void timeStampDoubleClicked(TimeStamp stamp) {
					// Time stamps with data are cast straight to SnapshotController, so any other
					// data attached to a time stamp would fail with a ClassCastException here.
					if (stamp.getData() != null) {
						ViewManagerFactory.get().getViewManager(getConfig())
								.showSnapshotStatusView((SnapshotController) stamp.getData(), true);
					}
				}
			});
			// Gives screen readers a name made of the section title and a description of the
			// chart.
			rangeTable.setAccessibleControlName(getSection().getText()+ ',' + 
							I18n._s("visual representation of profiling snapshots lifecycle"));

		} else {
			// In accessible mode, snapshots are listed in a plain table, which refreshSection
			// refills from all snapshots of the configuration.
			snpAccTable = new ProfilingSnapshotsACCTable(graohArea, getConfig(),getSectionName());
		}
		
		// Registered as a trace listener so that traceEnabled and traceDisabled update the lines
		// and the toolbar. dispose removes this registration.
		getView().getConfiguration().getController().registerTraceListener(this);
		// Any snapshot creation, removal or rename refreshes the whole view on the UI thread,
		// which in turn rebuilds this section's rows.
		getView().getConfiguration().getController().registerSnapshotListener(new SnapshotListener() {
			@Override
			public void snapshotCreated(Snapshot snapshot, Controller controller) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						getView().refresh();
					}
				});
			}
			@Override
			public void snapshotRemoved(Snapshot snapshot, Controller controller) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						getView().refresh();
					}
				});
			}
			@Override
			public void snapshotRenamed(Snapshot snapshot, Controller controller,
					String oldName, String newName) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						getView().refresh();
					}
				});
			}
		});

		// Actions are created after the controls. fillToolBar dereferences them while online, so
		// the toolbar must not be filled online before this point.
		createActions();
		
		periodSectionInitialized = true;
	}

	/**
	 * Rebuilds the section's content. In accessible mode the table is refilled. In chart mode all
	 * rows are removed, the trace groups are recreated, and one row per snapshot is appended.
	 * Packing and layout are deferred to a later UI cycle.
	 */
	@Override
	protected void refreshSection() {
		
		if (!periodSectionInitialized) return;
		
		// In this mode snpAccTable was created by createContents, so it is non-null here. The
		// disposed check avoids refilling a table whose widget is already gone.
		if (DisplayPreferencesPage.useTableGraphs() && !snpAccTable.isDisposed()) {
			snpAccTable.refreshTable(ProfilingViewUtils.getAllSnapshots(getConfig()));
			updateToolbar();
		} else if (rangeTable != null && !rangeTable.isDisposed()) {
			// Redraw is switched off while the chart is emptied and refilled, so the intermediate
			// empty state is never painted. Trace groups are appended before the snapshot rows.
			rangeTable.setRedraw(false);
			rangeTable.getChart().removeAll();
			createTracesData();
			createSnapshotsTable();
			rangeTable.setRedraw(true);
			// Chart refresh, table packing and layout run in a later UI cycle, after redraw is
			// back on. The control may be disposed by then, hence the check inside the runnable.
			rangeTable.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					
					if (!rangeTable.isDisposed()) {
						rangeTable.getChart().refresh();
						rangeTable.getChart().packTable(false);
						rangeTable.layout();
						updateToolbar();
					}
				}
			});
			// Kept in step with the heart beat section: without heart beat info there is no
			// timeline to mark or select.
			rangeTable.getChart().enableValueBar(this.heartBeatSection.getHeartBeatInfo() != null);
			rangeTable.getChart().enableRangeSelection(this.heartBeatSection.getHeartBeatInfo() != null);
		}
	}

	/**
	 * Appends one chart row per snapshot of the configuration. The snapshot type selects the table
	 * group, range type and value columns. Each row starts at the collection start time and holds
	 * its SnapshotController as data, so double-clicks can open it. Snapshot types without a case
	 * are skipped.
	 */
	private void createSnapshotsTable() {
		List<SnapshotController<?, ?>> snapshots = ProfilingViewUtils.getAllSnapshots(getConfig());

		for (SnapshotController<?, ?> snp : snapshots) {
			String title = snp.getModel().getTitle();
			// A collection period of zero or less is raised to 1 ms so that the range is still
			// visible. For example, start 5000 and end 5000 give a period of 1.
			long period = snp.getSnapshot().getEndCollectionTimeStamp()
					- snp.getSnapshot().getStartCollectionTimeStamp();
			if (period <= 0)
				period = 1;
			// The row icon is the same image the configuration tree uses for this snapshot.
			Image snpImg = Util.getImage(ConfigurationTreeRenderer.getSnapshotImage(snp.getSnapshot()));
			switch (snp.getSnapshot().getType()) {
			case ALLOCATION_SNAPSHOT: {
				RangeLineTableDataSet data = new RangeLineTableDataSet(title, ALLOC_GROUP, snpImg,
						snp.getSnapshot().getStartCollectionTimeStamp());
				// A range is drawn only when an end time stamp is set. With an end of 0 the row
				// has its start point and values but no range.
				if (snp.getSnapshot().getEndCollectionTimeStamp() != 0)
					data.appendRange(period, SNP_ALLOC, SNP_ALLOC.getName()+I18n._s(" Snapshot"));
				AllocationSnapshot asp = (AllocationSnapshot) snp.getSnapshot();
				// Values are formatted for display: the object count as a number and the allocated
				// bytes as a byte size.
				data.addValue(1, DataFormatter.getNumberText(asp.getObjects()));
				data.addValue(2, DataFormatter.getNrOfBytesText(asp.getBytes()));
				data.setData(snp);
				rangeTable.getChart().appendRangeLine(data);
				break;
			}
			case METHOD_PARAMETER_SNAPSHOT: {
				RangeLineTableDataSet data = new RangeLineTableDataSet(title, MPT_GROUP, snpImg,
						snp.getSnapshot().getStartCollectionTimeStamp());
				if (snp.getSnapshot().getEndCollectionTimeStamp() != 0)
					data.appendRange(period, SNP_METHOD, SNP_METHOD.getName()+I18n._s(" Snapshot"));
				MethodParameterSnapshot msp = (MethodParameterSnapshot) snp.getSnapshot();
				data.addValue(1, DataFormatter.getNumberText(msp.getNrOfInvocations()));
				data.setData(snp);
				rangeTable.getChart().appendRangeLine(data);
				break;
			}
			case PERFORMANCE_HOTSPOT_SNAPSHOT: {
				RangeLineTableDataSet data = new RangeLineTableDataSet(title, PERF_GROUP, snpImg,
						snp.getSnapshot().getStartCollectionTimeStamp());
				if (snp.getSnapshot().getEndCollectionTimeStamp() != 0)
					data.appendRange(period, SNP_PERF, SNP_PERF.getName()+I18n._s(" Snapshot"));
				PerformanceHotspotSnapshot psp = (PerformanceHotspotSnapshot) snp.getSnapshot();
				data.addValue(1, DataFormatter.getNumberText(psp.getNrOfSamples()));
				// The sample time is formatted as a millisecond duration in hours, minutes and
				// seconds.
				data.addValue(2, DataFormatter.getMillisDurationTextHMS(psp.getSampleTime()));
				data.setData(snp);
				rangeTable.getChart().appendRangeLine(data);
				break;
			}
			case SYNCHRONIZATION_SNAPSHOT: {
				RangeLineTableDataSet data = new RangeLineTableDataSet(title, SYNC_GROUP, snpImg,
						snp.getSnapshot().getStartCollectionTimeStamp());
				if (snp.getSnapshot().getEndCollectionTimeStamp() != 0)
					data.appendRange(period, SNP_SYNC, SNP_SYNC.getName()+I18n._s(" Snapshot"));
				SynchronizationSnapshot syncSp = (SynchronizationSnapshot) snp.getSnapshot();
				// The blocked time is formatted as a nanosecond duration, and the blocked events
				// as a plain count.
				data.addValue(1, DataFormatter.getNanosDurationText(syncSp.getBlockedTime()));
				data.addValue(2, DataFormatter.getNumberText(syncSp.getBlockedEvents()));
				data.setData(snp);
				rangeTable.getChart().appendRangeLine(data);
				break;
			}
			case IO_SNAPSHOT: {
				RangeLineTableDataSet data = new RangeLineTableDataSet(title, IO_GROUP, snpImg,
						snp.getSnapshot().getStartCollectionTimeStamp());
				if (snp.getSnapshot().getEndCollectionTimeStamp() != 0)
					data.appendRange(period, SNP_IO, SNP_IO.getName()+I18n._s(" Snapshot"));
				IOSnapshot ioSp = (IOSnapshot) snp.getSnapshot();
				// For file and network I/O snapshots, transferred bytes are shown as a byte size
				// and durations as nanoseconds.
				data.addValue(1, DataFormatter.getNrOfBytesText(ioSp.getNrOfTransferredBytes()));
				data.addValue(2, DataFormatter.getNanosDurationText(ioSp.getDuration()));
				data.setData(snp);
				rangeTable.getChart().appendRangeLine(data);
				break;
			}
			case NETWORK_SNAPSHOT: {
				RangeLineTableDataSet data = new RangeLineTableDataSet(title, NET_GROUP, snpImg,
						snp.getSnapshot().getStartCollectionTimeStamp());
				if (snp.getSnapshot().getEndCollectionTimeStamp() != 0)
					data.appendRange(period, SNP_NET, SNP_NET.getName()+I18n._s(" Snapshot"));
				NetworkSnapshot netSp = (NetworkSnapshot) snp.getSnapshot();
				data.addValue(1, DataFormatter.getNrOfBytesText(netSp.getNrOfTransferredBytes()));
				data.addValue(2, DataFormatter.getNanosDurationText(netSp.getDuration()));
				data.setData(snp);
				rangeTable.getChart().appendRangeLine(data);
				break;
			}
			case CLASS_STATISTIC_SNAPSHOT: {
				RangeLineTableDataSet data = new RangeLineTableDataSet(title, CLASS_GROUP, snpImg,
						snp.getSnapshot().getStartCollectionTimeStamp());
				if (snp.getSnapshot().getEndCollectionTimeStamp() != 0)
					data.appendRange(period, SNP_CLASS, SNP_CLASS.getName()+I18n._s(" Snapshot"));
				ClsSnapshot csp = (ClsSnapshot) snp.getSnapshot();
				data.addValue(1, DataFormatter.getNumberText(csp.getNrOfClasses()));
				data.addValue(2, DataFormatter.getNumberText(csp.getNrOfClassObjects()));
				data.setData(snp);
				rangeTable.getChart().appendRangeLine(data);
				break;
			}
			case HPROF_DUMP_SNAPSHOT: {
				RangeLineTableDataSet data = new RangeLineTableDataSet(title, HPROF_GROUP, snpImg,
						snp.getSnapshot().getStartCollectionTimeStamp());
				if (snp.getSnapshot().getEndCollectionTimeStamp() != 0)
					data.appendRange(period, SNP_HPROF, SNP_HPROF.getName()+I18n._s(" Snapshot"));
				HprofDumpSnapshot hprofSnp = (HprofDumpSnapshot) snp.getSnapshot();
				// The heap dump size and object count are read from the snapshot's properties, not
				// from the snapshot itself.
				data.addValue(1, DataFormatter.getNrOfBytesText(hprofSnp.getProperties().getSize()));
				data.addValue(2, DataFormatter.getNumberText(hprofSnp.getProperties().getNrOfObjects()));
				data.setData(snp);
				rangeTable.getChart().appendRangeLine(data);
				break;
			}
			case THREAD_DUMP_SNAPSHOT: {
				RangeLineTableDataSet data = new RangeLineTableDataSet(title, THREAD_DUMP_GROUP, snpImg,
						snp.getSnapshot().getStartCollectionTimeStamp());
				if (snp.getSnapshot().getEndCollectionTimeStamp() != 0)
					data.appendRange(period, SNP_THREAD, SNP_THREAD.getName()+I18n._s(" Snapshot"));
				// Thread dump rows show only the title, the icon and the optional range, with no
				// value columns.
				data.setData(snp);
				rangeTable.getChart().appendRangeLine(data);
				break;
			}
			case GC_SNAPSHOT: {
				RangeLineTableDataSet data = new RangeLineTableDataSet(title, GC_GROUP, snpImg,
						snp.getSnapshot().getStartCollectionTimeStamp());
				if (snp.getSnapshot().getEndCollectionTimeStamp() != 0)
					data.appendRange(period, SNP_GC, SNP_GC.getName()+I18n._s(" Snapshot"));
				GcSnapshot gcSnp = (GcSnapshot) snp.getSnapshot();
				data.addValue(1, DataFormatter.getNumberText(gcSnp.getNrOfGcsTotal()));
				// The total GC duration is formatted as a microsecond duration, unlike the nano
				// and millisecond units used by the other groups.
				data.addValue(2, DataFormatter.getMicrosDurationText(gcSnp.getDurationTotal()));
				data.setData(snp);
				rangeTable.getChart().appendRangeLine(data);
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Creates a fresh trace line for each group and attaches it with setRangeLine, so every
	 * refresh starts from empty lines. It then appends all groups to the chart and fills the lines
	 * through updateTracesTable. It must run after removeAll and before snapshot rows are
	 * appended.
	 */
	private void createTracesData() {
		classTrace = new RangeLineDataSet(I18n._ts(I18n.TextType.XCOL, "Class Statistic"));
		allocationTrace = new RangeLineDataSet(I18n._ts(I18n.TextType.XCOL, "Allocation Analysis"));
		perfTrace = new RangeLineDataSet(I18n._ts(I18n.TextType.XCOL, "Performance Hotspot Analysis"));
		methodTrace = new RangeLineDataSet(I18n._ts(I18n.TextType.XCOL, "Method Parameter Analysis"));
		syncTrace = new RangeLineDataSet(I18n._ts(I18n.TextType.XCOL, "Synchronization Analysis"));
		ioTrace = new RangeLineDataSet(I18n._ts(I18n.TextType.XCOL, "File I/O Analysis"));
		netTrace = new RangeLineDataSet(I18n._ts(I18n.TextType.XCOL, "Network I/O Analysis"));
		hprofTrace = new RangeLineDataSet(I18n._ts(I18n.TextType.XCOL, "Heap Dump"));
		threadDumpTrace = new RangeLineDataSet(I18n._ts(I18n.TextType.XCOL, "Thread Dump"));
		gcTrace = new RangeLineDataSet(I18n._ts(I18n.TextType.XCOL, "GC Analysis"));

		CLASS_GROUP.setRangeLine(classTrace);
		ALLOC_GROUP.setRangeLine(allocationTrace);
		PERF_GROUP.setRangeLine(perfTrace);
		MPT_GROUP.setRangeLine(methodTrace);
		SYNC_GROUP.setRangeLine(syncTrace);
		IO_GROUP.setRangeLine(ioTrace);
		NET_GROUP.setRangeLine(netTrace);
		HPROF_GROUP.setRangeLine(hprofTrace);
		THREAD_DUMP_GROUP.setRangeLine(threadDumpTrace);
		GC_GROUP.setRangeLine(gcTrace);
		
		// Clears the trace association of these lines. In online mode, updateTracesTable sets it
		// again for each trace that is currently active.
		allocationTrace.setData(null);
		perfTrace.setData(null);
		methodTrace.setData(null);
		syncTrace.setData(null);
		ioTrace.setData(null);
		netTrace.setData(null);
		gcTrace.setData(null);

		rangeTable.getChart().appendRangeGroup(ALLOC_GROUP);
		rangeTable.getChart().appendRangeGroup(PERF_GROUP);
		rangeTable.getChart().appendRangeGroup(MPT_GROUP);
		rangeTable.getChart().appendRangeGroup(SYNC_GROUP);
		rangeTable.getChart().appendRangeGroup(IO_GROUP);
		rangeTable.getChart().appendRangeGroup(NET_GROUP);
		rangeTable.getChart().appendRangeGroup(CLASS_GROUP);
		rangeTable.getChart().appendRangeGroup(HPROF_GROUP);
		rangeTable.getChart().appendRangeGroup(THREAD_DUMP_GROUP);
		rangeTable.getChart().appendRangeGroup(GC_GROUP);
		updateTracesTable();
	}

	/**
	 * Online, associates each active trace object with its trace line; the first matching
	 * instanceof check wins. It then draws the life ranges through updateSection. Offline, it
	 * draws the ranges directly from the controller's heart beat info, without updateSection's
	 * check for a positive start time.
	 */
	private void updateTracesTable() {
		if (getView().isOnline()) {
			ProfilingTraceSet traces = getConfig().getProfilingTarget().getProfilingTraceSet();
			// With a null or empty trace set no association changes, but updateSection still
			// redraws the ranges.
			if (traces != null && traces.size() > 0) {
				for (ProfilingTrace trace : traces.get()) {
					if (trace instanceof AllocationTrace) {
						allocationTrace.setData(trace);
					} else
					if (trace instanceof PerformanceHotspotTrace) {
						perfTrace.setData(trace);
					} else
					if (trace instanceof MethodParameterTrace) {
						methodTrace.setData(trace);
					} else
					if (trace instanceof SynchronizationTrace) {
						syncTrace.setData(trace);
					} else
					if (trace instanceof IOTrace) {
						ioTrace.setData(trace);
					} else
					if (trace instanceof NetworkTrace) {
						netTrace.setData(trace);
					} else
					if (trace instanceof HprofDumpTrace) {
						hprofTrace.setData(trace);
					} else
					if (trace instanceof ThreadDumpTrace) {
						threadDumpTrace.setData(trace);
					} else
					if (trace instanceof GcTrace) {
						gcTrace.setData(trace);
					}
				}
			}
			updateSection();
		} else {
			// In this branch the controller's heart beat info is used without a null check, so it
			// must be available whenever an offline view is refreshed.
			HeartBeatInfo hInfo = getView().getConfiguration().getController().getHeartBeatInfo();
			// The class statistic line gets only start and end values and no ranges, because no
			// life cycle for it is drawn here.
			classTrace.setStartValue(hInfo.getStartTimeMillis());
			
			allocationTrace.clear();
			allocationTrace.setStartValue(hInfo.getStartTimeMillis());
			fillTraceRanges(allocationTrace, ProfilingTraceType.ALLOCATION_TRACE, hInfo);
			
			perfTrace.clear();
			perfTrace.setStartValue(hInfo.getStartTimeMillis());
			fillTraceRanges(perfTrace, ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE, hInfo);
			
			methodTrace.clear();
			methodTrace.setStartValue(hInfo.getStartTimeMillis());
			fillTraceRanges(methodTrace, ProfilingTraceType.METHOD_PARAMETER_TRACE, hInfo);

			syncTrace.clear();
			syncTrace.setStartValue(hInfo.getStartTimeMillis());
			fillTraceRanges(syncTrace, ProfilingTraceType.SYNCHRONIZATION_TRACE, hInfo);

			ioTrace.clear();
			ioTrace.setStartValue(hInfo.getStartTimeMillis());
			fillTraceRanges(ioTrace, ProfilingTraceType.IO_TRACE, hInfo);

			netTrace.clear();
			netTrace.setStartValue(hInfo.getStartTimeMillis());
			fillTraceRanges(netTrace, ProfilingTraceType.NETWORK_TRACE, hInfo);

			hprofTrace.clear();
			hprofTrace.setStartValue(hInfo.getStartTimeMillis());
			fillTraceRanges(hprofTrace, ProfilingTraceType.HPROF_DUMP, hInfo);
			
			threadDumpTrace.clear();
			threadDumpTrace.setStartValue(hInfo.getStartTimeMillis());
			fillTraceRanges(threadDumpTrace, ProfilingTraceType.THREAD_DUMP_TRACE, hInfo);
			
			gcTrace.clear();
			gcTrace.setStartValue(hInfo.getStartTimeMillis());
			fillTraceRanges(gcTrace, ProfilingTraceType.GC_TRACE, hInfo);
			
			
			// End values are set after the ranges are filled, so each line spans the whole heart
			// beat period even when its last range closed earlier.
			classTrace.setEndValue(hInfo.getEndTimeMillis());
			allocationTrace.setEndValue(hInfo.getEndTimeMillis());
			perfTrace.setEndValue(hInfo.getEndTimeMillis());
			methodTrace.setEndValue(hInfo.getEndTimeMillis());
			syncTrace.setEndValue(hInfo.getEndTimeMillis());
			ioTrace.setEndValue(hInfo.getEndTimeMillis());
			netTrace.setEndValue(hInfo.getEndTimeMillis());
			hprofTrace.setEndValue(hInfo.getEndTimeMillis());
			threadDumpTrace.setEndValue(hInfo.getEndTimeMillis());
			gcTrace.setEndValue(hInfo.getEndTimeMillis());
			rangeTable.getChart().refresh();
		}
	}
	
	/**
	 * Redraws every trace line from the heart beat life cycles. It runs only after
	 * createTracesData has created the lines and when heart beat info with a positive start time
	 * exists. Otherwise the lines keep their previous content.
	 */
	@Override
	protected void updateSection() {
		// all trace lines start at the heart beat start time so that
		// they cover the complete collection time
		HeartBeatInfo hInfo;
		if (classTrace !=null && (hInfo = getView().getConfiguration().getController().getHeartBeatInfo()) != null
				&& hInfo.getStartTimeMillis() > 0) {
	
			// Each line is cleared, then its start value is set, then it is filled. The order
			// matters because fillTraceRanges reads data.getMinValue() as the point from which the
			// first gap is measured.
			allocationTrace.clear();
			allocationTrace.setStartValue(hInfo.getStartTimeMillis());
			fillTraceRanges(allocationTrace, ProfilingTraceType.ALLOCATION_TRACE, hInfo);
			
			methodTrace.clear();
			methodTrace.setStartValue(hInfo.getStartTimeMillis());
			fillTraceRanges(methodTrace, ProfilingTraceType.METHOD_PARAMETER_TRACE, hInfo);
			
			perfTrace.clear();
			perfTrace.setStartValue(hInfo.getStartTimeMillis());
			fillTraceRanges(perfTrace, ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE, hInfo);
			
			syncTrace.clear();
			syncTrace.setStartValue(hInfo.getStartTimeMillis());
			fillTraceRanges(syncTrace, ProfilingTraceType.SYNCHRONIZATION_TRACE, hInfo);
		
			ioTrace.clear();
			ioTrace.setStartValue(hInfo.getStartTimeMillis());
			fillTraceRanges(ioTrace, ProfilingTraceType.IO_TRACE, hInfo);

			netTrace.clear();
			netTrace.setStartValue(hInfo.getStartTimeMillis());
			fillTraceRanges(netTrace, ProfilingTraceType.NETWORK_TRACE, hInfo);

			hprofTrace.clear();
			hprofTrace.setStartValue(hInfo.getStartTimeMillis());
			fillTraceRanges(hprofTrace, ProfilingTraceType.HPROF_DUMP, hInfo);
			
			threadDumpTrace.clear();
			threadDumpTrace.setStartValue(hInfo.getStartTimeMillis());
			fillTraceRanges(threadDumpTrace, ProfilingTraceType.THREAD_DUMP_TRACE, hInfo);
			gcTrace.clear();
			gcTrace.setStartValue(hInfo.getStartTimeMillis());
			fillTraceRanges(gcTrace, ProfilingTraceType.GC_TRACE, hInfo);
			
			// The class statistic line again gets only its bounds, so it spans the heart beat
			// period without ranges.
			classTrace.setStartValue(hInfo.getStartTimeMillis());
			classTrace.setEndValue(hInfo.getEndTimeMillis());
			allocationTrace.setEndValue(hInfo.getEndTimeMillis());
			perfTrace.setEndValue(hInfo.getEndTimeMillis());
			methodTrace.setEndValue(hInfo.getEndTimeMillis());
			syncTrace.setEndValue(hInfo.getEndTimeMillis());
			ioTrace.setEndValue(hInfo.getEndTimeMillis());
			netTrace.setEndValue(hInfo.getEndTimeMillis());
			hprofTrace.setEndValue(hInfo.getEndTimeMillis());
			threadDumpTrace.setEndValue(hInfo.getEndTimeMillis());
			gcTrace.setEndValue(hInfo.getEndTimeMillis());
			rangeTable.getChart().refresh();
		}
	}

	/**
	 * Creates all toolbar actions once. Each run method reads the current configuration when
	 * triggered, not when the action is created, so actions stay valid across refreshes while the
	 * configuration object is the same.
	 */
	private void createActions() {
			
			// Packs the chart's table columns, unlike actCollapse, which maximizes the graph area.
			actExpand = new Action(I18n._ts(I18n.TextType.XBUT, "Adjust Table"),
					ProfilingIconsPlugin.getImageDescriptor("navigation/pack_table.gif")) {
	
				@Override
				public void run() {
					rangeTable.getChart().packTable(true);
				}
			};
			
			actCollapse = new Action( I18n._ts(I18n.TextType.XBUT, "Expand Graph"),
					ProfilingIconsPlugin.getImageDescriptor("navigation/max_range.gif")) {
	
				@Override
				public void run() {
					rangeTable.getChart().maximizeGraph(true);
				}
			};
			
			actCreateClassStatisticSnp = new Action(
					I18n._ts(I18n.TextType.XMIT, "Create a Class Statistics"),
					ProfilingIconsPlugin.getImageDescriptor("navigation/add_class_statistic.gif")) {
	
				@Override
				public void run() {
					// Casts the controller to RemoteController. The action is added to the toolbar
					// only while the view is online.
					CreateClsUiAction.execute((RemoteController) getConfig().getController());
				}
	
			};
		
			actCreateAllocSnp = new Action(
					I18n._ts(I18n.TextType.XMIT, "Create Allocation Snapshot"),
					ProfilingIconsPlugin.getImageDescriptor("profiling/add_snapshot.gif")) {
	
				@Override
				public void run() {
					// Each create-snapshot action passes its trace type and the current profiling
					// target to the shared createSnapshot helper of the configuration view.
					AbstractProfilingConfigurationView.createSnapshot(ProfilingTraceType.ALLOCATION_TRACE,getConfig().getProfilingTarget(),true);
				}
			};
	
			actCreatePerfSnp = new Action(
					I18n._ts(I18n.TextType.XMIT, "Create Performance Hotspot Snapshot"),
					ProfilingIconsPlugin.getImageDescriptor("profiling/add_snapshot.gif")) {
	
				@Override
				public void run() {
					AbstractProfilingConfigurationView.createSnapshot(ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE,getConfig().getProfilingTarget(),true);
				}
			};
	
			actCreateMPTSnp = new Action(
					I18n._ts(I18n.TextType.XMIT, "Create Method Parameter Snapshot"),
					ProfilingIconsPlugin.getImageDescriptor("profiling/add_snapshot.gif")) {
	
				@Override
				public void run() {
					AbstractProfilingConfigurationView.createSnapshot(ProfilingTraceType.METHOD_PARAMETER_TRACE,getConfig().getProfilingTarget(),true);
				}
			};
			
			actCreateSyncSnp = new Action(
					I18n._ts(I18n.TextType.XMIT, "Create Synchronization Snapshot"),
					ProfilingIconsPlugin.getImageDescriptor("profiling/add_snapshot.gif")) {
	
				@Override
				public void run() {
					AbstractProfilingConfigurationView.createSnapshot(ProfilingTraceType.SYNCHRONIZATION_TRACE,getConfig().getProfilingTarget(),true);
				}
			};
			
			actCreateIOSnp = new Action(
					I18n._ts(I18n.TextType.XMIT, "Create File I/O Snapshot"),
					ProfilingIconsPlugin.getImageDescriptor("profiling/add_snapshot.gif")) {
	
				@Override
				public void run() {
					AbstractProfilingConfigurationView.createSnapshot(ProfilingTraceType.IO_TRACE,getConfig().getProfilingTarget(),true);
				}
			};
			
			actCreateNetSnp = new Action(
					I18n._ts(I18n.TextType.XMIT, "Create Network I/O Snapshot"),
					ProfilingIconsPlugin.getImageDescriptor("profiling/add_snapshot.gif")) {
	
				@Override
				public void run() {
					AbstractProfilingConfigurationView.createSnapshot(ProfilingTraceType.NETWORK_TRACE,getConfig().getProfilingTarget(),true);
				}
			};
			
			actCreateThreadDumpSnp = new Action(
					I18n._ts(I18n.TextType.XMIT, "Create Thread Dump Snapshot"),
					ProfilingIconsPlugin.getImageDescriptor("profiling/add_snapshot.gif")) {
	
				@Override
				public void run() {
					AbstractProfilingConfigurationView.createSnapshot(ProfilingTraceType.THREAD_DUMP_TRACE,getConfig().getProfilingTarget(),true);
				}
			};
			
			actCreateGcSnp = new Action(
					I18n._ts(I18n.TextType.XMIT, "Create GC Snapshot"),
					ProfilingIconsPlugin.getImageDescriptor("profiling/gc_snapshot.gif")) {
	 
				@Override
				public void run() {
					// The GC snapshot request goes through the same helper with the GC trace type.
					// fillToolBar offers it online even when no trace is active.
					AbstractProfilingConfigurationView.createSnapshot(ProfilingTraceType.GC_TRACE,getConfig().getProfilingTarget(),true);
				}
			};
			
			startTrace = new Action(I18n._ts(I18n.TextType.XMIT, "Start Analysis..."),
					ProfilingIconsPlugin.getImageDescriptor("navigation/resume.gif")) {
	
				@Override
				public void run() {
					// BusyIndicator shows a busy cursor while the runnable executes on the UI
					// thread. For a disconnected or terminated target, an information dialog
					// replaces the configuration dialog.
					BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
						
						@Override
						public void run() {
							if (getConfig().getProfilingTarget().isDisconnected() || getConfig().getProfilingTarget().isTerminated()) {
								MessageDialog.openInformation(getSection().getShell(),
										I18n._ts(I18n.TextType.XGRP, "Invalid Connection"),
										I18n._ts(I18n.TextType.XMSG, "The configuration settings cannot be provided "+
										"because of invalid connection state."));
							} else {
								ProfilingConfigurationDialog.showConfigurationDialog(getSection().getShell(),
										getConfig().getProfilingTarget());
							}
						}
					});
				}
			};
			// Disabled-state icons are set for startTrace, stopTrace and traceInfo, whose enabled
			// state fillToolBar switches.
			startTrace.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/resume_disabled.gif"));
			
			stopTrace = new Action(I18n._ts(I18n.TextType.XMIT, "Stop Analysis..."),
									ProfilingIconsPlugin.getImageDescriptor("navigation/terminate.gif")) {
				@Override
				public void run() {
					// Stopping runs asynchronously under a dialog that handles disconnects. The
					// connectionClosed callback does nothing.
					AsyncRunnerWithDisconnectDialog.runAsync(getForm().getShell(),
							getConfig().getProfilingTarget(),	new AsyncRunnable() {
	
						@Override
						protected void connectionClosed() {
							
						}
	
						@Override
						protected void run() {
							RemoteController controller = (RemoteController) getConfig().getController();
							ActionFactory actFactory = controller.getActionFactory();
							ActionSet actionSet = new ActionSet();
							ProfilingTraceSet traces = getConfig().getProfilingTarget().getProfilingTraceSet();
							// A disable action is collected for every trace in the set, and the
							// whole set goes to the controller in one applyActions call.
							// fillToolBar enables this action only while the set holds traces.
							for (int i = 0; i < traces.size(); i++) {
								actionSet.add(actFactory.getDisableAction(traces.get(i)));
							}
							// The flush action is added after all disable actions, so it comes
							// last in the set.
							actionSet.add(actFactory.getFlushAction());
							controller.applyActions(actionSet);
						}
					});
				}
			};
			stopTrace.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/terminate_disabled.gif"));
			
			traceInfo = new Action(I18n._ts(I18n.TextType.XMIT, "Trace Info..."),
									ProfilingIconsPlugin.getImageDescriptor("profiling/trace_info.gif")) {
				@Override
				public void run() {
					// The dialog shows the first trace of the set together with the profiling
					// session. fillToolBar enables this action only when traces are active.
					TraceStatusDialog.openDialog(getSection().getShell(),
							getConfig().getProfilingTarget().getProfilingTraceSet().get(0),
							getConfig().getProfilingSession());
				}
			};
			traceInfo.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("profiling/trace_info_disabled.gif"));
			
			dumpHeap = new Action(I18n._ts(I18n.TextType.XMIT, "Dump Heap"),
									ProfilingIconsPlugin.getImageDescriptor("navigation/dump_heap.png")) {
				@Override
				public void run() {
					// Heap dumps go through HprofDumpUiAction with the controller cast to
					// RemoteController.
					RemoteController controller = (RemoteController) getConfig().getController();
					HprofDumpUiAction.execute(controller);
				}
			};

			// Thread dumps use the same icon as the heap dump action and are handled by
			// ThreadDumpUiAction.
			dumpThread = new Action(I18n._ts(I18n.TextType.XMIT, "Dump Threads"),
					ProfilingIconsPlugin.getImageDescriptor("navigation/dump_heap.png")) {
				@Override
				public void run() {
					RemoteController controller = (RemoteController) getConfig().getController();
					ThreadDumpUiAction.execute(controller);
				}
			};
				
			// Placeholder with no run behaviour that stays disabled. fillToolBar shows it when no
			// trace is active, in place of the per-trace snapshot actions.
			actDisSnp = new Action(I18n._ts(I18n.TextType.XBUT, "Create Snapshot"),
									ProfilingIconsPlugin.getImageDescriptor("profiling/add_snapshot.gif")) {
			};
			
			actDisSnp.setEnabled(false);

	}
	
	/**
	 * Appends alternating gaps and ranges to data, one range per life range of the given trace
	 * type in the heart beat info. It returns the sum of endTS minus startTS over the life ranges
	 * visited. Trace types without their own case are drawn with SNP_CLASS.
	 */
	private long fillTraceRanges(RangeLineDataSet data, ProfilingTraceType type, HeartBeatInfo info) {
		RangeType rangeType = SNP_CLASS;
		switch (type) {
		case ALLOCATION_TRACE:
			rangeType = SNP_ALLOC;
			break;
		case PERFORMANCE_HOTSPOT_TRACE:
			rangeType = SNP_PERF;
			break;
		case METHOD_PARAMETER_TRACE:
			rangeType = SNP_METHOD;
			break;
		case SYNCHRONIZATION_TRACE:
			rangeType = SNP_SYNC;
			break;
		case IO_TRACE:
			rangeType = SNP_IO;
			break;
		case NETWORK_TRACE:
			rangeType = SNP_NET;
			break;
		case THREAD_DUMP_TRACE:
			rangeType = SNP_THREAD;
			break;
		case HPROF_DUMP:
			rangeType = SNP_HPROF;
			break;
		case GC_TRACE:
			rangeType = SNP_GC;
			break;
		default:
			break;
		}
		// With an empty life cycle nothing is appended and 0 is returned, leaving the line blank
		// between its bounds.
		if (!info.getTraceLifeCycle(type).isEmpty()) {
			long duration = 0;
			// end tracks where the previous range stopped, so each gap is measured from there.
			// Example: min 1000, closed range 1500 to 2500, closed range 3000 to 3600 give gap
			// 500, range 1000, gap 500, range 600, and a return value of 1600.
			long end = data.getMinValue();
			for (HeartBeatInfo.TraceLifeRange range : info.getTraceLifeCycle(type)) {
				duration += range.getEndTS() - range.getStartTS();
				data.appendSpace(range.getStartTS() - end);
				// A range that is still open is drawn up to the heart beat end time, and the loop
				// stops. Any later life ranges are therefore not drawn, and their durations are
				// not added.
				if (!range.isClosed()) {
					data.appendRange(info.getEndTimeMillis() - range.getStartTS(), rangeType,rangeType.getName());
					break;
				} else {
					data.appendRange(range.getEndTS() - range.getStartTS(), rangeType, rangeType.getName());
					end = range.getEndTS();
				}
			}
			return duration;
		}
		return 0;
	}


	/**
	 * Unregisters the trace listener before the superclass disposes the section, so that no trace
	 * event posts a table update for a disposed section.
	 */
	@Override
	protected void dispose() {
		getView().getConfiguration().getController().removeTraceListener(this);
		super.dispose();
	}
}
