/*
 * Builds the status editor page for a GC snapshot, made of a summary section and a data section of
 * links. The summary shows key figures (collection period, GC type, GC count, share of GC time)
 * next to a table that splits counts, total, maximum and average durations and frequency into
 * full, partial, optional concurrent and total columns. The static createSummarySection takes any
 * GcSnapshot, and the instance override feeds it the snapshot held by the controller. Each link in
 * the data section first calls checkSnapshotIsEmpty and then opens an analysis controller taken
 * from the same controller field. Durations are handled in microseconds and collection timestamps
 * in milliseconds.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.gc.GcSnapshotController;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesSelection;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshotProperties;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.views.ResourceControllerEditor;
import com.sap.jvm.profiling.ui.workbench.views.ToolKitUtil;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingSnapshotStatusEditor;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingStatusEditor;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The status editor UI for a GC snapshot. It shows a summary of the
 * recorded garbage collections and links to the analyses offered by
 * the {@link GcSnapshotController}.
 */
public final class GcSnapshotStatusEditorUI extends ProfilingSnapshotStatusEditor.SnapshotStatusUI {

    /**
     * Source of the snapshot and of every analysis controller opened by the links; its snapshot is
     * cast to GcSnapshot throughout, so any other snapshot type fails with a ClassCastException.
     */
    private final GcSnapshotController controller;

    public GcSnapshotStatusEditorUI(GcSnapshotController controller) {
        this.controller = controller;
    }

    @Override
    protected String getTitleImageKey() {
        // Returns the title icon key in the same path form as the keys passed to
        // ProfilingIconsPlugin.getImage elsewhere in this class.
        return "profiling/gc_snapshot.gif";
    }

    @Override
    public void createSummarySection(ProfilingStatusEditor view, Composite section) {
        // Wraps the static summary builder: gives the section a 10 pixel margin and creates an
        // inner composite that receives the two-column layout.
        ToolKitUtil util = view.getToolKitUtil();
        GcSnapshot snapshot = (GcSnapshot)controller.getSnapshot();
        
        GridLayout layout = new GridLayout();
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        section.setLayout(layout);

        // A separate child composite is needed because the static overload replaces the layout of
        // whatever parent it is given.
        Composite summary = util.getToolkit().createComposite(section, SWT.NONE);
        createSummarySection(view, summary, snapshot);
    }
    
    /**
     * Sets parent to two columns, a key-figure list on the left and the statistics table on the
     * right. It reads both the snapshot itself and snapshot.getProperties(), so neither may be
     * null.
     */
    public static void createSummarySection(ProfilingStatusEditor view, Composite parent, 
                    GcSnapshot snapshot) {

        // While true, each duration cell passes its own value as the second argument of
        // getMicrosDurationText. If it were false, the row's total, maximum or largest average
        // would be passed instead, giving the row one shared reference.
        boolean useBestUnit = true;
        ToolKitUtil util = view.getToolKitUtil();
        
        // The 30 pixel horizontal spacing separates the key-figure list from the table.
        GridLayout sectionLayout = new GridLayout(2, false);
        sectionLayout.horizontalSpacing = 30;
        sectionLayout.marginHeight = 0;
        sectionLayout.marginWidth = 0;
        parent.setLayout(sectionLayout);
        
        Composite summary = util.getToolkit().createComposite(parent, SWT.NONE);
        GridLayout summaryLayout = new GridLayout(1, false);
        summaryLayout.verticalSpacing = 8;
        summaryLayout.marginHeight = 0;
        summary.setLayout(summaryLayout);
        
        // Collection period in milliseconds. An end timestamp of zero or below means no end was
        // recorded, so time becomes -1, which later shows "???", forces a 100% or 0% share and
        // sets the frequency factor to 1.0.
        long time = snapshot.getEndCollectionTimeStamp() > 0
            ? snapshot.getEndCollectionTimeStamp() - snapshot.getStartCollectionTimeStamp()
            : -1;
        // Integer division truncates to whole seconds, so 1999 ms is shown as 1 s.
        String timeTxt = time >= 0 ? DataFormatter.getSecondsDurationAsTwoUnits(time/1000) : "???";
        util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/dates.gif"), I18n._ts(I18n.TextType.XFLD, "Collection Period: "), timeTxt, summary);
        
        GcType gcType = snapshot.getGcType();
        // A null GC type shows "Unknown" and gets no tooltip.
        String typeTxt = gcType == null ? I18n._s("Unknown") : gcType.getDisplayName();
        Composite typeItem = util.addSummaryItem(ProfilingIconsPlugin.getImage("profiling/gc.gif"), I18n._ts(I18n.TextType.XFLD, "GC Type: "), typeTxt, summary);
        if (gcType != null) {
            String toolTip = gcType.getParametersText(); 
            // The tooltip is set on the item composite and on each of its children, so hovering
            // over the icon or either label shows the GC parameters.
            typeItem.setToolTipText(toolTip);
            for (Control child : typeItem.getChildren()) {
                child.setToolTipText(toolTip);
            }
        }
        // The count here comes from the snapshot, while the table below takes its counts from the
        // snapshot properties.
        util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/sum.gif"), I18n._ts(I18n.TextType.XFLD, "Number of GCs: "), DataFormatter.getNumberText(snapshot.getNrOfGcsTotal()), summary); 
        
        long durTotal = snapshot.getDurationTotal();
        // Percentage of elapsed time spent in GC: microseconds over milliseconds times 1000, times
        // 100, which reduces to durTotal/(time*10). For example, 1,200,000 µs of GC in 60,000 ms
        // gives 1200000/600000 = 2.0, passed to getPercentage as 0.02. When time is 0 or unknown,
        // any GC time counts as 100% and none as 0%.
        double percentage = time > 0 ? durTotal/(time*10.0) : durTotal > 0 ? 100.0 : 0.0;
        util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/duration.gif"), I18n._ts(I18n.TextType.XFLD, "GC Time: "), I18n._ts(I18n.TextType.XMSG, "{0} of elapsed time", new Object[]{DataFormatter.getPercentage(percentage*0.01)}), summary); 
        
        // Only CMS and G1 get a concurrent column. The column count passed to createTable must
        // equal the cells appended per row below: a label, Full, Partial, the optional Concurrent,
        // and Total.
        boolean hasConcurrent = gcType == GcType.CONC_MARK_SWEEP_GC ||
                                gcType == GcType.GARBAGE_FIRST_GC;
        ToolKitUtil.StatusUITable table = util.createTable(parent, hasConcurrent ? 5 : 4);
        // The header row starts with an empty corner cell above the row labels.
        table.startHeader();
        table.appendCell("");
        table.appendCell(null, I18n._ts(I18n.TextType.XCOL, "Full GCs"), null, ToolKitUtil.StatusUITable.Style.CENTERED);
        table.appendCell(null, I18n._ts(I18n.TextType.XCOL, "Partial GCs"), null, ToolKitUtil.StatusUITable.Style.CENTERED);
        if (hasConcurrent) {
            table.appendCell(null, I18n._ts(I18n.TextType.XCOL, "Concurrent GCs"), null, ToolKitUtil.StatusUITable.Style.CENTERED);
        }
        table.appendCell(null, I18n._ts(I18n.TextType.XCOL, "Total"), null, ToolKitUtil.StatusUITable.Style.CENTERED);
        
        GcSnapshotProperties properties = snapshot.getProperties();
        int numFull = properties.getNrOfGcsFull();
        // Young-generation counts fill the "Partial GCs" column.
        int numYoung = properties.getNrOfGcsYoung();
        int numConc = properties.getNrOfGcsConc();
        int numTotal = properties.getNrOfGcsTotal();
        
        // As called here, appendCell takes an icon key, the text, a tooltip and a style. Each data
        // row begins with a left-aligned label cell.
        table.appendCell("decorators/sum.gif", I18n._ts(I18n.TextType.XFLD, "Number of GCs: "), null, ToolKitUtil.StatusUITable.Style.LEFT_ALIGNED);
        table.appendCell(null, DataFormatter.getNumberText(numFull), null, ToolKitUtil.StatusUITable.Style.RIGHT_ALIGNED);
        table.appendCell(null, DataFormatter.getNumberText(numYoung), null, ToolKitUtil.StatusUITable.Style.RIGHT_ALIGNED);
        if (hasConcurrent) {
            table.appendCell(null, DataFormatter.getNumberText(numConc), null, ToolKitUtil.StatusUITable.Style.RIGHT_ALIGNED);
        }
        table.appendCell(null, DataFormatter.getNumberText(numTotal), null, ToolKitUtil.StatusUITable.Style.RIGHT_ALIGNED_EMPHASIZED);
    
        table.appendCell("decorators/duration.gif", I18n._ts(I18n.TextType.XFLD, "Total GC duration: "), I18n._ts(I18n.TextType.XTOL, "The total duration the appplication was stopped due to garbage collections."), ToolKitUtil.StatusUITable.Style.LEFT_ALIGNED);
        long durFull = properties.getDurationFull();
        long durYoung = properties.getDurationYoung();
        long durConc = properties.getDurationConc();
        // The short text uses a chosen unit and the tooltip carries the full duration text of the
        // same value.
        table.appendCell(null, DataFormatter.getMicrosDurationText(durFull, useBestUnit ? durFull : durTotal), DataFormatter.getMicrosDurationTextFull(durFull), ToolKitUtil.StatusUITable.Style.RIGHT_ALIGNED);
        table.appendCell(null, DataFormatter.getMicrosDurationText(durYoung, useBestUnit ? durYoung : durTotal), DataFormatter.getMicrosDurationTextFull(durYoung), ToolKitUtil.StatusUITable.Style.RIGHT_ALIGNED);
        if (hasConcurrent) {
            table.appendCell(null, DataFormatter.getMicrosDurationText(durConc, useBestUnit ? durConc : durTotal), DataFormatter.getMicrosDurationTextFull(durConc), ToolKitUtil.StatusUITable.Style.RIGHT_ALIGNED);
        }
        // The total cell always uses durTotal as its reference, whatever useBestUnit says.
        table.appendCell(null, DataFormatter.getMicrosDurationText(durTotal, durTotal), DataFormatter.getMicrosDurationTextFull(durTotal), ToolKitUtil.StatusUITable.Style.RIGHT_ALIGNED_EMPHASIZED);
    
        table.appendCell("decorators/duration.gif", I18n._ts(I18n.TextType.XFLD, "Maximum GC duration: "), I18n._ts(I18n.TextType.XTOL, "The maximum duration the appplication was stopped due to garbage collections."), ToolKitUtil.StatusUITable.Style.LEFT_ALIGNED);
        // maxDurTotal is used only as the row reference when useBestUnit is false, and as the
        // reference of the total cell.
        long maxDurTotal = properties.getMaxDurationTotal();
        table.appendCell(null, DataFormatter.getMicrosDurationText(properties.getMaxDurationFull(), useBestUnit ? properties.getMaxDurationFull() : maxDurTotal), DataFormatter.getMicrosDurationTextFull(properties.getMaxDurationFull()), ToolKitUtil.StatusUITable.Style.RIGHT_ALIGNED);
        table.appendCell(null, DataFormatter.getMicrosDurationText(properties.getMaxDurationYoung(), useBestUnit ? properties.getMaxDurationYoung() : maxDurTotal), DataFormatter.getMicrosDurationTextFull(properties.getMaxDurationYoung()), ToolKitUtil.StatusUITable.Style.RIGHT_ALIGNED);
        if (hasConcurrent) {
            table.appendCell(null, DataFormatter.getMicrosDurationText(properties.getMaxDurationConc(), useBestUnit ? properties.getMaxDurationConc() : maxDurTotal), DataFormatter.getMicrosDurationTextFull(properties.getMaxDurationConc()), ToolKitUtil.StatusUITable.Style.RIGHT_ALIGNED);
        }
        table.appendCell(null, DataFormatter.getMicrosDurationText(properties.getMaxDurationTotal(), maxDurTotal), DataFormatter.getMicrosDurationTextFull(properties.getMaxDurationTotal()), ToolKitUtil.StatusUITable.Style.RIGHT_ALIGNED_EMPHASIZED);
    
        table.appendCell("decorators/duration.gif", I18n._ts(I18n.TextType.XFLD, "Average GC duration: "), I18n._ts(I18n.TextType.XTOL, "The average duration the appplication was stopped due to garbage collections."), ToolKitUtil.StatusUITable.Style.LEFT_ALIGNED);
        // Averages go through getAvgDuration, so a category with zero GCs shows 0 instead of
        // dividing by zero.
        long avgDurationFull = getAvgDuration(numFull, durFull);
        long avgDurationYoung = getAvgDuration(numYoung, durYoung);
        long avgDurationConc = getAvgDuration(numConc, durConc);
        long avgDurationTotal = getAvgDuration(numTotal, durTotal);
        // The largest per-category average is the shared reference for the non-best-unit case. The
        // concurrent average joins it only when its column is shown.
        long avgDurationMax = Math.max(avgDurationYoung, avgDurationFull);
        if (hasConcurrent) {
            avgDurationMax = Math.max(avgDurationMax, avgDurationConc);
        }
        table.appendCell(null, DataFormatter.getMicrosDurationText(avgDurationFull, useBestUnit ? avgDurationFull : avgDurationMax), DataFormatter.getMicrosDurationTextFull(avgDurationFull), ToolKitUtil.StatusUITable.Style.RIGHT_ALIGNED);
        table.appendCell(null, DataFormatter.getMicrosDurationText(avgDurationYoung, useBestUnit ? avgDurationYoung : avgDurationMax), DataFormatter.getMicrosDurationTextFull(avgDurationYoung), ToolKitUtil.StatusUITable.Style.RIGHT_ALIGNED);
        if (hasConcurrent) {
            table.appendCell(null, DataFormatter.getMicrosDurationText(avgDurationConc, useBestUnit ? avgDurationConc : avgDurationMax), DataFormatter.getMicrosDurationTextFull(avgDurationConc), ToolKitUtil.StatusUITable.Style.RIGHT_ALIGNED);
        }
        table.appendCell(null, DataFormatter.getMicrosDurationText(avgDurationTotal, useBestUnit ? avgDurationTotal : avgDurationMax), DataFormatter.getMicrosDurationTextFull(avgDurationTotal), ToolKitUtil.StatusUITable.Style.RIGHT_ALIGNED_EMPHASIZED);
    
        table.appendCell("decorators/frequency.png", I18n._ts(I18n.TextType.XFLD, "Average Frequency: "), I18n._ts(I18n.TextType.XTOL, "The average number of garbage collections per second."), ToolKitUtil.StatusUITable.Style.LEFT_ALIGNED);
        // Factor that turns a count into GCs per second. With time in ms and at least 1000, it is
        // 1000/time, so 120 GCs in 60,000 ms gives 120/60 = 2.00 /s. Periods under one second,
        // including unknown (-1) and zero, use 1.0, so the raw count is shown as the per-second
        // rate.
        double rate = time < 1000 ? 1.0 : 1000.0/time;
        table.appendCell(null, I18n._ts(I18n.TextType.XMSG, "{0}\u2009/\u2009s", new Object[]{DataFormatter.getNumberText(numFull*rate, 2)}), null, ToolKitUtil.StatusUITable.Style.RIGHT_ALIGNED);
        table.appendCell(null, I18n._ts(I18n.TextType.XMSG, "{0}\u2009/\u2009s", new Object[]{DataFormatter.getNumberText(numYoung*rate, 2)}), null, ToolKitUtil.StatusUITable.Style.RIGHT_ALIGNED);
        if (hasConcurrent) {
            table.appendCell(null, I18n._ts(I18n.TextType.XMSG, "{0}\u2009/\u2009s", new Object[]{DataFormatter.getNumberText(numConc*rate, 2)}), null, ToolKitUtil.StatusUITable.Style.RIGHT_ALIGNED);
        }
        table.appendCell(null, I18n._ts(I18n.TextType.XMSG, "{0}\u2009/\u2009s", new Object[]{DataFormatter.getNumberText(numTotal*rate, 2)}), null, ToolKitUtil.StatusUITable.Style.RIGHT_ALIGNED_EMPHASIZED);
    }
    
    /**
     * Integer average in microseconds, truncated; for example, 1000 µs over 3 GCs gives 333. A
     * count of zero returns 0 so empty categories don't throw ArithmeticException.
     */
    private static long getAvgDuration(int count, long duration) {
        if (count == 0) {
            return 0;
        }
        return duration / count;
    }
    
    @Override
    public void createDataSection(ProfilingSnapshotStatusEditor view, Composite section) {
        // Adds five analysis links, then a separator and three event-analysis links. Every action
        // starts with checkSnapshotIsEmpty and returns without opening anything if the snapshot
        // holds no GCs.
        ToolKitUtil util = view.getToolKitUtil();
        
        util.createExtendedLink(section, 
            ProfilingIconsPlugin.getImage("profiling/gc_trace.png"), 
            I18n._ts(I18n.TextType.XLNK, "Garbage Collections"),
            I18n._ts(I18n.TextType.YMSG, "Shows recorded garbage collections."),
            new ProfilingSnapshotStatusEditor.SnapshotAction() {
                protected void execute() throws IOException {
                    if (checkSnapshotIsEmpty()) {
                        return;
                    }
                    // Opens the editor for the statistic controller provided by the snapshot
                    // controller.
                    ResourceControllerEditor.showController(controller.getGcStatisticController());
                }
            }
        );

        util.createExtendedLink(section, 
            ProfilingIconsPlugin.getImage("profiling/gc_report.png"), 
            I18n._ts(I18n.TextType.XLNK, "GC Configuration"),
            I18n._ts(I18n.TextType.YMSG, "Shows a report about the configuration of garbage collection and memory, including possible problems."),
            new ProfilingSnapshotStatusEditor.SnapshotAction() {
                protected void execute() throws IOException {
                    if (checkSnapshotIsEmpty()) {
                        return;
                    }
                    ResourceControllerEditor.showController(controller.getGcConfigurationReportController());
                }
            }
        );

        util.createExtendedLink(section, 
            ProfilingIconsPlugin.getImage("profiling/gc_time_series.png"), 
            I18n._ts(I18n.TextType.XLNK, "Graphical Analysis"),
            I18n._ts(I18n.TextType.YMSG, "Shows a graphical representation of several attributes of the garbage collection and their development over time."),
            new ProfilingSnapshotStatusEditor.SnapshotAction() {
                protected void execute() throws IOException {
                    if (checkSnapshotIsEmpty()) {
                        return;
                    }
                    // Uses the no-argument time-series controller; the custom-selection link below
                    // passes a user selection instead.
                    ResourceControllerEditor.showController(controller.getTimeSeriesController());
                }
            }
        );
        
        util.createExtendedLink(section, 
            ProfilingIconsPlugin.getImage("profiling/gc_report.png"), 
            I18n._ts(I18n.TextType.XLNK, "GC Report"),
            I18n._ts(I18n.TextType.YMSG, "Shows a report about the recorded garbage collections and possible problems."),
            new ProfilingSnapshotStatusEditor.SnapshotAction() {
                protected void execute() throws IOException {
                    if (checkSnapshotIsEmpty()) {
                        return;
                    }
                    ResourceControllerEditor.showController(controller.getGcReportController());
                }
            }
        );
                
        util.createExtendedLink(section, 
                ProfilingIconsPlugin.getImage("profiling/gc_custom_time_series.png"), 
                I18n._ts(I18n.TextType.XLNK, "Graphical Analysis - Custom Selection"),
                I18n._ts(I18n.TextType.YMSG, "Allows for very detailed graphical analysis of garbage collection behavior by selecting from a wide range of GC attributes and creating groups of graphs that display these attributes over time."),
                new ProfilingSnapshotStatusEditor.SnapshotAction() {
                    protected void execute() throws IOException {
                        if (checkSnapshotIsEmpty()) {
                            return;
                        }
                        // The dialog is given the snapshot's GC type and the session of the
                        // resource name, with null as its last argument.
                        GcTimeSeriesSelection selection = GcTimeSeriesSelectionDialog
                            .getSelection(
                                ProfilingWorkbenchPlugin.getShell(), 
                                ((GcSnapshot)controller.getSnapshot()).getGcType(), 
                                controller.getResourceName().getSession(), null
                            );
                        // A null selection is treated as no choice, so no editor is opened.
                        if (selection != null) {
                            ResourceControllerEditor.showController(controller.getTimeSeriesController(selection));
                        }
                    }
                }
            );
            
        // The separator spans two grid columns and fills the width, so it stretches across the
        // links that sit below it.
        createSeparator(section, I18n._ts(I18n.TextType.XGRP, "Detailed GC Event Analysis"), util)
            .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
                    
            util.createExtendedLink(section, 
                ProfilingIconsPlugin.getImage("profiling/gc_trace_events_statistic.png"), 
                I18n._ts(I18n.TextType.XLNK, "Reference Handling"),
                I18n._ts(I18n.TextType.YMSG, "Shows the statistics of all GC reference handling events."),
                new ProfilingSnapshotStatusEditor.SnapshotAction() {
                    protected void execute() throws IOException {
                        if (checkSnapshotIsEmpty()) {
                            return;
                        }
                        // Each of the following event links opens its own statistic controller
                        // from the same snapshot controller.
                        ResourceControllerEditor.showController(controller.getRefHandlingEventStatisticController());
                    }
                }
            );

            util.createExtendedLink(section, 
                ProfilingIconsPlugin.getImage("profiling/gc_trace_events_statistic.png"), 
                I18n._ts(I18n.TextType.XLNK, "Generational"),
                I18n._ts(I18n.TextType.YMSG, "Shows the statistics of all generational garbage collection events."),
                new ProfilingSnapshotStatusEditor.SnapshotAction() {
                    protected void execute() throws IOException {
                        if (checkSnapshotIsEmpty()) {
                            return;
                        }
                        ResourceControllerEditor.showController(controller.getGenerationalGcEventStatisticController());
                    }
                }
            );

            util.createExtendedLink(section, 
                ProfilingIconsPlugin.getImage("profiling/gc_trace_events_statistic_cust.png"), 
                I18n._ts(I18n.TextType.XLNK, "GC Events - Custom Selection"),
                I18n._ts(I18n.TextType.YMSG, "Generic analysis of garbage collection events of any type. Select the GC events to analyze and the attributes to show for these events."),
                new ProfilingSnapshotStatusEditor.SnapshotAction() {
                    protected void execute() throws IOException {
                        if (checkSnapshotIsEmpty()) {
                            return;
                        }
                        // The wizard is built with the snapshot's GC type and session, like the
                        // selection dialog above.
                        GcEventStatisticWizardDialog wizardDialog = 
                            new GcEventStatisticWizardDialog(
                                ProfilingWorkbenchPlugin.getShell(),
                                ((GcSnapshot)controller.getSnapshot()).getGcType(), 
                                controller.getResourceName().getSession()
                            );
                        // Every return code other than CANCEL is treated as confirmation.
                        if (wizardDialog.open() != Window.CANCEL) {
                            // Event types and column tags are read from the wizard after it closes
                            // and passed unchanged to the custom statistic controller.
                            Set<GcEventType> eventTypes = wizardDialog.getEventTypes();
                            List<String> defaultVisibleColumnTags = wizardDialog.getColumnTags();

                            ResourceControllerEditor.showController(
                                controller.getCustomGCEventValueStatisticController(eventTypes, defaultVisibleColumnTags));
                        }
                    }
                }
            );
    }
    
    /**
     * Returns true after showing an information dialog when the snapshot's total GC count is zero
     * or less, and false otherwise. Callers return early on true, so no analysis editor opens for
     * an empty snapshot.
     */
    private boolean checkSnapshotIsEmpty() {
        if (((GcSnapshot)controller.getSnapshot()).getNrOfGcsTotal() <= 0) {
            MessageDialog.openInformation(
                ProfilingWorkbenchPlugin.getShell(), 
                I18n._s("No GCs found in this snapshot"), 
                I18n._s("There are no recorded garbage collections in this snapshot."));
            return true;
        }
        return false;
    }
}
