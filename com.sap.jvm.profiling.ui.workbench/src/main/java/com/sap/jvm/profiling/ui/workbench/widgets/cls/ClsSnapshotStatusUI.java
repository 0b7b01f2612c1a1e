/*
 * Builds the status editor page for a class statistic snapshot: a summary area with a
 * per-generation table and two summary items, plus a data area of links that open the detailed
 * class statistic views. The instance holds the snapshot controller. The instance summary method
 * sets margins and delegates to the static builder, which needs only a snapshot and a session so
 * it can be reused. Each data link wraps a call on the same controller in a SnapshotAction, so the
 * target view opens only when the link is used.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.cls;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.cls.ClsSnapshotController;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.gc.MetaSpaceAwareString;
import com.sap.jvm.profiling.snapshot.cls.ClsSnapshot;
import com.sap.jvm.profiling.snapshot.cls.GenerationalStatisticValues;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.workbench.views.ResourceControllerEditor;
import com.sap.jvm.profiling.ui.workbench.views.ToolKitUtil;
import com.sap.jvm.profiling.ui.workbench.views.ToolKitUtil.StatusUITable;
import com.sap.jvm.profiling.ui.workbench.views.ToolKitUtil.StatusUITable.Style;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingSnapshotStatusEditor;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingSnapshotStatusEditor.SnapshotAction;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingSnapshotStatusEditor.SnapshotStatusUI;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingStatusEditor;
import com.sap.jvm.profiling.ui.workbench.views.management.ViewManagerFactory;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ClsSnapshotStatusUI extends SnapshotStatusUI {

	/**
	 * Source of both the snapshot shown in the summary and the per-generation controllers opened
	 * by the data links.
	 */
	private ClsSnapshotController snapshotController;

	public ClsSnapshotStatusUI(ClsSnapshotController snapshot) {
		snapshotController = snapshot;
	}

	@Override
	protected String getTitleImageKey() {
		return "profiling/classstatistic_snapshot.gif";
	}

	/**
	 * Gives the section a 10-pixel margin and a fresh child composite for the static builder. The
	 * view must be a ProfilingSnapshotStatusEditor, because it is cast to reach the profiling
	 * session.
	 */
	@Override
	public void createSummarySection(ProfilingStatusEditor view, Composite section) {
		ToolKitUtil util = view.getToolKitUtil();

		ClsSnapshot snapshot = snapshotController.getSnapshot();

		GridLayout layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		section.setLayout(layout);

		Composite summary = util.getToolkit().createComposite(section, SWT.NONE);
		
		createSummarySection(view, summary, snapshot, ((ProfilingSnapshotStatusEditor)view).getConfiguration().getProfilingSession());
	}

	/**
	 * Lays out two columns: the summary items on the left and the statistics table on the right.
	 * Each table row (header, young, old, perm or metaspace, total) appends exactly as many cells
	 * as the column count chosen from useGenerationSizes, so the rows stay aligned.
	 */
	public static void createSummarySection(ProfilingStatusEditor view, Composite parent, ClsSnapshot snapshot, ProfilingSession profilingSession) {
		ToolKitUtil util = view.getToolKitUtil();

		GridLayout sectionLayout = new GridLayout(2, false);
		sectionLayout.horizontalSpacing = 40;
		sectionLayout.marginHeight = 0;
		sectionLayout.marginWidth = 0;
		parent.setLayout(sectionLayout);
		
		// Created before the table so it takes the first grid cell, even though its items are
		// added only at the end.
		Composite summary = util.getToolkit().createComposite(parent, SWT.NONE);
		summary.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		
		GridLayout summaryLayout = new GridLayout(1, false);
		summary.setLayout(summaryLayout);

		// A positive maximum old generation size turns on the extra Capacity column, making 5
		// columns instead of 4.
		boolean useGenerationSizes = snapshot.getMaxOldGenSize() > 0;

		StatusUITable table = util.createTable(parent, (useGenerationSizes ? 5 : 4));
		table.startHeader();
		// An empty header cell sits above the row labels.
		table.appendCell("");
		table.appendCell(null, I18n._ts(TextType.XCOL, "Classes"), null, Style.CENTERED);
		table.appendCell(null, I18n._ts(TextType.XCOL, "Objects"), null, Style.CENTERED);
		table.appendCell(null, I18n._ts(TextType.XCOL, "Bytes"), null, Style.CENTERED);
		if (useGenerationSizes) {
			table.appendCell(null, I18n._ts(TextType.XCOL, "Capacity"), null, Style.CENTERED);
		}

		addClassStatisticsToTable(snapshot, table, I18n._ts(TextType.XFLD, "Young Generation"),
				snapshot.getYoungGenClassStatistic(),
				snapshot.getUsedBytesInYoungGen(),
				snapshot.getMaxYoungGenSize(),
				useGenerationSizes);

		addClassStatisticsToTable(snapshot, table, I18n._ts(TextType.XFLD, "Old Generation"),
				snapshot.getOldGenClassStatistic(),
				snapshot.getUsedBytesInOldGen(),
				snapshot.getMaxOldGenSize(),
				useGenerationSizes);

		// The third row's label depends on whether the profiled VM reports a metaspace; its values
		// come from the perm statistic either way.
		boolean hasMeta = profilingSession.getSystemInfo().hasMetaspace();

		String itemText;
		if (hasMeta) {
			itemText = I18n._ts(TextType.XFLD, "Metaspace");
		} else {
			itemText = I18n._ts(TextType.XFLD, "Perm Generation");
		}

		addClassStatisticsToTable(snapshot, table, itemText,
				snapshot.getPermGenClassStatistic(),
				snapshot.getUsedBytesInPermGen(),
				snapshot.getMaxPermGenSize(),
				useGenerationSizes);

		long totalUsedBytes = snapshot.getUsedBytesInYoungGen() +
		                      snapshot.getUsedBytesInOldGen() +
		                      snapshot.getUsedBytesInPermGen();

		// Object and byte totals add up all three rows.
		long totalNumOfObjects = snapshot.getYoungGenClassStatistic().getTotalNumOfObjects() +
								 snapshot.getOldGenClassStatistic().getTotalNumOfObjects() +
								 snapshot.getPermGenClassStatistic().getTotalNumOfObjects();

		// The class total is not summed like the others; it is taken from the perm (or metaspace)
		// statistic alone.
		long totalNrOfClasses = snapshot.getPermGenClassStatistic().getNrOfClasses();

		// Capacity is summed from all three maximum sizes, but it is shown only when the Capacity
		// column exists.
		long totalSizeOfGenerations = 0;
		totalSizeOfGenerations += snapshot.getMaxYoungGenSize();
		totalSizeOfGenerations += snapshot.getMaxOldGenSize();
		totalSizeOfGenerations += snapshot.getMaxPermGenSize();

		table.appendCell("decorators/sum.gif", I18n._ts(TextType.XFLD, "Total"), null, Style.RIGHT_ALIGNED_EMPHASIZED);
		table.appendCell(null, DataFormatter.getNumberText(totalNrOfClasses), null, Style.RIGHT_ALIGNED_EMPHASIZED);
		table.appendCell(null, DataFormatter.getNumberText(totalNumOfObjects), null, Style.RIGHT_ALIGNED_EMPHASIZED);
		table.appendCell(null, DataFormatter.getNrOfBytesText(totalUsedBytes), null, Style.RIGHT_ALIGNED_EMPHASIZED);
		if (useGenerationSizes) {
			table.appendCell(null, DataFormatter.getNrOfBytesText(totalSizeOfGenerations), null, Style.RIGHT_ALIGNED_EMPHASIZED);
		}
	
		// The difference between the timestamps is divided by 1000 before being formatted as a
		// seconds duration; a difference of 65000 becomes 65. When the end timestamp is not
		// positive, "???" is shown instead.
		long duration = (snapshot.getEndCollectionTimeStamp() - snapshot.getStartCollectionTimeStamp());
		String time = snapshot.getEndCollectionTimeStamp() > 0
		                    ? DataFormatter.getSecondsDurationAsTwoUnits(duration / 1000)
		                    : "???";
		
		util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/dates.gif"), //$NON-NLS-1$
		                    I18n._ts(TextType.XFLD, "Collection Period: "), //$NON-NLS-1$
		                    time,
		                    summary);
		
		util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/hprof_gc.png"), //$NON-NLS-1$
		                    I18n._ts(TextType.XFLD, "Forced GC: "), //$NON-NLS-1$
		                    snapshot.getGCNr() > -1 ? I18n._s("Yes") : I18n._s("No"), //$NON-NLS-1$
		                    summary);
	}

	/**
	 * Appends one data row: the label, then classes, objects and used bytes, and the capacity only
	 * when showSizes matches the table's fifth column. Passing a showSizes value that differs from
	 * the column count would shift every later cell.
	 */
	private static void addClassStatisticsToTable(ClsSnapshot snapshot, StatusUITable table, String rowTag, GenerationalStatisticValues cs, long usedBytes, long size, boolean showSizes) {
		table.appendCell("decorators/sum.gif", rowTag, null, Style.RIGHT_ALIGNED);
		table.appendCell(null, DataFormatter.getNumberText(cs.getNrOfClasses()), null, Style.RIGHT_ALIGNED);
		table.appendCell(null, DataFormatter.getNumberText(cs.getTotalNumOfObjects()), null, Style.RIGHT_ALIGNED);
		table.appendCell(null, DataFormatter.getNrOfBytesText(usedBytes), null, Style.RIGHT_ALIGNED);
		if (showSizes) { 		
			table.appendCell(null, DataFormatter.getNrOfBytesText(size), null, Style.RIGHT_ALIGNED);
		}
	}

	/**
	 * Adds one link for the whole statistic, a separator spanning two grid columns, and then one
	 * link per generation. Each link's action casts the controller it obtains to
	 * ResourceController and opens it in an editor.
	 */
	@Override
	public void createDataSection(final ProfilingSnapshotStatusEditor view, final Composite section) {		
		ToolKitUtil util = view.getToolKitUtil();
		final ViewManagerFactory mgrFactory = ViewManagerFactory.get();
		mgrFactory.getViewManager(view.getConfiguration());

		util.createExtendedLink(section, ProfilingIconsPlugin.getImage("profiling/classstatistic_trace.png"),
				I18n._ts(TextType.XLNK, "Class Statistic"),
				I18n._ts(TextType.YMSG, "Shows the number, size and type of objects over all generations"),
				new SnapshotAction() {
					@Override
					protected void execute() throws IOException {
							ResourceControllerEditor.showController((ResourceController)snapshotController.getClassStatisticController());
					}
		});
		
		createSeparator(section, I18n._ts(TextType.XGRP, "Class Statistic of ...."), util).
			setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		
		util.createExtendedLink(section, ProfilingIconsPlugin.getImage("profiling/classstatistic_trace_young.png"),
				I18n._ts(TextType.XLNK, "Young Generation"),
				I18n._ts(TextType.YMSG, "Shows the number, size and type of objects in the young generation"),
				new SnapshotAction() {
					@Override
					protected void execute() throws IOException {
							ResourceControllerEditor.showController((ResourceController)snapshotController.getYoungGenClassStatisticController());

					}
		});
		
		util.createExtendedLink(section, ProfilingIconsPlugin.getImage("profiling/classstatistic_trace_old.png"),
				I18n._ts(TextType.XLNK, "Old Generation"),
				I18n._ts(TextType.YMSG, "Shows the number, size and type of objects in the old generation"),
				new SnapshotAction() {
					@Override
					protected void execute() throws IOException {
							ResourceControllerEditor.showController((ResourceController)snapshotController.getOldGenClassStatisticController());

					}
		});
		
		// The link and tooltip texts are resolved against the configuration's profiling session,
		// which picks the perm or the metaspace wording.
		MetaSpaceAwareString linkText = new MetaSpaceAwareString(I18n._ts(TextType.XLNK, "Perm Generation"), I18n._ts(TextType.XLNK, "Metaspace"));
		MetaSpaceAwareString infoText = new MetaSpaceAwareString(I18n._ts(TextType.YMSG, "Shows the number, size and type of objects in the perm generation"),
				I18n._ts(TextType.YMSG, "Shows the number, size and type of objects in the metaspace"));
		
		util.createExtendedLink(section, ProfilingIconsPlugin.getImage("profiling/classstatistic_trace_perm.png"),
		linkText.getValue(view.getConfiguration().getProfilingSession()),
		infoText.getValue(view.getConfiguration().getProfilingSession()),
				new SnapshotAction() {
					@Override
					protected void execute() throws IOException {
							ResourceControllerEditor.showController((ResourceController)snapshotController.getPermGenClassStatisticController());

					}
		});
		
	}
}
