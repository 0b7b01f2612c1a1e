/*
 * Shows, in one editor, every non-virtual snapshot of a profiling configuration, grouped by
 * snapshot type. Each group has a collapsible header, a ranges bar that places its snapshots on a
 * shared time axis, and a summary section per snapshot. buildViewContents collects the snapshots
 * in ID order and registers this editor as snapshot, session and configuration listener. It then
 * builds a row of action links and calls updateSnapshots, which recomputes the time bounds and
 * posts a UI-thread rebuild of the whole list. The snapshot callbacks and closeTemporarily/reopen
 * all change the shared state (the snapshots set or the temporarilyClosed flag) and then call
 * updateSnapshots again. dispose removes the three listeners.
 */
package com.sap.jvm.profiling.ui.workbench.views.configuration;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.AlertsController;
import com.sap.jvm.profiling.controller.Controller;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.SnapshotListener;
import com.sap.jvm.profiling.controller.model.HeartBeatInfo;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.GcHistoryFile.GcHistoryFileDumpSnapshot;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.cls.ClsSnapshot;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpSnapshot;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;
import com.sap.jvm.profiling.ui.cfg.CfgUIPage;
import com.sap.jvm.profiling.ui.cfg.traces.AllocationCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.ClassStatisticTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.GcCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.GcHistoryFileDumpCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.HprofDumpCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.IOCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.MethodParameterCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.NetworkCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.PerformanceHotspotCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.SynchronizationCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.ThreadDumpCfgTraceItem;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.swt.ColorCache;
import com.sap.jvm.profiling.ui.util.AccHelper;
import com.sap.jvm.profiling.ui.widgets.common.GradientBackgroundComposite;
import com.sap.jvm.profiling.ui.widgets.common.RangesBar;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationListener;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationTreeRenderer;
import com.sap.jvm.profiling.ui.workbench.ProfilingSessionListener;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.dialogs.ProfilingSnpCreationDialog;
import com.sap.jvm.profiling.ui.workbench.dialogs.ProfilingSystemInfoDialog;
import com.sap.jvm.profiling.ui.workbench.util.ProgressListenerImpl;
import com.sap.jvm.profiling.ui.workbench.views.LoadSchedulingRule;
import com.sap.jvm.profiling.ui.workbench.views.ResourceControllerEditor;
import com.sap.jvm.profiling.ui.workbench.views.TemporarilyClosable;
import com.sap.jvm.profiling.ui.workbench.views.management.ProfilingViewUtils;
import com.sap.jvm.profiling.ui.workbench.views.management.ViewManager;
import com.sap.jvm.profiling.ui.workbench.views.management.ViewManagerFactory;
import com.sap.jvm.profiling.ui.workbench.widgets.alloc.AllocationSnapshotStatusEditorUI;
import com.sap.jvm.profiling.ui.workbench.widgets.cls.ClsSnapshotStatusUI;
import com.sap.jvm.profiling.ui.workbench.widgets.gc.CreateGcHistoryFileDumpUiAction;
import com.sap.jvm.profiling.ui.workbench.widgets.gc.GcHistoryFileDumpStatusUi;
import com.sap.jvm.profiling.ui.workbench.widgets.gc.GcSnapshotStatusEditorUI;
import com.sap.jvm.profiling.ui.workbench.widgets.hprof.HprofDumpSnapshotStatusEditorUI;
import com.sap.jvm.profiling.ui.workbench.widgets.io.IOSnapshotStatusEditorUI;
import com.sap.jvm.profiling.ui.workbench.widgets.mpt.MethodParameterSnapshotStatusEditorUI;
import com.sap.jvm.profiling.ui.workbench.widgets.net.NetSnapshotStatusEditorUI;
import com.sap.jvm.profiling.ui.workbench.widgets.sync.SynchronizationSnapshotStatusEditorUI;
import com.sap.jvm.profiling.ui.workbench.widgets.tbs.PerformanceSnapshotStatusEditorUI;
import com.sap.jvm.profiling.ui.workbench.widgets.thread.ThreadDumpSnapshotStatusEditorUI;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Twistie;

/**
 * An editor which shows short summary information for all snapshots
 * belonging to a certain profiling configuration/session in one place.
 * 
 */
public class ResultsOverviewEditor extends ProfilingConfigurationEditorBase implements 
        SnapshotListener, ProfilingSessionListener, ConfigurationListener, TemporarilyClosable {
    
    /**
     * Milliseconds in one day. A snapshot whose collection span is longer than this gets a tooltip
     * with full timestamps; shorter spans show only times of day.
     */
    private static final long DAY = 24*60*60*1000;
    
    /**
     * Insertion-ordered set that buildViewContents fills in ascending ID order and snapshotCreated
     * appends to. Adding a snapshot that is already present changes nothing, and the order inside
     * each type group follows this set's order.
     */
    private LinkedHashSet<Snapshot> snapshots = new LinkedHashSet<Snapshot>();
    /**
     * Container whose children are disposed and recreated on each rebuild. It is null until
     * buildViewContents creates it, and the async rebuild checks for that.
     */
    private Composite snapshotsListCmp;
    private Font snapshotLinkFont;
    private Font rangeLabelFont;
    
    /** Includes limits of the profiling time range */
    private long profilingStart, profilingEnd;
    /**
     * Earliest collection start and latest collection end over all snapshots, recomputed by
     * updateSnapshots. Every type group trims its visible range against these, so all ranges bars
     * share one time axis.
     */
    private long firstSnapshotStart, lastSnapshotEnd;
    
    /** Colors */
    private Color rangeColor;
    /**
     * Range background while the pointer is over a snapshot row or its range; rangeColor is put
     * back on exit.
     */
    private Color rangeHoverColor;
    /**
     * Header colors come from the forms toolkit's color registry, so headers match the editor's
     * form heading.
     */
    private Color gradientTop; 
    private Color gradientBot;
    private Color titleColor;
    /**
     * Used both as the header title and twistie foreground while hovering a header, and as a
     * snapshot row's background while hovering that row.
     */
    private Color hoverColor;
    private Color rangeLabel;
    
    /**
     * While true, a rebuild only disposes the list's children, keeping the one that holds keyboard
     * focus, and creates nothing new.
     */
    private boolean temporarilyClosed;

    @Override
    protected void buildViewContents() {
        // Posted asynchronously, so the caption and part name are set on the UI thread after this
        // method returns.
        updateTitle();
        Composite body = toolKitUtil.getContentBody();
        body.setLayout(new GridLayout());
        Device device = toolKitUtil.getContentBody().getDisplay();
        // Colors are obtained from ColorCache and the toolkit rather than created here, so this
        // editor does not dispose them.
        rangeColor = ColorCache.getColor(device, 252, 248, 230);
        rangeHoverColor = ColorCache.getColor(device, 255, 235, 165);
        FormColors colors = toolKitUtil.getToolkit().getColors();
        gradientTop = colors.getColor("org.eclipse.ui.forms.H_GRADIENT_START"); 
        gradientBot = colors.getColor("org.eclipse.ui.forms.H_GRADIENT_END");
        titleColor = colors.getColor("org.eclipse.ui.forms.TITLE");
        hoverColor = colors.getColor("org.eclipse.ui.forms.TB_TOGGLE_HOVER");
        rangeLabel = device.getSystemColor(SWT.COLOR_BLACK);
        
        // sort snapshots by their ID
        Snapshot[] snps = configuration.getModelController().getSnapshots();
        // Sorts the controller's array in place by ascending ID. This makes the insertion order of
        // snapshots, and therefore each group's row order, follow the IDs.
        Arrays.sort(snps, new Comparator<Snapshot>() {
            public int compare(Snapshot o1, Snapshot o2) {
                return o1.getId() - o2.getId();
            }            
        });
        // Virtual snapshots are left out of the set, so they never get a range or a summary row.
        for (Snapshot snp : snps) {
            // we need to show only real snapshots that users can create and select
            if (!snp.isVirtual()) {
                snapshots.add(snp);
            }
        }

        // Listeners are registered after the set is filled, so a callback always adds to or
        // removes from the initial contents. dispose removes the same three listeners.
        configuration.getController().registerSnapshotListener(this);
        ProfilingWorkbenchPlugin.getDefault().getSessionManager().addProfilingSessionListener(this);
    
        ProfilingRuntime.getRuntime().getProfilingConfigurationManager().addConfigurationListener(this);
        
        // A throwaway label supplies the toolkit's default font. Link fonts are derived one step
        // larger, and range label fonts one step smaller with normal style.
        Label tmpLabel = toolKitUtil.getToolkit().createLabel(body, null);
        snapshotLinkFont = toolKitUtil.getIncreasedFont(tmpLabel.getFont(), 1);
        rangeLabelFont = toolKitUtil.getIncreasedFont(tmpLabel.getFont(), -1, SWT.NORMAL);
        tmpLabel.dispose();
        
        // The body's one-column GridLayout stacks children in creation order, so the link row sits
        // above the snapshot list created next.
        createLinks(body);
        
        snapshotsListCmp = toolKitUtil.getToolkit().createComposite(body);
        snapshotsListCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout snapshotsListLayout = new GridLayout();
        snapshotsListLayout.verticalSpacing = 0;
        snapshotsListCmp.setLayout(snapshotsListLayout);
        
        // First fill of the list; later fills come from the listener callbacks.
        updateSnapshots();
    }
    
    @Override
    public void dispose() {
        // Removes the same listeners that buildViewContents added. The snapshot listener removal
        // is guarded because configuration may be null here.
        ProfilingWorkbenchPlugin.getDefault().getSessionManager().removeProfilingSessionListener(this);
        if (configuration != null) {
            configuration.getController().removeSnapshotListener(this);
        }
        ProfilingRuntime.getRuntime().getProfilingConfigurationManager().removeConfigurationListener(this);
        
        super.dispose();
    }
    @Override
    protected void setFocusImpl() {
        // Focus goes to the scroll area so keyboard scrolling works right after activation.
        toolKitUtil.getContentScrollArea().forceFocus();
    }    
    
    private void createLinks(Composite parent) {
        // Whether heartbeat data has arrived decides which links appear. Without it, a GC snapshot
        // link is added (only if the GC trace is in the trace history) plus System Info. With it,
        // Create Snapshots, Telemetry and System Info are added.
        HeartBeatInfo heartBeatInfo = configuration.getController().getHeartBeatInfo();
        boolean hasHeartBeat = heartBeatInfo != null && heartBeatInfo.isDataReceived();

        Composite linksCmp = toolKitUtil.getToolkit().createComposite(parent);
        linksCmp.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        // The layout starts with zero columns, and each created link is followed by numColumns++.
        // This keeps all links in one row; a link added without the increment would wrap onto a
        // new row.
        GridLayout linksLayout = new GridLayout(0, false);
        linksLayout.marginHeight = 10;
        linksLayout.marginWidth = 15;
        linksLayout.horizontalSpacing = 30;
        linksCmp.setLayout(linksLayout);
        // a11y
        AccHelper.setAccFocusComposite(linksCmp, new AccHelper.TextProvider() {
            public String getText() {
                StringBuilder text = new StringBuilder();
                text.append(I18n._ts(I18n.TextType.XGRP, "Results for {0}", configuration.getDisplayName()));
                text.append(". ");
                text.append(I18n._ts(I18n.TextType.XGRP, "Links to other views for this profiling session"));
                return text.toString();
            }
        });
        
        if (!hasHeartBeat) {
            if (configuration.getModelController().getTraceHistory().contains(ProfilingTraceType.GC_TRACE)) {
                String text = I18n._ts(I18n.TextType.XLNK, "Create GC Snapshot");
                
                toolKitUtil.createLink(linksCmp, 
                    ProfilingIconsPlugin.getImage("profiling/gc_trace_small.png"),
                    text, 
                    new ProfilingSnapshotStatusEditor.SnapshotAction()
                    {
                        @Override
                        protected void execute() throws IOException {
                            // The received packet count is passed as the end of the GC snapshot
                            // range. A count of 0 becomes Long.MAX_VALUE, so createGcSnapshot(0,
                            // Long.MAX_VALUE) is requested with an open end.
                            long lastHeartBeat = configuration.getController().getHeartBeatInfo().getReceivedPacketCount();
                            if (lastHeartBeat == 0) {
                                lastHeartBeat = Long.MAX_VALUE;
                            }
                            createGcSnapshot(0, lastHeartBeat);
                        }
                    },
                    new GridData(SWT.BEGINNING, SWT.CENTER, true, false));

                linksLayout.numColumns++;
            }
        }
        
        
        if (hasHeartBeat) {
            boolean lifecycleEditor = false;
            // The label and the click behaviour both follow lifecycleEditor. When it is false, the
            // link reads "Create Snapshots" and opens the snapshot creation dialog; when true, it
            // opens the configuration editor.
            toolKitUtil.createLink(linksCmp,
                ProfilingIconsPlugin.getImage("profiling/profiling_lifecycle.png"),
                lifecycleEditor ? 
                    I18n._ts(I18n.TextType.XLNK, "Profiling Lifecycle") :
                    I18n._ts(I18n.TextType.XLNK, "Create Snapshots"), 
                new ProfilingSnapshotStatusEditor.SnapshotAction() {
                    @Override
                    protected void execute() throws IOException {
                        if (lifecycleEditor) {
                            IWorkbenchPage page = ProfilingWorkbenchPlugin.getActiveWorkbenchPage();
                            if (page != null) {
                                ProfilingConfigurationStatusEditor editor = null;
                                try {
                                    // Opens or activates the configuration editor for this
                                    // configuration. On PartInitException the error is logged and
                                    // editor stays null, so refresh is skipped.
                                    editor = (ProfilingConfigurationStatusEditor) page.openEditor(new ConfigurationEditorInput(configuration, "com.sap.jvm.profiling.ui.workbench.ConfigurationEditor"),
                                            "com.sap.jvm.profiling.ui.workbench.ConfigurationEditor");
                                }
                                catch (PartInitException e) {
                                    ProfilingWorkbenchPlugin.getDefault().logError("The profiling lifecycle view could not be created!", e);
                                }
                                
                                if (editor != null) {
                                    editor.refresh();
                                }
                            }
                        }
                        else {
                            // Opens the snapshot creation dialog on this editor's shell for the
                            // current configuration.
                            ProfilingSnpCreationDialog.showSnapshotCreationDialog(getSite().getShell(), configuration);
                        }
                    }
                }, new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
            linksLayout.numColumns++;
            
            toolKitUtil.createLink(linksCmp, 
                    ProfilingIconsPlugin.getImage("profiling/telemetry_editor_view.png"), 
                    I18n._ts(I18n.TextType.XLNK, "Telemetry"), 
                    new ProfilingSnapshotStatusEditor.SnapshotAction()
                    {
                        @Override
                        protected void execute() throws IOException {
                            try {
                                // Gets the alerts controller and shows it in a resource controller
                                // editor. An IOException is only traced, so the click then has no
                                // visible effect.
                                AlertsController alertsController = configuration.getController().getAlertsResourceController(true);
                                ResourceControllerEditor.showController((ResourceController<?>)alertsController);
                            } catch (IOException e) {
                                Trace.error(e.getMessage(), e);
                            }
                        }
                    },
                    new GridData(SWT.BEGINNING, SWT.CENTER, true, false));

            linksLayout.numColumns++;
        }
      
        ProfilingSnapshotStatusEditor.SnapshotAction systemInfoAction = new ProfilingSnapshotStatusEditor.SnapshotAction() {
            @Override
            protected void execute() throws IOException {
                // The busy cursor is shown for as long as the runnable, which opens the system
                // info dialog, is running.
                BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
                    public void run() {
                        ProfilingSystemInfoDialog.showSystemInfoDialog(getSite().getShell(), configuration.getProfilingSession());                            
                    }
                });
            }
        };
        // The link is enabled only when the session has system info, and createLink is given a
        // separate disabled image for the other case.
        systemInfoAction.setEnabled(configuration.getProfilingSession().getSystemInfo() != null);
        toolKitUtil.createLink(linksCmp, 
                ProfilingIconsPlugin.getImage("profiling/system_info_view.png"), 
                ProfilingIconsPlugin.getImage("profiling/system_info_view_disabled.png"),
                I18n._ts(I18n.TextType.XLNK, "System Info"),
                systemInfoAction, 
                new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
        linksLayout.numColumns++;
    }
    
    private void updateSnapshots() {
        // With no configuration there is nothing to measure or show, so the previous bounds and
        // widgets stay as they are.
        if (configuration == null) {
            return;
        }
        
        // Unlike createLinks, the heartbeat info is used here without a null check.
        profilingStart = configuration.getController().getHeartBeatInfo().getStartTimeMillis();
        profilingEnd = configuration.getController().getHeartBeatInfo().getEndTimeMillis();
        
        // With no snapshots, the snapshot bounds are just the profiling bounds, which keeps the
        // assertion below true.
        if (snapshots.size() == 0) {
            firstSnapshotStart = profilingStart;
            lastSnapshotEnd = profilingEnd;
        } else {
            // Seeds the minimum with profilingEnd (or Long.MAX_VALUE when it is 0) and the maximum
            // with profilingStart, then folds in every snapshot. Example: profiling 1000–5000 with
            // snapshots 1200–2000 and 3000–4500 gives first 1200 and last 4500. A snapshot ending
            // at 6000 would raise last to 6000.
            firstSnapshotStart = (profilingEnd > 0) ? profilingEnd : Long.MAX_VALUE;
            lastSnapshotEnd = profilingStart;
            for(Snapshot snapshot : snapshots) {
                firstSnapshotStart = Math.min(firstSnapshotStart, snapshot.getStartCollectionTimeStamp());
                lastSnapshotEnd = Math.max(lastSnapshotEnd, snapshot.getEndCollectionTimeStamp());
            }
        }
        
        // Holds only if the snapshot timestamps and the profiling bounds are consistent; it is
        // checked only when assertions are enabled.
        assert(firstSnapshotStart <= lastSnapshotEnd);
        
        // Widens the profiling range to cover all snapshots. A start of 0 is treated as unset, so
        // with start 0 and first snapshot 1200 the start becomes 1200. The end becomes the larger
        // of the two ends.
        if (profilingStart == 0 || profilingStart > firstSnapshotStart) {
            profilingStart = firstSnapshotStart;
        }
        profilingEnd = Math.max(profilingEnd, lastSnapshotEnd);
        
        // The grouping is taken now, on the calling thread, while the runnable below still reads
        // snapshots.size() when it actually runs.
        final HashMap<SnapshotType, List<Snapshot>> typesToSnapshots = getSnapshotsForTypes();
        // asyncExec runs the widget work on the UI thread whatever thread called in, and the
        // rebuild happens later, after this method returns.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                // The runnable may run before the list container exists or after the editor is
                // disposed; in both cases it does nothing.
                if (snapshotsListCmp == null || snapshotsListCmp.isDisposed()) return;
                for (Control old : snapshotsListCmp.getChildren()) {
                    boolean isFocus = false;
                    // While temporarily closed, walks from the focused control up through its
                    // parents. The child that contains focus is kept so focus is not lost, and
                    // every other child is disposed.
                    if (temporarilyClosed) {
                        Control focusControl = old.getDisplay().getFocusControl();
                        while (focusControl != null) {
                            if (old == focusControl) {
                                isFocus = true;
                                break;
                            }
                            focusControl = focusControl.getParent();
                        }
                    }
                    if (!isFocus) {
                        old.dispose();
                    }
                }
                // When temporarily closed, the list is left emptied (apart from a focus-holding
                // child) until reopen triggers another rebuild.
                if (temporarilyClosed) {
                    return;
                }
                
                if (snapshots.size() == 0) {
                    createEmptySnapshotsUI();
                } else {
                    // iterate over all snapshot types
                    for (SnapshotType type : SnapshotType.values()) {
                        List<Snapshot> list = typesToSnapshots.get(type);
                        if (list != null) {
                            createSnapshotsUI(type, list);
                        }
                    }
                }
                
                // Relayouts two levels up so the body and scroll content resize to the new list.
                snapshotsListCmp.getParent().getParent().layout(true, true);
            }    
        });
    }
    
    /**
     * Buckets the snapshots by type, keeping the set's order inside each list. The map only gets
     * keys for types that actually occur.
     */
    private HashMap<SnapshotType, List<Snapshot>> getSnapshotsForTypes() {
        HashMap<SnapshotType, List<Snapshot>> result = new HashMap<SnapshotType, List<Snapshot>>();
        for (Snapshot snapshot : snapshots) {
            SnapshotType currentType = snapshot.getType();
            List<Snapshot> currentList = result.get(currentType);
            if (currentList == null) {
                currentList = new ArrayList<Snapshot>();
                result.put(currentType, currentList);
            }
            currentList.add(snapshot);
        }
        return result;
    }
    
    private void createEmptySnapshotsUI() {
        // Placeholder shown when the set is empty: a separator followed by a message in the link
        // font.
        Composite noSnapshotsCmp = toolKitUtil.getToolkit().createComposite(snapshotsListCmp);
        noSnapshotsCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        GridLayout layout = new GridLayout();
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        layout.verticalSpacing = 30;
        noSnapshotsCmp.setLayout(layout);
        
        Label separator = toolKitUtil.getToolkit().createSeparator(noSnapshotsCmp, SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        
        Label label = toolKitUtil.getToolkit().createLabel(noSnapshotsCmp, 
            I18n._ts(I18n.TextType.XMSG, "There are no results to show for this profiling session."));
        label.setFont(snapshotLinkFont);
    }

    /**
     * Adds two siblings to the list container for one type. The first is a gradient header with a
     * twistie, icon, title and ranges bar; the second is a composite holding one summary row per
     * snapshot. Clicking the header toggles the second one.
     */
    protected void createSnapshotsUI(SnapshotType type, List<Snapshot> list) {
        // Supplies the group's title text and icon; a type with no mapping would give null here.
        final CfgUIPage.TraceItem trace = getTraceMeta(type);

        final GradientBackgroundComposite headerCmp = new GradientBackgroundComposite(snapshotsListCmp, SWT.VERTICAL);
        headerCmp.setGradientColors(gradientTop, gradientBot);
        headerCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // Three columns, with the twistie and icon spanning two rows, so the title and the ranges
        // bar stack in the third column.
        GridLayout headerLayout = new GridLayout(3, false);
        headerLayout.marginBottom = 10;
        headerLayout.verticalSpacing = 2;
        headerLayout.marginRight = 20;
        headerCmp.setLayout(headerLayout);
        
        final Twistie toggle = new Twistie(headerCmp, SWT.NONE);
        toggle.setHoverDecorationColor(hoverColor);
        toggle.setForeground(titleColor);
        toggle.setExpanded(true);
        toggle.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 2));
        // a11y
        AccHelper.setAccFocusComposite(headerCmp, new AccHelper.TextProvider() {
            public String getText() {
                return I18n._ss("param: analysis name", "Snapshots of {0}", trace.getText()); 
            }
        });
        // Gives the twistie the group's title as its accessible name, instead of leaving it
        // unnamed.
        toggle.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            @Override
            public void getName(AccessibleEvent e) {
                if (e.childID == ACC.CHILDID_SELF) {
                    e.result = trace.getText();
                }
            }
        });
        
        final Label imgLlb = new Label(headerCmp, SWT.NONE);
        imgLlb.setImage(trace.getImage());
        imgLlb.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 2));

        final Label titleLbl = new Label(headerCmp, SWT.NONE);
        titleLbl.setText(trace.getText());
        titleLbl.setFont(toolKitUtil.getMainForm().getHead().getFont());
        titleLbl.setForeground(titleColor);
        titleLbl.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
        
        RangesBar ranges = new RangesBar(headerCmp, SWT.HORIZONTAL);
        final GridData rangesLayoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        ranges.setLayoutData(rangesLayoutData);
        ranges.setFont(rangeLabelFont);
        ranges.setTicksEnabled(true);

        // Trim leading and trailing areas if they are more than 5% of the total range
        long baseLength = lastSnapshotEnd - firstSnapshotStart;
        long maxSpanBeforeTrim = Math.round(baseLength * 0.05);

        long visibleStart = profilingStart;
        if ((firstSnapshotStart - visibleStart) > maxSpanBeforeTrim) {
            visibleStart = firstSnapshotStart - maxSpanBeforeTrim;
        }

        long visibleEnd = profilingEnd;
        if ((visibleEnd - lastSnapshotEnd) > maxSpanBeforeTrim) {
            visibleEnd = lastSnapshotEnd + maxSpanBeforeTrim;
        }

        ranges.setVisibleRange(visibleStart, visibleEnd);

        Map<Snapshot, RangesBar.Range> rangeForSnapshot = new HashMap<Snapshot, RangesBar.Range>();
        // One range per snapshot, labelled with its name and spanning its collection start to end.
        for (final Snapshot snapshot : list) {
            long start = snapshot.getStartCollectionTimeStamp();
            long end = snapshot.getEndCollectionTimeStamp();
            RangesBar.Range range = new RangesBar.Range(snapshot.getName(), start, end);
            range.setBackground(rangeColor);
            range.setForeground(rangeLabel);
            // Tooltip times are formatted in the session's time zone, which is why a time zone
            // change forces a rebuild.
            TimeZone tz = snapshot.asResourceName().getSession().getTimeZone();
            if (end - start > DAY){
                range.setTooltip(I18n._ts(I18n.TextType.XTOL, "Snapshot of {0}\nfrom {1} to {2}", 
                        trace.getText(), 
                        DataFormatter.getTimeStamp(snapshot.getStartCollectionTimeStamp(), tz),
                        DataFormatter.getTimeStamp(snapshot.getEndCollectionTimeStamp(), tz)
                ));
            } else {
                range.setTooltip(I18n._ts(I18n.TextType.XTOL, "Snapshot of {0}\nfrom {1} to {2}", 
                        trace.getText(), 
                        DataFormatter.getTimeStampTime(snapshot.getStartCollectionTimeStamp(), tz),
                        DataFormatter.getTimeStampTime(snapshot.getEndCollectionTimeStamp(), tz)
                ));
            }
            // Clicking a range does the same as clicking the snapshot's link: a GC history file
            // dump activates or creates its GC history session, and any other type opens its
            // status view.
            range.setAction(new Action() {
                @Override
                public void run() {
                    if (snapshot.getType() == SnapshotType.GC_HISTORY_FILE_DUMP_SNAPSHOT )
                        CreateGcHistoryFileDumpUiAction.activateOrCreateGcHistorySession((GcHistoryFileDumpSnapshot)snapshot);
                    else {
                        showSnapshot(snapshot);
                    }
                }
            });
            ranges.addRange(range);
            // Remembered so the rows created below can be tied to their range for hover
            // highlighting.
            rangeForSnapshot.put(snapshot, range);
        }
        // Created after the header in the same container, so it appears directly below it.
        final Composite snpListCmp = toolKitUtil.getToolkit().createComposite(snapshotsListCmp);
        final GridData snpListLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
        snpListCmp.setLayoutData(snpListLayoutData);
        GridLayout snpListLayout = new GridLayout();
        snpListLayout.marginLeft = 12;
        snpListLayout.marginBottom = 30;
        snpListLayout.verticalSpacing = 20;
        snpListCmp.setLayout(snpListLayout);
        for (final Snapshot snapshot : list) {
            RangesBar.Range range = rangeForSnapshot.get(snapshot);
            createSnapshotUI(snapshot, snpListCmp, range, ranges);
        }

        // Flips visibility. It also sets exclude, so GridLayout gives the hidden list no space,
        // and updates the twistie. It then relayouts the parent and reflows the scroll area so the
        // page height follows.
        final MouseListener collapseListener = new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // toggle the visibility of the snapshots list
                boolean expanded = !snpListCmp.isVisible();
                snpListCmp.setVisible(expanded);
                snpListLayoutData.exclude = !expanded; 
                toggle.setExpanded(expanded);
                snpListCmp.getParent().layout(true, true);
                toolKitUtil.getContentScrollArea().reflow(true);
            }
        };
        headerCmp.addMouseListener(collapseListener);
        titleLbl.addMouseListener(collapseListener);
        imgLlb.addMouseListener(collapseListener);
        // The twistie reuses the same toggle. A null event is passed, which works because mouseUp
        // never reads its event.
        toggle.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                collapseListener.mouseUp(null);
            }            
        });
        
        // Header hover recolors the title and twistie; redraw is called because setting a
        // foreground alone may not repaint them.
        MouseTrackAdapter hoverListener = new MouseTrackAdapter() {
            @Override
            public void mouseEnter(MouseEvent e) {
                titleLbl.setForeground(hoverColor);
                titleLbl.redraw();
                toggle.setForeground(hoverColor);
                toggle.redraw();
            }
            
            @Override
            public void mouseExit(MouseEvent e) {
                titleLbl.setForeground(titleColor);
                titleLbl.redraw();
                toggle.setForeground(titleColor);
                toggle.redraw();
            }           
        };
        titleLbl.addMouseTrackListener(hoverListener);
        imgLlb.addMouseTrackListener(hoverListener);
        toggle.addMouseTrackListener(hoverListener);
        // Reflow makes the scrolled form take in the newly added group's height.
        toolKitUtil.getContentScrollArea().reflow(true);
    }
    
    /**
     * Depth first, so every descendant of the row gets the listener, not only the outer composite,
     * and the hover effect starts wherever the pointer enters.
     */
    private void addListenerRecursive(Control control, MouseTrackAdapter listener) {
        if (control instanceof Composite) {
            for (Control child : ((Composite)control).getChildren()) {
                addListenerRecursive(child, listener);
            }
        }
        control.addMouseTrackListener(listener);
    }
    
    private Composite createSnapshotUI(final Snapshot snapshot, 
            Composite parent, 
            final RangesBar.Range range, 
            final RangesBar rangesBar) {
        // hoverCtr is the composite whose background changes on hover. Its 4-pixel left margin
        // leaves a strip of it visible beside the inner snapshot composite.
        Composite hoverCtr = toolKitUtil.getToolkit().createComposite(parent);
        hoverCtr.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        GridLayout hoverLayout = new GridLayout();
        hoverLayout.marginWidth = 0;
        hoverLayout.marginHeight = 0;
        hoverLayout.marginLeft = 4;
        hoverLayout.marginRight = 0;
        hoverLayout.marginTop = 0;
        hoverLayout.marginBottom = 0;
        hoverCtr.setLayout(hoverLayout);
        
        Composite snpCmp = toolKitUtil.getToolkit().createComposite(hoverCtr, SWT.NONE);
        // The background is captured before any hover so mouseExit can restore it.
        final Color defaultColor =  snpCmp.getBackground();
        snpCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // Two columns: the icon and the link fill the first row. An empty label then fills the
        // first cell of the second row, so the summary lines up under the link.
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginLeft = 12;
        layout.marginHeight = 0;        
        snpCmp.setLayout(layout);
        // a11y
        AccHelper.setAccFocusComposite(snpCmp, new AccHelper.TextProvider() {
            public String getText() {
                return I18n._s("Snapshot summary for {0}", snapshot.getName());
            }
        });
        
        Label snpLinkIcon = toolKitUtil.getToolkit().createLabel(snpCmp, null);
        snpLinkIcon.setImage(getSnapshotTypeIcon(snapshot.getType()));
        
        Hyperlink link = createSnapshotLink(snapshot, snpCmp); 
        link.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
       
        toolKitUtil.getToolkit().createLabel(snpCmp, null); // the icon will be the first cell => we need to skip it
        Composite summaryCmp = toolKitUtil.getToolkit().createComposite(snpCmp);
        summaryCmp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        
        createSummaryUI(snapshot, summaryCmp);
        
        // One listener highlights both the row and its range and redraws the bar. Because it is
        // added to the range as well as the row, hovering either side highlights both.
        MouseTrackAdapter listener = new MouseTrackAdapter() {
            @Override
            public void mouseEnter(MouseEvent e) {
                hoverCtr.setBackground(hoverColor);
                range.setBackground(rangeHoverColor);
                rangesBar.redraw();
            }
            
            @Override
            public void mouseExit(MouseEvent e) {
                hoverCtr.setBackground(defaultColor);
                range.setBackground(rangeColor);
                rangesBar.redraw();
            }
        };
        
        range.addMouseTrackListener(listener);
        addListenerRecursive(snpCmp, listener);
        
        return snpCmp;
    }
    
    private Hyperlink createSnapshotLink(final Snapshot snapshot, Composite parent) {
        // The link text is the snapshot name, and SWT.WRAP lets long names wrap instead of
        // widening the row.
        Hyperlink link = toolKitUtil.getToolkit().createHyperlink(parent, snapshot.getName(), SWT.WRAP);
        link.setFont(snapshotLinkFont);
        link.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                if (snapshot.getType() == SnapshotType.GC_HISTORY_FILE_DUMP_SNAPSHOT)
                    CreateGcHistoryFileDumpUiAction.activateOrCreateGcHistorySession((GcHistoryFileDumpSnapshot)snapshot);
                else {
                    showSnapshot(snapshot);
                }
            }
        });
        return link;
    }
    
    private void showSnapshot(final Snapshot snapshot) {
        // Resolves the controller for the snapshot and asks this configuration's view manager to
        // show its status view.
        SnapshotController<?, ?> snp = ProfilingViewUtils.getSnapshot(snapshot);
        ViewManager viewManager = ViewManagerFactory.get().getViewManager(configuration);
        viewManager.showSnapshotStatusView(snp, false);
    }
    
    private void createSummaryUI(Snapshot snapshot, Composite parent) {
        // Dispatches on the snapshot type to the matching summary builder, casting to the concrete
        // snapshot class that the type implies. Each builder gets this editor and the row's
        // summary composite. A type not listed reaches the assertion.
        SnapshotType type = snapshot.getType();
        switch(type) {
        case ALLOCATION_SNAPSHOT:
            AllocationSnapshotStatusEditorUI.createSummarySection(this, parent, (AllocationSnapshot)snapshot);
            break;
        case CLASS_STATISTIC_SNAPSHOT:
            // Class statistic summaries also need the profiling session, and thread dump summaries
            // take two extra arguments.
            ClsSnapshotStatusUI.createSummarySection(this, parent, (ClsSnapshot)snapshot, configuration.getProfilingSession());
            break;
        case GC_SNAPSHOT:
            GcSnapshotStatusEditorUI.createSummarySection(this, parent, (GcSnapshot)snapshot);
            break;
        case HPROF_DUMP_SNAPSHOT:
            HprofDumpSnapshotStatusEditorUI.createSummarySection(this, parent, (HprofDumpSnapshot)snapshot);
            break;
        case IO_SNAPSHOT:
            IOSnapshotStatusEditorUI.createSummarySection(this, parent, (IOSnapshot)snapshot);
            break;
        case METHOD_PARAMETER_SNAPSHOT:
            MethodParameterSnapshotStatusEditorUI.createSummarySection(this, parent, (MethodParameterSnapshot)snapshot);
            break;
        case NETWORK_SNAPSHOT:
            NetSnapshotStatusEditorUI.createSummarySection(this, parent, (NetworkSnapshot)snapshot);
            break;
        case PERFORMANCE_HOTSPOT_SNAPSHOT:
            PerformanceSnapshotStatusEditorUI.createSummarySection(this, parent, (PerformanceHotspotSnapshot)snapshot);
            break;
        case SYNCHRONIZATION_SNAPSHOT:
            SynchronizationSnapshotStatusEditorUI.createSummarySection(this, parent, (SynchronizationSnapshot)snapshot);
            break;
        case THREAD_DUMP_SNAPSHOT:
            ThreadDumpSnapshotStatusEditorUI.createSummarySection(this, parent, (ThreadDumpSnapshot)snapshot, false, null);
            break;
        case GC_HISTORY_FILE_DUMP_SNAPSHOT:
            
            GcHistoryFileDumpStatusUi.createSummarySection(this, parent, (GcHistoryFileDumpSnapshot)snapshot);
            break;       
        default:
            assert(false);
        }
    }

    /**
     * Maps a snapshot type to a new configuration trace item on each call, used for group titles
     * and icons. A type not listed returns null, after failing the assertion when assertions are
     * enabled.
     */
    public static CfgUIPage.TraceItem getTraceMeta(SnapshotType type) {
        switch (type) {
        case ALLOCATION_SNAPSHOT:
            return new AllocationCfgTraceItem();
        case CLASS_STATISTIC_SNAPSHOT:
            return new ClassStatisticTraceItem();
        case GC_SNAPSHOT:
             return new GcCfgTraceItem();
        case HPROF_DUMP_SNAPSHOT:
            return new HprofDumpCfgTraceItem();
        case IO_SNAPSHOT:
            return new IOCfgTraceItem();
        case METHOD_PARAMETER_SNAPSHOT:
            return new MethodParameterCfgTraceItem();
        case NETWORK_SNAPSHOT:
            return new NetworkCfgTraceItem();
        case PERFORMANCE_HOTSPOT_SNAPSHOT:
            return new PerformanceHotspotCfgTraceItem();
        case SYNCHRONIZATION_SNAPSHOT:
            return new SynchronizationCfgTraceItem();
        case THREAD_DUMP_SNAPSHOT:
            return new ThreadDumpCfgTraceItem();
        case GC_HISTORY_FILE_DUMP_SNAPSHOT:
            return new GcHistoryFileDumpCfgTraceItem();
        default:
            assert(false);
            return null;
        }
    }    
    
    private void createGcSnapshot(final long start, final long end) {
        // Runs GC trace snapshot creation for [start, end] in a background job and reports
        // progress to the job's monitor. Cancellation is checked only before the work starts; once
        // started, it runs to the end and returns OK.
        Job job = new Job(I18n._s("Create Snapshots...")) {
            @Override
            @SuppressWarnings("synthetic-access")
            protected IStatus run(IProgressMonitor monitor) {
                if (!monitor.isCanceled()) {
                    ProgressReporter progressReporter = new ProgressReporter();
                    progressReporter.addListener(new ProgressListenerImpl(monitor, I18n._s("Create Snapshots...")));
                    configuration.getModelController().createSnapshots(new ProfilingTraceType[]{ProfilingTraceType.GC_TRACE}, start, end, progressReporter);
                    // finish is called after createSnapshots returns. If createSnapshots throws,
                    // finish is skipped and the job fails with that exception.
                    progressReporter.finish();
                    return Status.OK_STATUS;
                }
                else return Status.CANCEL_STATUS;
            }
        };
        // INTERACTIVE priority runs it ahead of longer background jobs. The LoadSchedulingRule for
        // this configuration keeps it from running at the same time as jobs whose rules conflict
        // with it.
        job.setPriority(Job.INTERACTIVE);
        job.setRule(new LoadSchedulingRule(configuration));
        job.schedule();
    }

    /* SnapshotListener */
    
    public void snapshotCreated(Snapshot snapshot, Controller controller) {
        // Snapshots with an empty name are neither added nor cause a rebuild.
        if (snapshot.getName().equals("")) {
            return; // skip snapshots without a name
        }
        // A snapshot already in the set is not added twice, but the list is still rebuilt.
        snapshots.add(snapshot);
        updateSnapshots();
    }

    public void snapshotRemoved(Snapshot snapshot, Controller controller) {
        // Removing a snapshot that is not in the set still triggers a rebuild.
        snapshots.remove(snapshot);
        updateSnapshots();
    }

    public void snapshotRenamed(Snapshot snapshot, Controller controller, String oldName, String newName) {
        // The set keeps the same object, so only a rebuild is needed for the new name to show in
        // links, ranges and tooltips.
        updateSnapshots();
    }

    /* TemporarilyClosable */
    
    public boolean isEnabled() {
        // Always reports this editor as able to be temporarily closed.
        return true;
    }

    public void closeTemporarily() {
        // The flag is set before the rebuild is posted, so that rebuild empties the list except
        // for the focus-holding child.
        temporarilyClosed = true;
        updateSnapshots();
    }
    
    public void reopen() {
        // Clearing the flag first lets the posted rebuild recreate the full list.
        temporarilyClosed = false;
        updateSnapshots();
    }
    
    private void updateTitle() {        
        // configuration is checked when the runnable runs, not when it is posted.
        getSite().getShell().getDisplay().asyncExec(new Runnable() { // run in the SWT thread
            public void run() {
                if (configuration != null) {
                    Image titleImage = ProfilingIconsPlugin.getImage(ConfigurationTreeRenderer.getConfigurationImageKey(configuration));
                    setCaption(I18n._ts(I18n.TextType.XGRP, "Results for {0}", configuration.getDisplayName()),
                            titleImage);
                    setPartName(configuration.getDisplayName());
                    setTitleImage(titleImage);
                }
            }
        });        
    }
    
    // ProfilingSessionListener
    
    public void sessionAdding(ProfilingSession session, Configuration cfg, boolean restored) {
        // not used
    }
    
    public void sessionAdded(ProfilingSession session, Configuration cfg, boolean restored) {
        // not used
    }

    public void sessionUpdated(ProfilingSession session, Configuration cfg, int initializedState) {
        // Identity comparison: only updates for this editor's own configuration refresh the title.
        if (cfg == configuration) {
            updateTitle();
        }
    }

    public void sessionRemoving(ProfilingSession session, Configuration cfg) {
        // not used
    }

    public void sessionRemoved(ProfilingSession session, Configuration cfg) {
        // not used
    }

    public void sessionLoadingError(String file, String configID) {
        // not used        
    }
    
    /* ConfigurationListener */
    
    public void configurationCreated(Configuration cfg) {
        // not used
    }

    public void configurationRemoved(Configuration cfg) {
        // not used
    }

    public void configurationRenamed(Configuration cfg) {
        // A rename of this configuration changes the display name used in the caption and tab, so
        // the title is refreshed.
        if (cfg == configuration) {
            updateTitle();
        }
    }
    
    public void updateForTimeZoneChange(){
        // Closing and reopening forces a full rebuild, so the tooltip timestamps are formatted
        // again with the session time zone as read at rebuild time.
        closeTemporarily();
        reopen();
    }
}
