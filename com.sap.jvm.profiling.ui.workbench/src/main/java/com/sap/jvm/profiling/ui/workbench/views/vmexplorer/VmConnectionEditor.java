/*
 * Implements an editor for a live connection to a profiled VM. It shows CPU and memory gauges fed
 * by heartbeat packets, the two newest analysis results, one link per analysis or dump the VM
 * supports, and a panel of info widgets for the analyses that are running. setInput registers the
 * editor with the controller, the heartbeat info, the session manager and the configuration
 * manager, and dispose removes those registrations again. Listener callbacks only record data or
 * post work to the SWT display thread, while periodic UpdateRefreshUiJob instances poll the trace
 * set and the heartbeat queue. Enabling and stopping traces is done by applying action sets to the
 * remote controller on background threads, and once the target goes offline the editor closes
 * itself and opens the results overview instead.
 */
package com.sap.jvm.profiling.ui.workbench.views.vmexplorer;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.AlertsController;
import com.sap.jvm.profiling.controller.Controller;
import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.SnapshotListener;
import com.sap.jvm.profiling.controller.action.ActionFactory;
import com.sap.jvm.profiling.controller.action.ActionResponse;
import com.sap.jvm.profiling.controller.action.ActionResponseSet;
import com.sap.jvm.profiling.controller.action.ActionSet;
import com.sap.jvm.profiling.controller.action.EnableAction;
import com.sap.jvm.profiling.controller.model.HeartBeatListener;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.controller.trace.AllocationTraceSpec;
import com.sap.jvm.profiling.controller.trace.IOTraceSpec;
import com.sap.jvm.profiling.controller.trace.MethodParameterTraceSpec;
import com.sap.jvm.profiling.controller.trace.MethodTraceSpec;
import com.sap.jvm.profiling.controller.trace.NetworkTraceSpec;
import com.sap.jvm.profiling.controller.trace.PerformanceHotspotTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSet;
import com.sap.jvm.profiling.controller.trace.SynchronizationTraceSpec;
import com.sap.jvm.profiling.controller.trace.ThreadDumpTraceSpec;
import com.sap.jvm.profiling.controller.trace.TraceListener;
import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.event.HeartBeatEvent;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.graph.ProfilingColors;
import com.sap.jvm.profiling.snapshot.GcHistoryFile.GcHistoryFileDumpSnapshot;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.ui.cfg.CfgUIPage.TraceItem;
import com.sap.jvm.profiling.ui.cfg.TraceConfigDialog;
import com.sap.jvm.profiling.ui.cfg.traces.AllocationCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.ClassStatisticTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.GcCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.GcHistoryFileDumpCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.HprofDumpCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.IOCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.MethodCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.MethodParameterCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.NetworkCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.PerformanceHotspotCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.SynchronizationCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.ThreadDumpCfgTraceItem;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.swt.controls.GraphContainerControl;
import com.sap.jvm.profiling.ui.graph.swt.controls.TachometerControl;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.swt.CursorCache;
import com.sap.jvm.profiling.ui.util.AccHelper;
import com.sap.jvm.profiling.ui.util.AccHelper.TextProvider;
import com.sap.jvm.profiling.ui.util.UpdateRefreshUiJob;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration.Type;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationListener;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationTreeRenderer;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingTarget;
import com.sap.jvm.profiling.ui.widgets.dialogs.TraceStatusDialog;
import com.sap.jvm.profiling.ui.workbench.ProfilingSessionListener;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.dialogs.ProfilingSnpCreationDialog;
import com.sap.jvm.profiling.ui.workbench.dialogs.ProfilingSystemInfoDialog;
import com.sap.jvm.profiling.ui.workbench.launching.ProfilingLaunchUtils;
import com.sap.jvm.profiling.ui.workbench.views.ResourceControllerEditor;
import com.sap.jvm.profiling.ui.workbench.views.ToolKitUtil.Link;
import com.sap.jvm.profiling.ui.workbench.views.configuration.AbstractProfilingConfigurationView;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ConfigurationEditorInput;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingConfigurationStatusEditor;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingSnapshotStatusEditor.SnapshotAction;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingStatusEditor;
import com.sap.jvm.profiling.ui.workbench.views.management.ProfilingViewUtils;
import com.sap.jvm.profiling.ui.workbench.views.management.ViewManager;
import com.sap.jvm.profiling.ui.workbench.views.management.ViewManagerFactory;
import com.sap.jvm.profiling.ui.workbench.widgets.cls.CreateClsUiAction;
import com.sap.jvm.profiling.ui.workbench.widgets.gc.CreateGcHistoryFileDumpUiAction;
import com.sap.jvm.profiling.ui.workbench.widgets.hprof.HprofDumpUiAction;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;

public class VmConnectionEditor extends ProfilingStatusEditor implements SnapshotListener, ProfilingSessionListener,
    TraceListener, ConfigurationListener, HeartBeatListener {

  private static final boolean HIDE_LINKS = false;

  /**
   * Set once in setInput from the VmConnectionInput; most UI code below dereferences it without a
   * null check, so the view contents are only usable when the input carries a configuration.
   */
  private Configuration           configuration;
  /**
   * Capabilities of the connected target, taken in setInput; isSupported treats null as "nothing
   * supported", and every trace spec builder receives this value.
   */
  private ProfilingCapabilities   capabilities;
  /**
   * The configuration's controller cast to RemoteController; it receives the enable, disable and
   * flush action sets and supplies the alerts controller.
   */
  private RemoteController        controller;
  /**
   * Heartbeat samples, oldest first, shared between packetReceived (producer) and the tacho or
   * chart update jobs (consumers); every access synchronizes on this queue object, and
   * packetReceived caps it at 100 entries.
   */
  private Queue<HBData>           heartBeatQueue     = new LinkedList<HBData>();
  /**
   * Timestamp of the newest heartbeat, written under the heartBeatQueue lock so updateTachos can
   * measure each queued sample's age against it.
   */
  private long                    lastHeartBeatTs    = 0;

  /**
   * Insertion-ordered and synchronized because snapshot callbacks may come from non-UI threads;
   * entries are added oldest first, so the end of the set holds the newest results shown by
   * updateSnapshotsList.
   */
  private Set<Snapshot>           snapshots          = Collections.synchronizedSet(new LinkedHashSet<Snapshot>());
  /**
   * Analysis items offered under "Available Analyses"; filled by initTraceItems, which must run
   * before any link creation or link state update reads this array.
   */
  private TraceItem[]             traceItems;
  private TraceItem[]             dumpItems;
  private TraceItem[]             fetchItems;
  /**
   * Maps each trace type of the analysis, dump and fetch items to its item, so
   * createTraceInfoWidget can find the item describing a running trace.
   */
  private HashMap<ProfilingTraceType, TraceItem> traceMeta = new HashMap<ProfilingTraceType, TraceItem>();

  /**
   * One info widget per running trace type, rebuilt whenever the set of active trace types
   * changes; read by the analysis info job to refresh and focus widgets.
   */
  private HashMap<ProfilingTraceType, TraceInfoWidget> traceInfoWidgets = new HashMap<ProfilingTraceType, TraceInfoWidget>();
  /**
   * Trace array seen by the previous poll of the analysis info job; compared by haveTracesChanged
   * to decide whether the widget panel must be rebuilt.
   */
  ProfilingTrace[]                lastActiveTraces = new ProfilingTrace[0];

  private Section                 connectionInfoSection;
  private Section                 analysisInfoSection;
  private Section                 analysisLinksSection;
  private Section                 dumpLinksSection;
  private Composite               snapshotsLinksCmp;
  /**
   * Every link of the analysis items, main and advanced, enabled or disabled together by
   * updateLinkStateImpl.
   */
  private ArrayList<Link>         analysisLinks;
  /**
   * Links of the dump and fetch items keyed by trace type; each entry is enabled or disabled on
   * its own, and createTraceInfoWidget uses the key set to recognise dump-like traces.
   */
  private HashMap<ProfilingTraceType, Link[]> dumpLinks;
  /**
   * Links created for items the VM does not support; updateLinkStateImpl checks this set so such
   * links are never enabled again.
   */
  private HashSet<Link>           unsupported        = new HashSet<Link>();

  private Font                    defaultFont;
  /**
   * Default label font enlarged by 3, used for the "No analysis running" message and the trace
   * info widgets.
   */
  private Font                    bigFont;

  private TachometerControl       cpuTacho;
  private TachometerControl       memTacho;
  private Composite               cpuComposite;
  private Composite               memComposite;

  public Configuration getConfiguration() {
    return configuration;
  }

  @Override
  protected void setInput(IEditorInput input) {
    super.setInput(input);

    // The input is assumed to be a VmConnectionInput; a different input type fails here with
    // ClassCastException before any listener is registered.
    configuration = ((VmConnectionInput) input).getConfiguration();
    if (configuration != null) {
      capabilities = configuration.getProfilingTarget().getCapabilities();
      controller = (RemoteController) configuration.getController();
      // Registration order matters only for symmetry with dispose, which removes the snapshot,
      // trace and heartbeat listeners from the same controller and heartbeat info.
      controller.registerSnapshotListener(this);
      configuration.getController().registerTraceListener(this);
      configuration.getController().getHeartBeatInfo().addHeartBeatListener(this);
    }
    // These two registrations happen even without a configuration, which is why dispose removes
    // them outside its null check.
    ProfilingWorkbenchPlugin.getDefault().getSessionManager().addProfilingSessionListener(this);
    ProfilingRuntime.getRuntime().getProfilingConfigurationManager().addConfigurationListener(this);
  }

  @Override
  public void dispose() {
    // Undoes exactly the registrations made in setInput before the superclass releases the
    // editor's widgets.
    if (configuration != null) {
      configuration.getController().removeSnapshotListener(this);
      configuration.getController().removeTraceListener(this);
      configuration.getController().getHeartBeatInfo().removeHeartBeatListener(this);
    }
    ProfilingRuntime.getRuntime().getProfilingConfigurationManager().removeConfigurationListener(this);
    ProfilingWorkbenchPlugin.getDefault().getSessionManager().removeProfilingSessionListener(this);

    super.dispose();
  }

  @Override
  protected void completeViewContents(Composite body) {
    // The title image comes from the configuration tree renderer, so the tab matches the
    // configuration's icon in the tree.
    Image img = ConfigurationTreeRenderer.getConfigurationImage(configuration);
    this.setTitleImage(img);
    VmConnectionInput input = (VmConnectionInput) getEditorInput();
    if (input != null) {
      String name = input.getName();
      setCaption(name, img);
      setPartName(name);
    }

    // Must run before the link sections below, which iterate traceItems, dumpItems and fetchItems.
    initTraceItems();

    // Existing snapshots are sorted by end-of-collection time, ascending, so they enter the
    // insertion-ordered set oldest first; e.g. end times 300, 100, 200 are added as 100, 200, 300,
    // and the two newest shown are 300 and 200.
    Snapshot[] snps = configuration.getModelController().getSnapshots();
    Arrays.sort(snps, new Comparator<Snapshot>() {
      public int compare(Snapshot o1, Snapshot o2) {
        long t1 = o1.getEndCollectionTimeStamp();
        long t2 = o2.getEndCollectionTimeStamp();
        return t1 < t2 ? -1 : (t1 > t2 ? 1 : 0);
      }
    });
    for (Snapshot snp : snps) {
      // we don't show virtual snapshots here
      if (!snp.isVirtual()) {
        snapshots.add(snp);
      }
    }

    // A temporary toolkit label is created only to read the toolkit's default font, from which the
    // larger font is derived; the label is disposed right away.
    Label tmpLabel = toolKitUtil.getToolkit().createLabel(body, "");
    defaultFont = tmpLabel.getFont();
    bigFont = toolKitUtil.getIncreasedFont(defaultFont, 3, SWT.NORMAL);
    tmpLabel.dispose();
    body.setLayout(new GridLayout(1, false));

    // Sections are created top to bottom: connection info with gauges and result links, running
    // analyses, then available analyses followed by dumps in the same composite.
    connectionInfoSection = toolKitUtil.creatSection(body, null, false);
    connectionInfoSection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    Composite cmp = (Composite) connectionInfoSection.getClient();
    createConnectionInfoSection(cmp);

    analysisInfoSection = toolKitUtil.creatSection(body, null, false);
    analysisInfoSection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    cmp = (Composite) analysisInfoSection.getClient();
    createAnalysisInfoSection(cmp);

    analysisLinksSection = toolKitUtil.creatSection(body, I18n._ts(I18n.TextType.XGRP, "Available Analyses"), false);
    analysisLinksSection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    cmp = (Composite) analysisLinksSection.getClient();
    // Gives the composite an accessible name taken from the section title so keyboard and screen
    // reader focus announce "Available Analyses".
    AccHelper.setAccFocusComposite(cmp, new TextProvider() {
      public String getText() {
        return analysisLinksSection.getText();
      }
    });
    // Analysis links and dump links share one composite, so the dump links continue the same
    // two-column grid below the analysis separator.
    createAnalysisLinksSection(cmp);
    createDumpLinksSection(cmp);

    completeToolBar();

    analysisInfoSection.setFocus();
  }

  private void completeToolBar() {
    // Adds a Disconnect button to the form header; its enabled state is read once here from
    // canDisconnect and is not re-evaluated later.
    IToolBarManager mgr = getHeaderToolBar();
    Action actDisconnect = new Action(I18n._ts(I18n.TextType.XMIT, "Disconnect"), ProfilingIconsPlugin
        .getImageDescriptor("navigation/disconnect.gif")) {
      @Override
      public void run() {
        // Checks canDisconnect again at click time, since the target may have changed state since
        // the button was enabled.
        ProfilingTarget target = configuration.getProfilingTarget();
        if (target != null && target.canDisconnect()) {
          target.disconnectTarget();
        }
      }
    };
    actDisconnect
        .setDisabledImageDescriptor(ProfilingIconsPlugin
            .getImageDescriptor("navigation/disconnect_disabled.gif"));
    actDisconnect.setEnabled(configuration.getProfilingTarget().canDisconnect());
    mgr.add(actDisconnect);
    toolKitUtil.getMainForm().updateToolBar();
  }

  /**
   * Builds a four-column row: the CPU gauge, the memory gauge, and a links area spanning the last
   * two columns with the latest results and further links.
   */
  private void createConnectionInfoSection(Composite parent) {
    parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    // Without a configuration only the layout data is set and the section stays empty.
    if (configuration == null) {
      return;
    }

    int spacing = 20;
    GridLayout parentLayout = new GridLayout(4, false);
    parent.setLayout(parentLayout);
    parentLayout.horizontalSpacing = spacing;

    // Heart beat graphs
    cpuComposite = new Composite(parent, SWT.NONE);
    cpuComposite.setLayout(new FillLayout());
    cpuComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    memComposite = new Composite(parent, SWT.NONE);
    memComposite.setLayout(new FillLayout());
    memComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    // Tachometers are the initial heartbeat display; clicking them switches to line charts.
    createTachos();

    Composite linksCmp = toolKitUtil.getToolkit().createComposite(parent);
    GridData linksLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
    linksLayoutData.horizontalSpan = 2;
    linksCmp.setLayoutData(linksLayoutData);
    GridLayout linksLayout = new GridLayout(2, false);
    linksLayout.marginHeight = 0;
    linksLayout.horizontalSpacing = spacing;
    linksCmp.setLayout(linksLayout);

    final Section resultLinksSection = toolKitUtil.creatSection(linksCmp, I18n._ts(I18n.TextType.XGRP, "Latest Analysis Results"), false);
    resultLinksSection.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
    // Holder for the snapshot links; it must exist before updateSnapshotsList runs, because the
    // posted runnable returns early while this field is null or disposed.
    snapshotsLinksCmp = (Composite) resultLinksSection.getClient();
    snapshotsLinksCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    GridLayout snapshotsLinksLayout = new GridLayout();
    snapshotsLinksLayout.marginWidth = 0;
    snapshotsLinksCmp.setLayout(snapshotsLinksLayout);
    updateSnapshotsList();
    // The accessible text is the section title, plus the label text when the composite holds only
    // the single "No results available" label instead of links.
    AccHelper.setAccFocusComposite(snapshotsLinksCmp, new TextProvider() {
      public String getText() {
        StringBuilder text = new StringBuilder();
        text.append(resultLinksSection.getText());
        Control[] children = snapshotsLinksCmp.getChildren();
        if (children != null && children.length == 1 && children[0] instanceof Label) {
          Label label = (Label) children[0];
          text.append(", ");
          text.append(label.getText());
        }

        return text.toString();
      }
    });

    Composite otherLinks = toolKitUtil.getToolkit().createComposite(linksCmp);
    otherLinks.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
    GridLayout otherLinksLayout = new GridLayout();
    otherLinksLayout.marginWidth = 0;
    otherLinksLayout.marginHeight = 0;
    otherLinksLayout.verticalSpacing = 10;
    otherLinks.setLayout(otherLinksLayout);

    // Shown only when the session supports heartbeat tracing. Because lifecycleEditor is false,
    // the link reads "Create Snapshots" and opens the snapshot creation dialog; the other branch
    // opens the configuration status editor and refreshes it.
    boolean lifecycleEditor = false;
    if (configuration.getProfilingSession().getCapabilities().hasHeartBeatTrace()) {
      // lifecycle link or snapshot creation link
      toolKitUtil.createLink(otherLinks, ProfilingIconsPlugin
          .getImage("profiling/profiling_lifecycle.png"), lifecycleEditor ? 
                  I18n._ts(I18n.TextType.XLNK, "Profiling Lifecycle") :
                  I18n._ts(I18n.TextType.XLNK, "Create Snapshots"), new SnapshotAction() {
        @Override
        protected void execute() throws IOException {
          if (lifecycleEditor) {
            IWorkbenchPage page = ProfilingWorkbenchPlugin.getActiveWorkbenchPage();
            if (page != null) {
              ProfilingConfigurationStatusEditor editor = null;
              try {
                editor = (ProfilingConfigurationStatusEditor) page.openEditor(new ConfigurationEditorInput(configuration,
                    "com.sap.jvm.profiling.ui.workbench.ConfigurationEditor"),
                    "com.sap.jvm.profiling.ui.workbench.ConfigurationEditor");
              } catch (PartInitException e) {
                // A failure to open the editor is logged and the refresh is skipped because editor
                // stays null.
                ProfilingWorkbenchPlugin.getDefault().logError("The profiling lifecycle view could not be created!",
                    e);
              }
              if (editor != null) {
                editor.refresh();
              }
            }
          } else {
            ProfilingSnpCreationDialog.showSnapshotCreationDialog(getSite().getShell(), configuration);
          }
        };
      }, new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
      
      // Opens the alerts resource controller, passing true to getAlertsResourceController; an
      // IOException from it is traced and not shown to the user.
      toolKitUtil.createLink(otherLinks, ProfilingIconsPlugin
          .getImage("profiling/telemetry_editor_view.png"), I18n._ts(I18n.TextType.XLNK, "Telemetry"), new SnapshotAction() {
        @Override
        protected void execute() throws IOException {
          try {
            AlertsController alertsController = controller.getAlertsResourceController(true);
            ResourceControllerEditor.showController((ResourceController) alertsController);
          } catch (IOException e) {
            Trace.error(e.getMessage(), e);
          }
        };
      }, new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
    } 

    toolKitUtil.createLink(otherLinks, ProfilingIconsPlugin
            .getImage("profiling/system_info_view.png"), I18n._ts(I18n.TextType.XLNK, "System Info"), new SnapshotAction() {
      @Override
      protected void execute() throws IOException {
        // The system info dialog is opened under a busy cursor on the current display, since
        // gathering its data can take a moment.
        BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
          public void run() {
            ProfilingSystemInfoDialog.showSystemInfoDialog(VmConnectionEditor.this.getSite().getShell(), configuration
                .getProfilingSession());
          }
        });
      }
    }, new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
  }
  
  /**
   * Shows the running analyses in a two-column grid and keeps it current through a job that polls
   * the target's trace set; the panel starts with the "No analysis running" message.
   */
  private void createAnalysisInfoSection(Composite parent) {
    parent.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
    parent.setLayout(new GridLayout(2, true));
    createNoTraceRunning(parent);

    new UpdateRefreshUiJob() {
      @Override
      protected void update() {
        // The job ends itself once the panel is disposed, so it stops when the editor closes.
        if (parent.isDisposed()) {
          dispose();
          return;
        }

        // When the target goes offline the job ends after scheduling the switch to the results
        // overview.
        if (!isConfigurationOnline()) {
          handleDisconnect();
          dispose();
          return;
        }

        // A missing configuration or trace set is treated as no active traces, which shows the "No
        // analysis running" message.
        ProfilingTraceSet traceSet = configuration == null ? null : configuration.getProfilingTarget().getProfilingTraceSet();
        final ProfilingTrace[] activeTraces = traceSet == null ? new ProfilingTrace[0] : traceSet.get();

        // The widget panel is rebuilt only when the list of trace types changes, but while any
        // trace is active the runnable is still posted each tick so existing widgets refresh their
        // values.
        final boolean tracesChanged = haveTracesChanged(activeTraces);
        if (tracesChanged || activeTraces.length > 0) {
          if (tracesChanged) {
            // Updated on the polling side before the UI work runs, so the next tick compares
            // against this list even if the posted runnable has not executed yet.
            lastActiveTraces = activeTraces;
          }
          Display.getDefault().asyncExec(new Runnable() {
            public void run() {
              // The editor may have closed between posting and running this runnable.
              if (parent.isDisposed()) return;
              if (tracesChanged) {
                // Link states are updated together with the rebuild so analysis and dump links
                // follow the newly started or stopped traces.
                updateLinkStateImpl();
                for (Control child : parent.getChildren()) {
                  child.dispose();
                }
                if (activeTraces.length == 0) {
                  createNoTraceRunning(parent);
                } else {
                  rebuildTraceinfoWidgets(parent, activeTraces);
                }
                analysisInfoSection.getParent().layout(true, true);
                if (activeTraces.length > 0) {
                  // Focus goes to the widget of the last trace in the array, which is looked up by
                  // its type in the freshly rebuilt map.
                  ProfilingTraceType type = activeTraces[activeTraces.length - 1].getType();
                  traceInfoWidgets.get(type).forceFocus();
                }
              }
              boolean infoWidgetChanged = false;
              for (ProfilingTrace trace : activeTraces) {
                TraceInfoWidget widget = traceInfoWidgets.get(trace.getType());
                if (widget != null) {
                  // Each refresh reports whether the widget changed; a relayout is done only if at
                  // least one did, avoiding a layout pass on every tick.
                  infoWidgetChanged |= widget.refresh(trace);
                }
              }
              if (infoWidgetChanged) {
                analysisInfoSection.getParent().layout(true, true);
              }
            }
          });
        }
      }

      @Override
      protected void refresh() {}
    }.start();
  }
  
  /**
   * Compares the arrays by length and by trace type at each position only; same types in the same
   * order count as unchanged even if the trace objects differ. Example: [ALLOCATION,
   * PERFORMANCE_HOTSPOT] against [PERFORMANCE_HOTSPOT, ALLOCATION] is a change.
   */
  private boolean haveTracesChanged(ProfilingTrace[] activeTraces) {
    if (activeTraces.length != lastActiveTraces.length) {
      return true;
    }
    for (int i=0; i<activeTraces.length; i++) {
      if (activeTraces[i].getType() != lastActiveTraces[i].getType()) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * The placeholder spans both grid columns and uses the big font; its accessible text repeats the
   * label so focus on the composite reads the message.
   */
  private void createNoTraceRunning(Composite parent) {
    Composite cmp = toolKitUtil.getToolkit().createComposite(parent);
    cmp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    cmp.setLayout(new FillLayout());
    final Label noTraceRunningLabel = toolKitUtil.getToolkit().createLabel(cmp, I18n._ts(I18n.TextType.XMSG, "No analysis running"));
    noTraceRunningLabel.setFont(bigFont);
    AccHelper.setAccFocusControl(cmp, new TextProvider() {
      public String getText() {
        return noTraceRunningLabel.getText();
      }
    });
  }
  
  /**
   * Clears the type-to-widget map before filling it again; with two traces of the same type, the
   * map keeps the later widget while both remain on screen.
   */
  private void rebuildTraceinfoWidgets(Composite traceInfo, ProfilingTrace[] activeTraces) {
    traceInfoWidgets.clear();
    TraceInfoWidget widget = null;
    for (ProfilingTrace trace : activeTraces) {
      widget = createTraceInfoWidget(traceInfo, trace);
      widget.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
      traceInfoWidgets.put(trace.getType(), widget);      
    }
  }
  
  /**
   * Every widget gets a "Trace Info..." action opening the trace status dialog. Traces whose type
   * has a dump or fetch link, other than thread dumps, get only that action; all others also get
   * stop and create-snapshot actions. The type check reads dumpLinks, filled by
   * createDumpLinksSection.
   */
  private TraceInfoWidget createTraceInfoWidget(Composite parent, final ProfilingTrace trace) {
    Action traceInfo = new Action(I18n._ts(I18n.TextType.XMIT, "Trace Info..."), 
        ProfilingIconsPlugin.getImageDescriptor("profiling/trace_info.gif")) {
      @Override
      public void run() {
        TraceStatusDialog.openDialog(getSite().getShell(), trace, configuration.getProfilingSession());
      }
    };
    traceInfo.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("profiling/trace_info_disabled.gif"));

    if (dumpLinks.containsKey(trace.getType()) && trace.getType() != ProfilingTraceType.THREAD_DUMP_TRACE) {
      // The item describing the trace comes from traceMeta, filled by initTraceItems for every
      // analysis, dump and fetch type.
      return new TraceInfoWidget(parent, SWT.NONE, traceMeta.get(trace.getType()), 
          toolKitUtil.getToolkit(), bigFont, trace, traceInfo);
    } else {
      Action stopAction = new Action() {
        @Override
        public void run() {
          // Stopping runs on a background thread inside stopTrace, so the UI does not wait for the
          // remote VM.
          stopTrace(trace);
        }
      };
      stopAction.setText(I18n._ts(I18n.TextType.XMIT, "Stop Analysis"));
      stopAction.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/terminate.gif"));

      Action snapshotAction = new Action() {
        @Override
        public void run() {
          // Requests a snapshot of this trace type from the profiling target; the true flag is
          // passed through unchanged.
          AbstractProfilingConfigurationView.createSnapshot(trace.getType(), configuration
              .getProfilingTarget(), true);
        }
      };
      snapshotAction.setText(I18n._ts(I18n.TextType.XMIT, "Create Snapshot"));
      snapshotAction.setImageDescriptor(ProfilingIconsPlugin
          .getImageDescriptor("profiling/add_snapshot.gif"));
      
      return new TraceInfoWidget(parent, SWT.NONE, traceMeta.get(trace.getType()), 
          toolKitUtil.getToolkit(), bigFont, trace, stopAction, snapshotAction, traceInfo);
    }
  }
  
  /**
   * Replaces the gauges with charts or back. Disposing the old controls is what ends their update
   * job, since each job stops itself once it sees a disposed control.
   */
  private void switchHeartbeatControls(boolean tacho) {
    for (Control child : cpuComposite.getChildren()) {
      child.dispose();
    }
    for (Control child : memComposite.getChildren()) {
      child.dispose();
    }
    if (tacho) {
      createTachos();
    } else {
      createCharts();
    }
    cpuComposite.layout(true);
    memComposite.layout(true);
  }
  
  /**
   * The CPU value is passed divided by 100, e.g. 37.5 becomes 0.375. The maximum memory is
   * recovered from the percentage: with currMem 512 MB and mem 50.0, maxMem is 100 * 512 MB / 50 =
   * 1024 MB.
   */
  private void setToolTipsFromHBData(HBData data, Control cpuControl, Control memControl) {
    cpuControl.setToolTipText(I18n._s("Current CPU utilization: {0}",
        new Object[]{DataFormatter.getPercentage(data.cpu/100)}));
    long maxMem =  (long) (100L * data.currMem / data.mem);
    memControl.setToolTipText(I18n._s("Current memory utilization: {0}\n{1} used of {2} max",
        new Object[]{DataFormatter.getPercentage(data.mem/100), 
        DataFormatter.getNrOfBytesText(data.currMem), DataFormatter.getNrOfBytesText(maxMem)}));
  }
  
  /**
   * Builds line charts of the configuration's CPU and memory graphs, each in a bordered container,
   * plus a UI job that scrolls both charts and updates their tooltips.
   */
  private void createCharts() {
    GraphContainerControl cpuContainerCtrl = 
        new GraphContainerControl(cpuComposite, SWT.BORDER, 1);
    GraphChartContainer cpuContainer = cpuContainerCtrl.getChartContainer();
    LineGraphChart cpuChart = new LineGraphChart(cpuContainer, false, false);
    cpuChart.setRasterVisible(true, true);
    // The graph objects belong to the configuration, so their data keeps accumulating while the
    // charts are hidden; only their colours are set here.
    cpuChart.addGraph(configuration.performanceCycle);
    configuration.performanceCycle.setGraphColor(ProfilingColors.CPU_USAGE_COLOR);
    configuration.performanceCycle.setValueColor(ProfilingColors.MEMORY_USAGE_COLOR);
    cpuContainer.addChart(cpuChart);
    cpuContainer.setChartTitle(I18n._ts(I18n.TextType.XGRP, "CPU"));

    GraphContainerControl memContainerCtrl = 
        new GraphContainerControl(memComposite, SWT.BORDER, 1);
    GraphChartContainer memContainer = memContainerCtrl.getChartContainer();
    LineGraphChart memChart = new LineGraphChart(memContainer, false, false);
    memChart.setRasterVisible(true, true);
    memChart.addGraph(configuration.memoryConsumption);
    configuration.memoryConsumption.setGraphColor(ProfilingColors.MEMORY_USAGE_COLOR);
    configuration.memoryConsumption.setValueColor(ProfilingColors.GC_VALUE_COLOR);
    memContainer.addChart(memChart);
    memContainer.setChartTitle(I18n._ts(I18n.TextType.XGRP, "Memory"));
     
    new UpdateRefreshUiJob(){
      @Override
      protected void update() {
        // Either container being disposed, by a switch back to tachos or by editor close, ends
        // this job.
        if (cpuContainerCtrl.isDisposed() || memContainerCtrl.isDisposed()){
          dispose();
          return;
        }

        // Both charts show a window 60 * 1000 units wide ending at the newest x value of the
        // performance graph, with the y axis fixed at 0 to 100 percent.
        double maxX = configuration.performanceCycle.getMaxX();
        cpuChart.adjustXAxis(maxX - 60 * 1000, maxX, false);
        cpuChart.adjustYAxis(0., 100., false);
        cpuChart.refresh();
       
        memChart.adjustXAxis(maxX - 60 * 1000, maxX, false);
        memChart.adjustYAxis(0., 100., false);
        memChart.refresh();
        
        // Drains the whole queue, but only the newest sample sets the tooltips; older samples are
        // already plotted in the graphs.
        synchronized (heartBeatQueue) {
          while (heartBeatQueue.size() > 0) {
            HBData data = heartBeatQueue.remove();
            if (heartBeatQueue.size() == 0) {
              setToolTipsFromHBData(data, cpuContainerCtrl, memContainerCtrl);
            }
          }
        }
      }

      @Override
      protected void refresh() {
      }
    }.startUi();
  
    Cursor handCursor = CursorCache.getCursor(cpuContainerCtrl.getDisplay(), SWT.CURSOR_HAND);
    // With true, a click on a chart switches back to tachometers.
    ControlSwitchMouseListener listener = new ControlSwitchMouseListener(true);
    cpuContainerCtrl.addMouseListener(listener);
    cpuContainerCtrl.addMouseTrackListener(listener);
    cpuContainerCtrl.setCursor(handCursor);
    memContainerCtrl.addMouseListener(listener);
    memContainerCtrl.addMouseTrackListener(listener);
    memContainerCtrl.setCursor(handCursor);
  }
  
  /**
   * Creates CPU and memory gauges scaled 0 to 100 and starts a UI job that feeds them from the
   * heartbeat queue until either gauge is disposed.
   */
  private void createTachos() {
    cpuTacho = new TachometerControl(cpuComposite);
    cpuTacho.setScale(100, 5, 20);
    cpuTacho.setValue(0d);
    cpuTacho.setTitle(I18n._ts(I18n.TextType.XGRP, "CPU"));

    memTacho = new TachometerControl(memComposite);
    memTacho.setScale(100, 5, 20);
    memTacho.setValue(0d);
    memTacho.setTitle(I18n._ts(I18n.TextType.XGRP, "Memory"));
    
    // One immediate update, so the gauges show the latest queued sample before the job's first
    // tick.
    updateTachos();
    new UpdateRefreshUiJob(){
      @Override
      protected void update() {
        if (cpuTacho.isDisposed() || memTacho.isDisposed()){
          dispose();
          return;
        }
        updateTachos();
      }

      @Override
      protected void refresh() {
      }
    }.startUi();
    
    Cursor handCursor = CursorCache.getCursor(cpuTacho.getDisplay(), SWT.CURSOR_HAND);
    // With false, a click on a gauge switches to line charts.
    ControlSwitchMouseListener listener = new ControlSwitchMouseListener(false);
    cpuTacho.addMouseListener(listener);
    cpuTacho.addMouseTrackListener(listener);
    cpuTacho.setCursor(handCursor);
    memTacho.addMouseListener(listener);
    memTacho.addMouseTrackListener(listener);
    memTacho.setCursor(handCursor);
  }
  
  /**
   * Removes samples oldest first and shows the first one that is under 2000 ms older than the
   * newest heartbeat, or the last one; older ones are dropped. Example: timestamps 1000, 2500,
   * 4000 with newest 4000: ages 3000, 1500; 1000 is dropped, 2500 is shown, and 4000 stays queued
   * for the next tick.
   */
  private void updateTachos() {
    synchronized (heartBeatQueue) {
      while (heartBeatQueue.size() > 0) {
        HBData data = heartBeatQueue.remove();
        long age = lastHeartBeatTs - data.ts;
        if (heartBeatQueue.size() == 0 || age < 2000) {
          cpuTacho.setValue(data.cpu);
          memTacho.setValue(data.mem);
          setToolTipsFromHBData(data, cpuTacho, memTacho);
          break;
        }
      }
    }
  }
  
  /**
   * Creates one row of links per analysis item. Most items get a plain start link plus an
   * "advanced options" link; the method parameter item opens its options from the main link and
   * has no second link.
   */
  private void createAnalysisLinksSection(Composite body) {
    body.setLayout(new GridLayout(2, true));
    body.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

    analysisLinks = new ArrayList<Link>();
    for (int i = 0; i < traceItems.length; i++) {
      TraceItem item = traceItems[i];
      boolean isMPT = item instanceof MethodParameterCfgTraceItem;
      Action mainAction = new TraceEnableAction(item, isMPT, this);
      Action advancedAction = isMPT ? null : new TraceEnableAction(item, true, this);

      Link[] links = createLink(body, item, mainAction, advancedAction);
      for (Link link : links) {
        analysisLinks.add(link);
      }
    }
    
    // A spacer label and a separator, each spanning both columns, divide the analysis links from
    // the dump links that follow in the same composite.
    Label lbl = toolKitUtil.getToolkit().createLabel(body, " ");
    lbl.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
    Label separator = toolKitUtil.getToolkit().createSeparator(body, SWT.HORIZONTAL);
    separator.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 2));
  }

  /**
   * Dump items and fetch items are laid out in the same composite and registered in one map, so
   * link state handling treats both kinds alike.
   */
  private void createDumpLinksSection(Composite body) {
    dumpLinks = new HashMap<ProfilingTraceType, Link[]>();

    body.setLayout(new GridLayout(2, true));
    body.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));

    for (TraceItem item : dumpItems) {
      Link[] links = createLink(body, item, new TraceEnableAction(item, false, this), null);
      dumpLinks.put(item.getTraceType(), links);
    }

    Label lbl = toolKitUtil.getToolkit().createLabel(body, " ");
    lbl.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
    Label separator = toolKitUtil.getToolkit().createSeparator(body, SWT.HORIZONTAL);
    separator.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 2));

    body.setLayout(new GridLayout(2, true));
    body.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
    for (TraceItem item : fetchItems) {
      Link[] links = createLink(body, item, new TraceEnableAction(item, false, this), null);
      dumpLinks.put(item.getTraceType(), links);
    }
  }

  /**
   * Unsupported items get a disabled main action and a "not supported" text instead of the
   * description, and their links are recorded in unsupported so later state updates keep them
   * disabled.
   */
  private Link[] createLink(Composite parent, TraceItem item, Action mainAction, Action advancedAction) {
    boolean supported = isSupported(item);
    mainAction.setEnabled(supported);
    String infoText = supported ? item.getDescription() : 
      I18n._ts(I18n.TextType.XMSG, "(Not supported by the connected VM)");
    Link[] result = toolKitUtil.createExtendedLink(parent, item.getLargeImage(), 
        item.getLargeImageDisabled(), item.getText(), infoText, true, mainAction, advancedAction);
    if (!supported) {
      for (Link link : result) {
        unsupported.add(link);
      }
    }
    return result;
  }

  @Override
  protected void setFocusImpl() {
    // Focus goes to the connection info section once it exists; before the view contents are
    // built, the form body takes it.
    if (connectionInfoSection != null) {
      connectionInfoSection.setFocus();
    } else {
      toolKitUtil.getContentBody().setFocus();
    }
  }

  // SNAPSHOT LISTENER methods

  public void snapshotCreated(Snapshot snapshot, Controller unused) {
    // Snapshots with an empty name are ignored and never listed.
    if (snapshot.getName().equals("")) {
      return;
    }
    snapshots.add(snapshot);
    updateSnapshotsList();
  }

  /**
   * Removal from the set works by Snapshot equality; the UI is rebuilt in either case.
   */
  public void snapshotRemoved(Snapshot snapshot, Controller unused) {
    snapshots.remove(snapshot);
    updateSnapshotsList();
  }

  /**
   * The set is unchanged; the list is rebuilt only so the links show the new name.
   */
  public void snapshotRenamed(Snapshot snapshot, Controller unused, String oldName, String newName) {
    updateSnapshotsList();
  }

  /**
   * Rebuilds the result links on the display thread, so it may be called from any thread. It lists
   * at most the two newest snapshots, newest first, followed by a "Show all results" link or, when
   * there are none, a hint label.
   */
  private void updateSnapshotsList() {
    Display.getDefault().asyncExec(new Runnable() {
      public void run() {
        if (snapshotsLinksCmp == null || snapshotsLinksCmp.isDisposed()) {
          return;
        }

        for (Control oldLink : snapshotsLinksCmp.getChildren()) {
          oldLink.dispose();
        }

        // Links are taken from the end of the ordered set: with 5 snapshots, n is 2 and the links
        // are the fifth, then the fourth entry.
        int n = Math.min(2, snapshots.size());
        Snapshot[] currentSnapshots = snapshots.toArray(new Snapshot[snapshots.size()]);
        for (int i = 1; i <= n; i++) {
          addSnapshotLink(currentSnapshots[currentSnapshots.length - i]);
        }

        if (snapshots.size() > 0) {
          ImageHyperlink link = toolKitUtil.getToolkit().createImageHyperlink(snapshotsLinksCmp, SWT.WRAP);
          link.setText(I18n._ts(I18n.TextType.XLNK, "Show all results ({0})...", new Object[] { snapshots.size() }));
          link.setImage(ProfilingIconsPlugin.getImage("profiling/snapshots.gif"));
          link.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
              IWorkbenchPage page = ProfilingWorkbenchPlugin.getActiveWorkbenchPage();
              if (page != null) {
                try {
                  page.openEditor(new ConfigurationEditorInput(configuration,
                      "com.sap.jvm.profiling.ui.workbench.ResultsOverviewEditor"),
                      "com.sap.jvm.profiling.ui.workbench.ResultsOverviewEditor");
                } catch (PartInitException ex) {
                  ProfilingWorkbenchPlugin.getDefault().logError("The results overview editor could not be created!",
                      ex);
                }
              }
            }
          });
        } else {
          toolKitUtil.getToolkit().createLabel(snapshotsLinksCmp,
              I18n._ts(I18n.TextType.XMSG, "No results available.\nStart an analysis below."));
        }

        // Relayout from the connection section's parent, because the number of links, and so the
        // section height, may have changed.
        connectionInfoSection.getParent().layout(true, true);
      }
    });
  }

  /**
   * The snapshot controller is resolved once when the link is built, not when it is clicked.
   */
  private void addSnapshotLink(final Snapshot snapshot) {
    ImageHyperlink link = toolKitUtil.getToolkit().createImageHyperlink(snapshotsLinksCmp, SWT.WRAP);
    link.setText(snapshot.getName());
    link.setImage(getSnapshotTypeIcon(snapshot.getType()));

    final SnapshotController<?, ?> snp = ProfilingViewUtils.getSnapshot(snapshot);

    link.addHyperlinkListener(new HyperlinkAdapter() {
      public void linkActivated(HyperlinkEvent e) {
        // GC history file dumps open or activate their own session; every other snapshot type is
        // shown in the snapshot status view of this configuration.
        if (snapshot.getType() == SnapshotType.GC_HISTORY_FILE_DUMP_SNAPSHOT) {
          CreateGcHistoryFileDumpUiAction.activateOrCreateGcHistorySession((GcHistoryFileDumpSnapshot) snapshot);
        } else {
          ViewManager viewManager = ViewManagerFactory.get().getViewManager(configuration);
          viewManager.showSnapshotStatusView(snp, false);
        }
      }
    });
  }

  /**
   * Maps each snapshot type to its icon; types without a case fall through to the generic snapshot
   * icon.
   */
  private static Image getSnapshotTypeIcon(SnapshotType type) {
    switch (type) {
    case ALLOCATION_SNAPSHOT:
      return ProfilingIconsPlugin.getImage("profiling/allocation_snapshot.gif");
    case CLASS_STATISTIC_SNAPSHOT:
      return ProfilingIconsPlugin.getImage("profiling/classstatistic_snapshot.gif");
    case GC_SNAPSHOT:
      return ProfilingIconsPlugin.getImage("profiling/gc_snapshot.gif");
    case HPROF_DUMP_SNAPSHOT:
      return ProfilingIconsPlugin.getImage("profiling/hprof_dump_snapshot.png");
    case THREAD_DUMP_SNAPSHOT:
      return ProfilingIconsPlugin.getImage("profiling/thread_dump_snapshot.png");
    case IO_SNAPSHOT:
      return ProfilingIconsPlugin.getImage("profiling/io_snapshot.gif");
    case METHOD_PARAMETER_SNAPSHOT:
      return ProfilingIconsPlugin.getImage("profiling/method_parameter_snapshot.gif");
    case NETWORK_SNAPSHOT:
      return ProfilingIconsPlugin.getImage("profiling/net_snapshot.gif");
    case PERFORMANCE_HOTSPOT_SNAPSHOT:
      return ProfilingIconsPlugin.getImage("profiling/performance_snapshot.gif");
    case SYNCHRONIZATION_SNAPSHOT:
      return ProfilingIconsPlugin.getImage("profiling/sync_snapshot.gif");
    }

    return ProfilingIconsPlugin.getImage("profiling/snapshot.gif");
  }

  /**
   * Builds the three item groups shown as links: analyses, dumps and fetches. Each item's data map
   * is reset to its initial configuration and the item is registered in traceMeta by its trace
   * type; a repeated type would replace the earlier entry.
   */
  private void initTraceItems() {
    traceItems = new TraceItem[] {
        new AllocationCfgTraceItem(),
        new PerformanceHotspotCfgTraceItem(),
        new MethodParameterCfgTraceItem(),
        new SynchronizationCfgTraceItem(),
        new IOCfgTraceItem(),
        new NetworkCfgTraceItem(),
        new ThreadDumpCfgTraceItem()
    };
    for (TraceItem item : traceItems) {
      item.setDataMap(item.getInitialConfigData());
      traceMeta.put(item.getTraceType(), item);
    }
    List<TraceItem> dumpItemsTmp = new ArrayList<TraceItem>();
    dumpItemsTmp.add(new GcCfgTraceItem());
    dumpItemsTmp.add(new HprofDumpCfgTraceItem());
    dumpItemsTmp.add(new ClassStatisticTraceItem());
    dumpItems = dumpItemsTmp.toArray(new TraceItem[0]);
    for (TraceItem item : dumpItems) {
      item.setDataMap(item.getInitialConfigData());
      traceMeta.put(item.getTraceType(), item);
    }
    List<TraceItem> fetchItemsTmp = new ArrayList<TraceItem>();
    fetchItemsTmp.add(new GcHistoryFileDumpCfgTraceItem());
    fetchItems = fetchItemsTmp.toArray(new TraceItem[0]);
    for (TraceItem item : fetchItems) {
      item.setDataMap(item.getInitialConfigData());
      traceMeta.put(item.getTraceType(), item);
    }
  }

  /**
   * Decides per trace type from the target's system info, except the method parameter trace, which
   * is checked on the capabilities. Allocation and performance hotspot traces are supported
   * whenever capabilities are known; unknown capabilities or an unlisted type give false.
   */
  private boolean isSupported(TraceItem traceItem) {
    if (capabilities == null) return false;

    SystemInfo systemInfo = capabilities.getSystemInfo();

    switch (traceItem.getTraceType()) {
    case ALLOCATION_TRACE:
      return true;

    case CLASS_STATISTIC_TRACE:
      return systemInfo.supportsClassStatisticDumps();
    case GC_TRACE:
      return systemInfo.hasGcTrace();

    case HPROF_DUMP:
      return systemInfo.supportsHprofDump();

    case THREAD_DUMP_TRACE:
      return systemInfo.supportsThreadDump();

    case IO_TRACE:
      return systemInfo.hasIOTrace();

    case METHOD_PARAMETER_TRACE:
      return capabilities.hasMethodParameterTrace();

    case METHOD_TRACE:
      return systemInfo.hasMethodTrace();

    case NETWORK_TRACE:
      return systemInfo.hasNetworkTrace();

    case PERFORMANCE_HOTSPOT_TRACE:
      return true;

    case SYNCHRONIZATION_TRACE:
      return systemInfo.hasSynchronizationTrace();
      
    case GC_HISTORY_FILE_DUMP:
      return systemInfo.supportsGcHistoryFileDump();
    }

    return false;
  }

  /**
   * Online means a configuration exists, it is not of type OFFLINE, and its target is neither
   * disconnected nor terminated; all three must hold.
   */
  private boolean isConfigurationOnline() {
    if (configuration == null) {
      return false;
    }
    return configuration.getType() != Type.OFFLINE &&
        !configuration.getProfilingTarget().isDisconnected() &&
        !configuration.getProfilingTarget().isTerminated();
  }
  
  /**
   * On the display thread, closes this editor without asking to save, stops listening for session
   * updates, and opens the results overview for the same configuration; nothing happens if there
   * is no active workbench page.
   */
  private void handleDisconnect() {
    Display.getDefault().asyncExec(new Runnable() {
      public void run() {
        IWorkbenchPage page = ProfilingWorkbenchPlugin.getActiveWorkbenchPage();
        if (page != null) {
          page.closeEditor(VmConnectionEditor.this, false);
          ProfilingWorkbenchPlugin.getDefault().getSessionManager().removeProfilingSessionListener(VmConnectionEditor.this);
          try {
            page.openEditor(new ConfigurationEditorInput(configuration,
                "com.sap.jvm.profiling.ui.workbench.ResultsOverviewEditor"),
                "com.sap.jvm.profiling.ui.workbench.ResultsOverviewEditor");
          } catch (PartInitException ex) {
            ProfilingWorkbenchPlugin.getDefault().logError("The results overview editor could not be created!",
                ex);
          }
        }
      }
    });
  }
  
  /**
   * Does nothing when offline. The enable action is built here on the calling thread, before the
   * item's data map is reset by TraceEnableAction, and is followed by a flush action in the same
   * set.
   */
  private void enableTrace(final TraceItem item) {
    
    if (!isConfigurationOnline()) {
      return;
    }
    
    ActionSet actionSet = new ActionSet();
    actionSet.add(createEnableAction(item));
    actionSet.add(controller.getActionFactory().getFlushAction());

    // Applying actions talks to the remote VM, so it runs on a separate thread; results are shown
    // back on the display thread with syncExec, if the shell still exists.
    Thread bgThread = new Thread(new Runnable() {
      public void run() {
        final ActionResponseSet responses = controller.applyActions(actionSet);
        final Shell shell = getSite().getShell();
        if (shell != null && !shell.isDisposed()) {
          shell.getDisplay().syncExec(new Runnable() {
            public void run() {
              // Only the first failed response is reported; the loop stops after showing one
              // warning.
              for (int i = 0; i < responses.size(); i++) {
                ActionResponse response = responses.get(i);
                if (!response.success()) {
                  MessageDialog.openWarning(shell, I18n._ts(I18n.TextType.XGRP, "Invalid Configuration"), I18n._s(
                          "The selected analysis could not be enabled. The error message was: \"{0}\"", new Object[] { response.getErrorMessage() }));
                  break;
                }
              }
            }
          });
        }
      }
    }, "Enable Trace Thread");
    bgThread.start();
  }
  
  /**
   * Runs on a background thread. The disable and flush actions are sent only if the trace set
   * still contains the trace, so a trace that already ended is not disabled again.
   */
  private void stopTrace(final ProfilingTrace trace) {
    Thread bgThread = new Thread(new Runnable() {
      public void run() {
        ProfilingTraceSet traces = configuration.getProfilingTarget().getProfilingTraceSet();
        if (traces != null && traces.contains(trace)) {
          ActionFactory actFactory = controller.getActionFactory();
          ActionSet actionSet = new ActionSet();
          actionSet.add(actFactory.getDisableAction(trace));
          actionSet.add(actFactory.getFlushAction());
          controller.applyActions(actionSet);
        }
      }
    });
    bgThread.start();
  }
  
  /**
   * Posts updateLinkStateImpl to the display thread; used by the trace listener callbacks, which
   * may arrive on other threads.
   */
  private void updateLinkState() {
    Display.getDefault().asyncExec(new Runnable() {
      public void run() {
        updateLinkStateImpl();
      }
    });
  }
  
  /**
   * Links allow one analysis at a time: all analysis links are disabled when offline or when any
   * analysis type is active. A dump or fetch link is disabled only while its own type is active.
   * Unsupported links always stay disabled.
   */
  private void updateLinkStateImpl() {
    if (analysisLinksSection == null || analysisLinksSection.isDisposed()) {
      return;
    }

    ProfilingTraceSet traceSet = configuration == null ? null : configuration.getProfilingTarget().getProfilingTraceSet();

    boolean offline = !isConfigurationOnline();

    boolean disableAnalysisLinks = offline;

    // Example: with an allocation trace running, every analysis link is disabled, while the class
    // statistic dump link stays enabled unless a class statistic trace is also in the set.
    if (!disableAnalysisLinks && traceSet != null) {
      for (TraceItem item : traceItems) {
        if (traceSet.contains(item.getTraceType())) {
          disableAnalysisLinks = true;
          break;
        }
      }
    }

    for (Link link : analysisLinks) {
      link.setEnabled(!disableAnalysisLinks && !unsupported.contains(link));
    }

    for (Map.Entry<ProfilingTraceType, Link[]> dumpLinksEntry : dumpLinks.entrySet()) {
      boolean disableDumpLinks = traceSet != null && traceSet.contains(dumpLinksEntry.getKey());
      for (Link link : dumpLinksEntry.getValue()) {
        link.setEnabled(!disableDumpLinks && !unsupported.contains(link));
      }
    }
  }
  
  /**
   * Chooses the spec builder by trace type and casts the item to its matching class. Dump, fetch
   * and GC types are handled in TraceEnableAction.execute and do not reach this switch through it.
   */
  private EnableAction createEnableAction(TraceItem traceItem) {
    switch (traceItem.getTraceType()) {
    case ALLOCATION_TRACE:
      return createAllocEnableAction((AllocationCfgTraceItem) traceItem);
    case THREAD_DUMP_TRACE:
      return createThreadDumpEnableAction((ThreadDumpCfgTraceItem) traceItem);
    case IO_TRACE:
      return createIOEnableAction((IOCfgTraceItem) traceItem);
    case METHOD_PARAMETER_TRACE:
      return createMethodParamEnableAction((MethodParameterCfgTraceItem) traceItem);
    case METHOD_TRACE:
      return createMethodEnableAction((MethodCfgTraceItem) (Object) traceItem);
    case NETWORK_TRACE:
      return createNetEnableAction((NetworkCfgTraceItem) traceItem);
    case PERFORMANCE_HOTSPOT_TRACE:
      return createPerfEnableAction((PerformanceHotspotCfgTraceItem) traceItem);
    case SYNCHRONIZATION_TRACE:
      return createSyncEnableAction((SynchronizationCfgTraceItem) traceItem);
    default:
      assert false;
    }
    return null;
  }
  
  /**
   * Each builder below creates a trace spec from the target capabilities and the item's
   * configuration context, then asks the controller's action factory for an enable action with a
   * fixed display name.
   */
  private EnableAction createAllocEnableAction(AllocationCfgTraceItem allocTraceItem) {
    AllocationTraceSpec spec = ProfilingLaunchUtils.createAllocationTraceSpec(capabilities, allocTraceItem.getConfigurationContext());
    return controller.getActionFactory().getEnableAction("Allocation Trace", spec);
  }
  
  private EnableAction createPerfEnableAction(PerformanceHotspotCfgTraceItem perfTraceItem) {
    PerformanceHotspotTraceSpec spec = ProfilingLaunchUtils.createPerfTraceSpec(capabilities, perfTraceItem.getConfigurationContext());
    return controller.getActionFactory().getEnableAction("Performance Hotspot Trace", spec);
  }
  
  private EnableAction createMethodParamEnableAction(MethodParameterCfgTraceItem methodTraceItem) {
    MethodParameterTraceSpec spec = ProfilingLaunchUtils.createMethodParameterTraceSpec(capabilities, methodTraceItem.getConfigurationContext());
    return controller.getActionFactory().getEnableAction("Method Parameter Trace", spec);
  }
  
  private EnableAction createIOEnableAction(IOCfgTraceItem ioTraceItem) {
    IOTraceSpec spec = ProfilingLaunchUtils.createIOTraceSpec(capabilities, ioTraceItem.getConfigurationContext());
    return controller.getActionFactory().getEnableAction("File I/O Trace", spec);
  }
  
  private EnableAction createMethodEnableAction(MethodCfgTraceItem methodTraceItem) {
    MethodTraceSpec spec = ProfilingLaunchUtils.createMethodTraceSpec(capabilities, methodTraceItem.getConfigurationContext());
    return controller.getActionFactory().getEnableAction("Method Trace", spec);
  }

  private EnableAction createSyncEnableAction(SynchronizationCfgTraceItem syncTraceItem) {
    SynchronizationTraceSpec spec = ProfilingLaunchUtils.createSynchronizationTraceSpec(capabilities, syncTraceItem.getConfigurationContext());
    return controller.getActionFactory().getEnableAction("Synchronization Trace", spec);
  }
  
  private EnableAction createNetEnableAction(NetworkCfgTraceItem netTraceItem) {
    NetworkTraceSpec spec = ProfilingLaunchUtils.createNetworkTraceSpec(capabilities, netTraceItem.getConfigurationContext());
    return controller.getActionFactory().getEnableAction("Network I/O Trace", spec);
  }
  
  private EnableAction createThreadDumpEnableAction(ThreadDumpCfgTraceItem threadDumpTraceItem) {
    ThreadDumpTraceSpec spec = ProfilingLaunchUtils.createThreadDumpTraceSpec(capabilities, threadDumpTraceItem.getConfigurationContext());
    return controller.getActionFactory().getEnableAction("Thread Dump Trace", spec);
  }
  
  /**
   * Action behind each analysis, dump and fetch link. With showOptions it opens the trace
   * configuration dialog before enabling; otherwise the item's initial configuration is used.
   */
  private class TraceEnableAction extends SnapshotAction {
    private final boolean showOptions;
    private final TraceItem item;

    public TraceEnableAction(TraceItem item, boolean showOptions, TraceListener listener) {
      this.item = item;
      this.showOptions = showOptions;

      if (showOptions) {
        setToolTipText(I18n._ts(I18n.TextType.XTOL, "Start analysis with advanced options."));
      }
    }

    @Override
    protected void execute() throws IOException {
      // Capabilities are pushed into the item on each run, so the item and its dialog see the
      // current connection's capabilities.
      item.setCapabilities(capabilities); // update capabilities

      // Heap dumps, class statistics and GC history fetches run their own UI action; when it
      // reports success, this item's dump link is disabled.
      if (item.getTraceType() == ProfilingTraceType.HPROF_DUMP) {
        if (HprofDumpUiAction.execute(controller)) {
          disableDumpLink();
        }
        return;
      }
      
      if (item.getTraceType() == ProfilingTraceType.CLASS_STATISTIC_TRACE) {
        if (CreateClsUiAction.execute(controller)) {
          disableDumpLink();
        }
        return;
      }
      
      if (item.getTraceType() == ProfilingTraceType.GC_HISTORY_FILE_DUMP) {
        if (CreateGcHistoryFileDumpUiAction.execute(controller)) {
          disableDumpLink();
        }
        return;
      }
      
      // The GC trace link does not enable a trace; it requests a GC snapshot from the target
      // directly.
      if (item.getTraceType() == ProfilingTraceType.GC_TRACE) {
        AbstractProfilingConfigurationView
        .createSnapshot(ProfilingTraceType.GC_TRACE, configuration.getProfilingTarget(), true);
        return;
      }

      try {
        if (showOptions) {
          TraceConfigDialog configDialog = new TraceConfigDialog(getSite().getShell(), item);
          // Cancelling the dialog skips enabling, but the finally block still resets the item.
          if (configDialog.open() != Dialog.OK) {
            return;
          }
        }
        enableTrace(item);
      } finally {
        // Resets the item to its initial configuration after every attempt, so options chosen in
        // the dialog apply to this run only. The enable action was already built inside
        // enableTrace, so the reset does not affect it.
        item.setDataMap(item.getInitialConfigData());
      }
    }

    /**
     * Disables the links of this item's type on the display thread; updateLinkStateImpl sets them
     * again on later trace enable or disable events.
     */
    private void disableDumpLink() {
      for (Map.Entry<ProfilingTraceType, Link[]> dumpLinksEntry : dumpLinks.entrySet()) {
        if (dumpLinksEntry.getKey() == item.getTraceType()) {
          final Link[] links = dumpLinksEntry.getValue();
          Display.getDefault().asyncExec(new Runnable() {
            public void run() {
              for (Link link : links) {
                link.setEnabled(false);
              }
            }
          });
          break;
        }
      }
    }
  }

  // ProfilingSessionListener METHODS

  public void sessionUpdated(ProfilingSession session, Configuration cfg, int initializedState) {
    // Reacts only to updates of this editor's configuration, and only when it is no longer online.
    if (cfg == configuration && !isConfigurationOnline()) {
      handleDisconnect();
    }
  }

  public void sessionAdding(ProfilingSession session, Configuration cfg, boolean restored) {
    // nothing here
  }
  
  public void sessionAdded(ProfilingSession session, Configuration cfg, boolean restored) {
    // nothing here
  }

  public void sessionRemoving(ProfilingSession session, Configuration cfg) {
    // nothing here
  }

  public void sessionRemoved(ProfilingSession session, Configuration cfg) {
    // nothing here
  }
  
  public void sessionLoadingError(String file, String configID) {
    // nothing here
  }
  
  public void traceEnabled(ProfilingTrace trace, long enableTimeStamp) {
    // Link states follow trace changes; the update is posted to the display thread.
    updateLinkState();
  }

  public void traceDisabled(ProfilingTrace trace, long disabledTimeStamp) {
    updateLinkState();
  }

  public void configurationCreated(Configuration cfg) {
    // nothing to do
  }

  public void configurationRemoved(Configuration cfg) {
    // nothing to do
  }

  /**
   * Only a rename of this editor's own configuration updates the caption and tab name, using the
   * online application icon.
   */
  public void configurationRenamed(final Configuration cfg) {
    if (cfg == configuration) {
      String name = configuration.getDisplayName();
      setCaption(name, ProfilingIconsPlugin.getImage("profiling/online_prof_app.gif"));
      setPartName(name);
    }
  }

  /**
   * One heartbeat sample: timestamp in milliseconds, CPU load as reported, current memory size
   * formatted as a byte count, and memory use as a percentage of capacity.
   */
  private static class HBData {
    public long   ts;
    public double cpu;
    public long   currMem;
    public double mem;
  }

  /**
   * Converts a heartbeat packet into a sample, e.g. memory size 256 MB of capacity 1 GB gives mem
   * 25.0, and appends it to the queue.
   */
  public void packetReceived(HeartBeatEvent packet) {
    HBData data = new HBData();
    data.ts = packet.getTimeMillis();
    data.cpu = packet.getCPULoad();
    data.currMem = packet.getMemSize();
    data.mem = 100d * packet.getMemSize() / packet.getMemCapacity();
    
    synchronized (heartBeatQueue) {
      heartBeatQueue.add(data);
      // Keeps at most the 100 newest samples; the oldest are dropped when consumers fall behind or
      // no display job is draining the queue.
      while (heartBeatQueue.size() > 100) {
        heartBeatQueue.remove();
      }

      lastHeartBeatTs = data.ts;
    }
  }
  
  /**
   * Switches the heartbeat display on a mouse click; one instance is shared by the CPU and memory
   * controls of the current display mode.
   */
  private class ControlSwitchMouseListener implements MouseTrackListener, MouseListener {

    /**
     * True on the charts' listener, to switch to tachometers; false on the tachometers' listener,
     * to switch to charts.
     */
    private final boolean switchToTacho;
    private boolean inside = false;
    
    public ControlSwitchMouseListener(boolean switchToTacho) {
      this.switchToTacho = switchToTacho;
    }
    
    public void mouseDoubleClick(MouseEvent e) {
    }

    public void mouseDown(MouseEvent e) {
    }

    public void mouseUp(MouseEvent e) {
      // The switch happens only if the pointer is still over the control when the button is
      // released, so pressing and dragging off the control does nothing.
      if (inside) {
        switchHeartbeatControls(switchToTacho);
      }
    }

    public void mouseEnter(MouseEvent e) {
      inside = true;
    }

    public void mouseExit(MouseEvent e) {
      inside = false;
    }

    public void mouseHover(MouseEvent e) {
    }
  }
  
  @Override
  public void updateForTimeZoneChange() {
    // nothing to do
  }
  
}
