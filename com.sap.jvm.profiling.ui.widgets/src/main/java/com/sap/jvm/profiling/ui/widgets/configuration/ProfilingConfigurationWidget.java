/*
 * Shows profiling configurations, targets, traces, snapshots and attribute nodes in an SWT tree,
 * and builds a right-click menu whose items only tell an outside listener which action was picked
 * and on what. The constructor plugs a content provider and renderer into a single-column tree
 * model, shows it in a multi-select viewer, attaches the optional selection, double-click,
 * file-drop and menu listeners, and starts a UI job that keeps registered attribute nodes
 * refreshed. The menu is emptied and rebuilt each time it opens. It branches on the type of a
 * single selected node, or offers only Open and Delete when several are selected. Each item stores
 * a CTX_ACTION_ key as its default data and its arguments under CTX_DATA_ keys. Selection queries
 * go through the tree model and return null once the tree is disposed, while configuration, target
 * and snapshot lookups go through the runtime's configuration manager rather than the tree.
 */
package com.sap.jvm.profiling.ui.widgets.configuration;

import com.sap.jvm.profiling.controller.model.HeartBeatInfo;
import com.sap.jvm.profiling.controller.model.ModelController;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.controller.trace.AllocationTrace;
import com.sap.jvm.profiling.controller.trace.GcTrace;
import com.sap.jvm.profiling.controller.trace.IOTrace;
import com.sap.jvm.profiling.controller.trace.MethodParameterTrace;
import com.sap.jvm.profiling.controller.trace.NetworkTrace;
import com.sap.jvm.profiling.controller.trace.PerformanceHotspotTrace;
import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.controller.trace.SynchronizationTrace;
import com.sap.jvm.profiling.controller.trace.ThreadStateSamplingTrace;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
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
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.util.UpdateRefreshUiJob;
import com.sap.jvm.profiling.ui.viewer.models.SWTTreeModelViewer;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.tree.NormalItem;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;
import com.sap.jvm.tracing.Trace;

import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The widget that presents the profiling configuration view/dialog.
 */
public class ProfilingConfigurationWidget {

  /**
   * Keys under which menu items store their arguments with setData(key, value); the menu listener
   * reads them back from the chosen item. The value type depends on the action: CTX_DATA_SNAPSHOT
   * holds a SnapshotController for snapshot views but an Object array for Open, and CTX_TIME_ZONE
   * holds a zone ID string or null for the custom choice.
   */
  public static final String  CTX_DATA_CONFIG                        = "CTX_DATA_CONFIG";          //$NON-NLS-1$
  public static final String  CTX_DATA_SESSION                       = "CTX_DATA_SESSION";         //$NON-NLS-1$
  public static final String  CTX_DATA_TARGET                        = "CTX_DATA_TARGET";          //$NON-NLS-1$
  public static final String  CTX_DATA_TRACE                         = "CTX_DATA_TRACE";           //$NON-NLS-1$
  public static final String  CTX_DATA_SNAPSHOT                      = "CTX_DATA_SNAPSHOT";        //$NON-NLS-1$
  public static final String  CTX_DATA_SNAPSHOTS                     = "CTX_DATA_SNAPSHOTS";       //$NON-NLS-1$
  public static final String  CTX_DATA_TH_ANN_KEY                    = "CTX_DATA_TH_ANN_KEY";      //$NON-NLS-1$
  public static final String  CTX_TIME_ZONE                          = "CTX_TIME_ZONE";            //$NON-NLS-1$

  /**
   * Action identifiers stored as each menu item's default data through setData(Object), so the
   * listener tells items apart by this value and not by their label. One key can serve several
   * labels. The five user, session, request, application and tenant items all use
   * CTX_ACTION_THREAD_ANN_STAT and differ only by CTX_DATA_TH_ANN_KEY. The trace "Create Snapshot"
   * item gets one of the CTX_ACTION_NEW_*_SNP keys, chosen per trace type in
   * createContextMenuForNode.
   */
  public static final String  CTX_ACTION_SAVE                        = "CTX_ACTION_SAVE";          //$NON-NLS-1$
  public static final String  CTX_ACTION_SYS_INFO                    = "CTX_ACTION_SYS_INFO";      //$NON-NLS-1$
  public static final String  CTX_ACTION_CREATE_SNAPSHOTS           = "CTX_ACTION_CREATE_SNAPSHOTS";       //$NON-NLS-1$
  public static final String  CTX_ACTION_ALERTS                      = "CTX_ACTION_ALERTS";        //$NON-NLS-1$
  public static final String  CTX_ACTION_RENAME                      = "CTX_ACTION_RENAME";        //$NON-NLS-1$
  public static final String  CTX_ACTION_DELETE                      = "CTX_ACTION_DELETE";        //$NON-NLS-1$
  public static final String  CTX_ACTION_DISCONNECT                  = "CTX_ACTION_DISCONNECT";    //$NON-NLS-1$
  public static final String  CTX_ACTION_SNP_ALERTS                  = "CTX_ACTION_SNP_ALERTS";    //$NON-NLS-1$
  public static final String  CTX_ACTION_DISABLE_TRACE               = "CTX_ACTION_DISABLE_TRACE"; //$NON-NLS-1$
  public static final String  CTX_ACTION_START_ANALYSIS              = "CTX_ACTION_START_ANALYSIS"; //$NON-NLS-1$
  public static final String  CTX_ACTION_STOP_ANALYSIS               = "CTX_ACTION_STOP_ANALYSIS"; //$NON-NLS-1$
  public static final String  CTX_ACTION_ALLOC_OBJECTS               = "CTX_ACTION_ALLOC_OBJECTS"; //$NON-NLS-1$
  public static final String  CTX_ACTION_FILES                       = "CTX_ACTION_FILES";         //$NON-NLS-1$
  public static final String  CTX_ACTION_SOCKETS                     = "CTX_ACTION_SOCKETS";       //$NON-NLS-1$
  public static final String  CTX_ACTION_SERVICES                    = "CTX_ACTION_SERVICES";      //$NON-NLS-1$
  public static final String  CTX_ACTION_HOSTS                       = "CTX_ACTION_HOSTS";         //$NON-NLS-1$
  public static final String  CTX_ACTION_CALLED_METHODS_BOTTOM       = "CTX_ACTION_CALLED_METHODS_BOTTOM"; //$NON-NLS-1$
  public static final String  CTX_ACTION_CALLED_METHODS              = "CTX_ACTION_CALLED_METHODS"; //$NON-NLS-1$
  public static final String  CTX_ACTION_CALLED_FILTER_TREE          = "CTX_ACTION_CALLED_FILTER_TREE"; //$NON-NLS-1$
  public static final String  CTX_ACTION_CALLED_FILTER_STAT          = "CTX_ACTION_CALLED_FILTER_STAT"; //$NON-NLS-1$
  public static final String  CTX_ACTION_THREAD_ID_STAT              = "CTX_ACTION_THREAD_ID_STAT"; //$NON-NLS-1$
  public static final String  CTX_ACTION_THREAD_NAME_STAT            = "CTX_ACTION_THREAD_NAME_STAT"; //$NON-NLS-1$
  public static final String  CTX_ACTION_THREAD_ANN_STAT             = "CTX_ACTION_THREAD_ANN_STAT"; //$NON-NLS-1$
  public static final String  CTX_ACTION_METHOD_PARAM_STAT           = "CTX_ACTION_METHOD_PARAM_STAT"; //$NON-NLS-1$
  public static final String  CTX_ACTION_TIME_SERIES                 = "CTX_ACTION_TIME_SERIES";   //$NON-NLS-1$
  public static final String  CTX_ACTION_BLOCKED_TIME_SERIES         = "CTX_ACTION_BLOCKED_TIME_SERIES";   //$NON-NLS-1$
  public static final String  CTX_ACTION_BLOCKING_TIME_SERIES        = "CTX_ACTION_BLOCKING_TIME_SERIES";   //$NON-NLS-1$
  public static final String  CTX_ACTION_COMPILED_VS_INTERPRETED     = "CTX_ACTION_COMPILED_VS_INTERPRETED"; //$NON-NLS-1$
  public static final String  CTX_ACTION_SAMPLE_DURATION             = "CTX_ACTION_SAMPLE_DURATION"; //$NON-NLS-1$
  public static final String  CTX_ACTION_GCS                         = "CTX_ACTION_GCS";           //$NON-NLS-1$
  public static final String  CTX_ACTION_GC_REPORT                   = "CTX_ACTION_GC_REPORT";     //$NON-NLS-1$
  public static final String  CTX_ACTION_GC_CONFIG                   = "CTX_ACTION_GC_CONFIG";     //$NON-NLS-1$
  public static final String  CTX_ACTION_NEW_ALLOC_SNP               = "CTX_ACTION_NEW_ALLOC_SNP";  //$NON-NLS-1$
  public static final String  CTX_ACTION_NEW_PERF_SNP                = "CTX_ACTION_NEW_PERF_SNP";  //$NON-NLS-1$
  public static final String  CTX_ACTION_NEW_THR_SNP                 = "CTX_ACTION_NEW_THR_SNP";   //$NON-NLS-1$
  public static final String  CTX_ACTION_NEW_MPT_SNP                 = "CTX_ACTION_NEW_MPT_SNP";   //$NON-NLS-1$
  public static final String  CTX_ACTION_NEW_IO_SNP                  = "CTX_ACTION_NEW_IO_SNP";    //$NON-NLS-1$
  public static final String  CTX_ACTION_NEW_SYNC_SNP                = "CTX_ACTION_NEW_SYNC_SNP";  //$NON-NLS-1$
  public static final String  CTX_ACTION_NEW_NET_SNP                 = "CTX_ACTION_NEW_NET_SNP";   //$NON-NLS-1$
  public static final String  CTX_ACTION_NEW_GC_SNP                  = "CTX_ACTION_NEW_GC_SNP";   //$NON-NLS-1$
  public static final String  CTX_ACTION_MPT_FILTER_INVOCATIONS      = "CTX_ACTION_MPT_FILTER_INVOCATIONS"; //$NON-NLS-1$
  public static final String  CTX_ACTION_OBJECT_MONITORS             = "CTX_ACTION_OBJECT_MONITORS"; //$NON-NLS-1$
  public static final String  CTX_ACTION_REENTRANT_LOCKS             = "CTX_ACTION_REENTRANT_LOCKS"; //$NON-NLS-1$
  public static final String  CTX_ACTION_BLOCKING_CALLED_METHODS_BOTTOM = "CTX_ACTION_BLOCKING_CALLED_METHODS_BOTTOM";   //$NON-NLS-1$
  public static final String  CTX_ACTION_BLOCKING_CALLED_METHODS     = "CTX_ACTION_BLOCKING_CALLED_METHODS";   //$NON-NLS-1$
  public static final String  CTX_ACTION_BLOCKING_THREAD_ID_STAT     = "CTX_ACTION_BLOCKING_THREAD_ID_STAT"; //$NON-NLS-1$
  public static final String  CTX_ACTION_BLOCKING_THREAD_NAME_STAT   = "CTX_ACTION_BLOCKING_THREAD_NAME_STAT"; //$NON-NLS-1$
  public static final String  CTX_ACTION_HPROF_DUMP_EXPORT           = "CTX_ACTION_HPROF_DUMP_EXPORT"; //$NON-NLS-1$
  public static final String  CTX_ACTION_OPEN_EDITORS                = "CTX_ACTION_OPEN_EDITORS"; //$NON-NLS-1$
  public static final String  CTX_ACTION_COMPARE_THREADDUMPS         = "CTX_ACTION_COMPARE_THREADDUMPS";     //$NON-NLS-1$
  public static final String  CTX_ACTION_CLASS_STATISTIC             = "CTX_ACTION_CLASS_STATISTIC"; //$NON-NLS-1$
  public static final String  CTX_ACTION_CLASS_STATISTIC_OLD         = "CTX_ACTION_CLASS_STATISTIC_OLD"; //$NON-NLS-1$
  public static final String  CTX_ACTION_CLASS_STATISTIC_YOUNG       = "CTX_ACTION_CLASS_STATISTIC_YOUNG"; //$NON-NLS-1$
  public static final String  CTX_ACTION_CLASS_STATISTIC_PERM        = "CTX_ACTION_CLASS_STATISTIC_PERM"; //$NON-NLS-1$
  public static final String  CTX_ACTION_REFRESH_TIME_ZONE           = "CTX_ACTION_REFRESH_TIME_ZONE"; //$NON-NLS-1$
  public static final String  CTX_ACTION_THREADDUMP_REPORT           = "CTX_ACTION_THREADDUMP_REPORT"; //$NON-NLS-1$

  /**
   * Set from outside through setViewsManagmentDataProvider and not in the constructor, so it is
   * null until then. createContextMenuForNode uses it only for nodes that match none of the
   * configuration, target, trace or snapshot types.
   */
  private ProfilingViewsManagementDataProvider viewsManager;
  /**
   * Created with SWT.MULTI, so several nodes can be selected at once. That is why the menu has a
   * separate multi-selection branch and why getSelectedTopNodes has to prune descendants of other
   * selected nodes.
   */
  private SWTTreeModelViewer treeViewer;
  /**
   * Every tree operation here goes through this model: selection, expansion, full refresh,
   * per-node update, parent and root lookup, and string conversion for copying.
   */
  private SimpleSingleColumnTreeModel treeModel;
  /**
   * Shared by the tree model, which uses it both as content source and as expansion listener, and
   * by restoreExpansionState.
   */
  private ConfigurationTreeContentProvider contentProvider;
  /**
   * Kept so expandWithSelection can detach and reattach this same listener around a programmatic
   * selection; it may be null when the caller passed none.
   */
  private SimpleSingleColumnTreeModel.TreeSelectionListener selectionListener;

  // to cache attributes
  private Set<AttributeNode> attributeSet = new HashSet<AttributeNode>();
  /**
   * Null unless a menu listener was passed to the constructor; refresh checks for null before
   * disposing its items.
   */
  private Menu               menu;
  /**
   * Built once by createActions and handed out by getCopyAction; no key binding or menu item is
   * attached to it in this class.
   */
  private Action             copyAction;

  /**
   * Creates a new profiling view widget.
   * @param parent composite parent
   * @param selectionListener selection listener
   * @param menuListener menu listener
   * @param dropListener drop listener
   * @param doubleClickListener double click listener
   * @param themeSpec renderer theme
   * @param expansionPersistable If this is set the expansions that are performed
   *  in the tree will be persisted for later restore.
   */
  public ProfilingConfigurationWidget( Composite parent
                                     , SimpleSingleColumnTreeModel.TreeSelectionListener selectionListener
                                     , SelectionListener menuListener
                                     , DropTargetListener dropListener
                                     , Listener doubleClickListener
                                     , RendererThemeSpec themeSpec
                                     , boolean expansionPersistable
                                     ) {
    // Stored before the tree exists, so expandWithSelection can later remove and restore exactly
    // this listener.
    this.selectionListener = selectionListener;
    // create parent layout
    GridLayout layout = new GridLayout();
    // Zero spacing and margins, together with the FILL/grab GridData set on the viewer below, let
    // the single tree fill the parent completely.
    layout.horizontalSpacing = 0;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    parent.setLayout(layout);
    // The provider receives this widget as a back reference, the renderer theme and
    // expansionPersistable, which governs the persistence described in the constructor's javadoc.
    contentProvider = new ConfigurationTreeContentProvider( this
                                                          , themeSpec
                                                          , expansionPersistable
                                                          , false
                                                          );
    // The renderer also receives this widget, so both content and rendering can call back into it.
    treeModel = new SimpleSingleColumnTreeModel(contentProvider, new ConfigurationTreeRenderer(this));
    treeViewer = new SWTTreeModelViewer(parent, SWT.MULTI);

    treeViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    // Binds the viewer to the model; the calls that follow configure the viewer that now shows it.
    treeViewer.init(treeModel);
    treeViewer.setAutoColumnResize(true);
    treeViewer.setTreeModifiable(true);
    // Registering the content provider as expansion listener routes the tree's expand and collapse
    // events to it, which is what restoreExpansionState later draws on.
    treeModel.addExpansionListener(contentProvider);
    // Each of the selection, double-click, drop and menu listeners may be null; the matching
    // feature is then simply not installed.
    if (selectionListener != null) {
      treeModel.addSelectionListener(selectionListener);
    }
    if (doubleClickListener != null) {
      // DefaultSelection also fires on keyboard activation such as Enter. A mouse double-click can
      // raise both events, so the same listener may run twice for one gesture.
      treeViewer.getTree().addListener(SWT.MouseDoubleClick, doubleClickListener);
      treeViewer.getTree().addListener(SWT.DefaultSelection, doubleClickListener);
    }
    if (dropListener != null) {
      // Accepts file drops only, since FileTransfer is the sole transfer type. Default, copy and
      // move operations are allowed, and all handling of the dropped files is left to the supplied
      // listener.
      DropTarget target = new DropTarget(treeViewer.getTree(), DND.DROP_DEFAULT | DND.DROP_COPY | DND.DROP_MOVE);
      final FileTransfer fileTransfer = FileTransfer.getInstance();
      final Transfer[] types = new Transfer[] { fileTransfer };
      target.setTransfer(types);
      target.addDropListener(dropListener);
    }
    if (menuListener != null) {
      // Without a menu listener no menu is created and the menu field stays null. No menu builder
      // can then run, because they are all reached only from the menu's Show handler.
      createContextMenu(menuListener);
    }
    // Created whatever listeners were passed, so getCopyAction returns a usable action after
    // construction.
    createActions();
    // UI job tying attribute refreshing to the widget's lifetime; it captures the constructor's
    // parent argument, which is effectively final.
    new UpdateRefreshUiJob() {
      @Override
      protected void update() {
        // The enclosing widget class declares no dispose method, so this call is the job's own.
        // Once the parent composite is gone, the job disposes itself instead of touching the
        // disposed tree.
        if (parent.isDisposed()) {
          dispose();
        } else {
          refreshAttributeState();
        }
      }

      // Left empty; this job does its work only in update.
      @Override
      protected void refresh() {
      }
    }.startUi();
  }

  /**
   * @return the viewer.
   */
  public ModelViewer getViewer() {
    // Exposes the SWT viewer through the more general ModelViewer type.
    return treeViewer;
  }

  /**
   * Appends menu items for exactly one selected node, chosen by its runtime type; the first
   * matching instanceof wins, so the order of the checks decides which builder runs. Every branch
   * appends to the shared menu field, which the Show handler emptied just before.
   */
  private void createContextMenuForNode(Object node, SelectionListener menuListener) {
    MenuItem menuItem;
    if (node instanceof AttributeNode) {
      // An attribute node gets its parent's menu. The recursion climbs until it reaches a node
      // that is not an AttributeNode, so nested attributes resolve to the nearest real owner.
      createContextMenuForNode(((AttributeNode) node).getParent(), menuListener);
    } else if (node instanceof Configuration) {
      createContextMenu((Configuration) node, menuListener);
    } else if (node instanceof ProfilingTarget) {
      createContextMenu((ProfilingTarget) node, menuListener);
    } else if (node instanceof AllocationTrace) {
      // All trace types share one builder and differ only in the action key of their "Create
      // Snapshot" item. For example, an AllocationTrace node gives that item the default data
      // CTX_ACTION_NEW_ALLOC_SNP.
      createContextMenu((AllocationTrace) node, menuListener, CTX_ACTION_NEW_ALLOC_SNP);
    } else if (node instanceof PerformanceHotspotTrace) {
      createContextMenu((PerformanceHotspotTrace) node, menuListener, CTX_ACTION_NEW_PERF_SNP);
    } else if (node instanceof ThreadStateSamplingTrace) {
      createContextMenu((ThreadStateSamplingTrace) node, menuListener, CTX_ACTION_NEW_THR_SNP);
    } else if (node instanceof MethodParameterTrace) {
      createContextMenu((MethodParameterTrace) node, menuListener, CTX_ACTION_NEW_MPT_SNP);
    } else if (node instanceof IOTrace) {
      createContextMenu((IOTrace) node, menuListener, CTX_ACTION_NEW_IO_SNP);
    } else if (node instanceof SynchronizationTrace) {
      createContextMenu((SynchronizationTrace) node, menuListener, CTX_ACTION_NEW_SYNC_SNP);
    } else if (node instanceof NetworkTrace) {
      createContextMenu((NetworkTrace) node, menuListener, CTX_ACTION_NEW_NET_SNP);
    } else if (node instanceof GcTrace) {
      createContextMenu((GcTrace) node, menuListener, CTX_ACTION_NEW_GC_SNP);
    } else if (node instanceof SnapshotController) {
      // A snapshot node's menu is built in three fixed layers. First comes the telemetry item from
      // createCommonSnapshotContextMenu, then the items for the snapshot's class, and last Open,
      // Delete and Rename. Each class-specific builder ends with a separator, which sets the
      // common items apart.
      SnapshotController<?, ?> snpController = (SnapshotController<?, ?>) node;
      Snapshot snp = snpController.getSnapshot();
      // Called with the raw SnapshotController type because the builders take
      // SnapshotController<?, ?>; the node is the same object in every call.
      createCommonSnapshotContextMenu((SnapshotController) node, menuListener);
      if (snp instanceof AllocationSnapshot) {
        createAllocationSnapshotContextMenu((SnapshotController) node, menuListener);
      } else if (snp instanceof PerformanceHotspotSnapshot) {
        createPerformanceHotspotSnapshotContextMenu((SnapshotController) node, menuListener);
      } else if (snp instanceof MethodParameterSnapshot) {
        createMethodParameterSnapshotContextMenu((SnapshotController) node, menuListener);
      } else if (snp instanceof IOSnapshot) {
        createIOSnapshotContextMenu((SnapshotController) node, menuListener);
      } else if (snp instanceof SynchronizationSnapshot) {
        createSynchronizationSnapshotContextMenu((SnapshotController) node, menuListener);
     } else if (snp instanceof NetworkSnapshot) {
       createNetworkSnapshotContextMenu((SnapshotController) node, menuListener);
     } else if (snp instanceof HprofDumpSnapshot) {
        createHprofDumpSnapshotContextMenu((SnapshotController) node, menuListener);
     } else if (snp instanceof GcSnapshot) {
        createGcSnapshotContextMenu((SnapshotController) node, menuListener);
      } else if (snp instanceof ClsSnapshot) {
        createClsSnapshotContextMenu((SnapshotController) node, menuListener);
      } else if (snp instanceof ThreadDumpSnapshot) {
        createThreadDumpSnapshotContextMenu((SnapshotController) node, menuListener);
      } else {
        // An unrecognized snapshot class only writes a trace error. The common Open, Delete and
        // Rename items below are still added, so the menu is never empty for a snapshot.
        Trace.error("Unknown snapshot type " + snp + " of controller " + snpController + " with name " + snpController.getResourceName());
      }
      // common actions
      menuItem = new MenuItem(menu, SWT.PUSH);
      menuItem.setText(I18n._ts(TextType.XMIT, "Open")); //$NON-NLS-1$
      menuItem.setImage(ProfilingIconsPlugin.getImage("views/show_view.gif")); //$NON-NLS-1$
      menuItem.setData(CTX_ACTION_OPEN_EDITORS);
      // Open wraps the controller in a one-element array. This matches the array form the
      // multi-selection and configuration menus store under CTX_DATA_SNAPSHOT, so Open always
      // delivers an array to the listener.
      menuItem.setData(CTX_DATA_SNAPSHOT, new Object[] { snpController });
      menuItem.addSelectionListener(menuListener);
      menuItem = new MenuItem(menu, SWT.PUSH);
      menuItem.setText(I18n._ts(TextType.XMIT, "Delete")); //$NON-NLS-1$
      menuItem.setImage(ProfilingIconsPlugin.getImage("navigation/delete_config.gif")); //$NON-NLS-1$
      // Delete stores only the action key and no CTX_DATA_ value, unlike Open and Rename.
      menuItem.setData(CTX_ACTION_DELETE);
      menuItem.addSelectionListener(menuListener);
      menuItem = new MenuItem(menu, SWT.PUSH);
      menuItem.setText(I18n._ts(TextType.XMIT, "Rename...")); //$NON-NLS-1$
      menuItem.setData(CTX_ACTION_RENAME);
      menuItem.setData(CTX_DATA_SNAPSHOT, snpController);
      // getConfiguration(snp) searches the runtime's configurations for this exact snapshot object
      // and yields null if none holds it; Rename then stores null under CTX_DATA_CONFIG.
      menuItem.setData(CTX_DATA_CONFIG, getConfiguration(snp));
      menuItem.addSelectionListener(menuListener);
    } else if (viewsManager.isViewNode(node)) {
      viewsManager.createViewNodeMenu(menu, node);
    }
  }

  /**
   * Creates the single menu attached to the tree. Items are never kept between openings: the Show
   * handler rebuilds them from the current selection, so enablement reflects node state such as
   * connection, heartbeat data and active traces at the moment the menu opens.
   */
  private void createContextMenu(final SelectionListener menuListener) {
    menu = new Menu(treeViewer.getTree());
    treeViewer.getTree().setMenu(menu);
    // rebuild the menu items for the current selection each time the menu is shown
    menu.addListener(SWT.Show, new Listener() {

      @Override
      public void handleEvent(Event event) {
        // Every builder only appends, so without disposing the old items first, items from earlier
        // openings would pile up.
        for (MenuItem item : menu.getItems()) {
          item.dispose();
        }
        // getSelectedNodes returns null once the tree is disposed; a null and an empty selection
        // both leave the menu with no items.
        Object[] selectedNodes = getSelectedNodes();
        if (selectedNodes == null || selectedNodes.length == 0) {
          return;
        } else if (selectedNodes.length == 1) {
          // One node gets the type-specific menu; two or more nodes get only Open and Delete,
          // whatever their types.
          createContextMenuForNode(selectedNodes[0], menuListener);
        } else {
          createMultiSelectionContextMenu(selectedNodes, menuListener);
        }
      }

    });
  }

  /**
   * The copy action converts each selected node with treeModel.asString and puts a newline before
   * each one, then drops the first character. Example: nodes rendered as "A" and "B" build
   * "\nA\nB", and substring(1) gives "A\nB". A single node "A" gives just "A".
   */
  private void createActions() {
    copyAction = new Action() {
      @Override
      public void run() {
        Object[] selection = treeModel.getSelection_2();
        // A null or empty selection returns before any clipboard is created, so nothing on the
        // clipboard changes.
        if (selection == null || selection.length == 0) {
          return;
        }
        // SWT requires a Clipboard to be created on the display's UI thread, so run must be called
        // there.
        Clipboard clipboard = new Clipboard(Display.getDefault());
        TextTransfer textTransfer = TextTransfer.getInstance();
        StringBuilder result = new StringBuilder();
        for (Object node : selection) {
          result.append('\n');
          result.append(treeModel.asString(node));
        }
        clipboard.setContents(new Object[] { result.substring(1).toString() }, new Transfer[] { textTransfer });
      }
    };
  }

  /**
   * Sets the focus to the widget.
   */
  public void setFocus() {
    // Passes focus straight to the tree control shown by the viewer.
    treeViewer.getTree().setFocus();
  }

  /**
   * Sets the views data provider.
   * @param dp data provider.
   */
  public void setViewsManagmentDataProvider(ProfilingViewsManagementDataProvider dp) {
    // Needed before menus can be built for nodes outside the known configuration, target, trace
    // and snapshot types; a later call replaces the previous provider.
    this.viewsManager = dp;
  }

  /**
   * @return the views manager.
   */
  public ProfilingViewsManagementDataProvider getViewDataProvider() {
    return viewsManager;
  }

  /**
   * @return <code>true</code> if the widget is disposed.
   */
  public boolean isDisposed() {
    // Disposal is judged by the tree control this widget creates. Most public methods below check
    // this first and then return null or do nothing.
    return treeViewer.getTree().isDisposed();
  }

  /**
   * Updates the node.
   * @param node node to be updated.
   */
  public void update(final Object node) {
    // Unlike refreshProcessingState, this forwards the node to the model without checking
    // isDisposed first.
    treeModel.update(node);
  }

  /**
   * Refreshes the view.
   */
  public void refresh() {
    if (isDisposed()) {
      return;
    }
    // The attribute cache is emptied before the model refresh. Afterwards the UI job refreshes
    // only attribute nodes that were registered again through addToAttributeSet.
    attributeSet.clear();
    treeModel.refresh();
    // Items from the last menu opening are disposed as well, while the menu itself is kept for the
    // next Show event; menu is null when no menu listener was given.
    if (menu != null) {
      MenuItem[] menuItems = menu.getItems();
      for (int i = 0; i < menuItems.length; i++) {
        menuItems[i].dispose();
      }
    }
  }

  /**
   * Refreshes the processing state of a configuration.
   * @param config configuration to be refreshed.
   */
  public void refreshProcessingState(final Configuration config) {
    if (isDisposed()) {
      return;
    }
    // Re-renders only the configuration node itself and, unlike refresh, leaves the attribute
    // cache and menu items untouched.
    treeModel.update(config);

  }

  /**
   * Refreshes the attribute state.
   */
  public void refreshAttributeState() {
    /* cloning should prevent ConcurrentModificationException */
    AttributeNode[] attrs = attributeSet.toArray(new AttributeNode[attributeSet.size()]);
    // Each attribute first recomputes itself through refresh, then the model re-renders it.
    // isDisposed is checked on every pass, so if the tree is disposed during the loop, the
    // remaining attributes are still refreshed but no longer pushed to the model.
    for (AttributeNode attribute : attrs) {
      if (attribute != null) {
        attribute.refresh();
      }
      if (!isDisposed()) {
        treeModel.update(attribute);
      }
    }
  }

  /**
   * Adds an attribute to the set of all attributes.
   * @param attr attribute to be added.
   */
  public void addToAttributeSet(AttributeNode attr) {
    // Duplicates collapse in the HashSet. Entries stay until the next refresh clears the set, and
    // until then they are refreshed by every run of the UI job.
    attributeSet.add(attr);
  }

  /**
   * @return the selected configuration.
   */
  public Configuration[] getSelectedConfigurations() {
    // Returns null only when disposed; otherwise the result is an array, possibly empty.
    if (isDisposed()) {
      return null;
    }
    // The HashSet removes duplicates, so selecting two snapshots and an attribute in the same
    // configuration's branch yields that configuration once. The order of the returned array is
    // not defined.
    Set<Configuration> result = new HashSet<Configuration>();
    Object[] selection = getSelectedNodes();
    if (selection != null && selection.length > 0) {
      for (Object config : selection) {
        // getRoot maps each node to the top of its branch; tops that are not Configuration
        // instances are skipped, so any node inside a configuration's branch selects that
        // configuration.
        config = treeModel.getRoot(config);
        if (config instanceof Configuration) {
          result.add((Configuration) config);
        }
      }
    }
    return result.toArray(new Configuration[result.size()]);
  }

  /**
   * @return the selected profiling target.
   */
  public ProfilingTarget[] getSelectedTargets() {
    if (isDisposed()) {
      return null;
    }
    // One target per selected configuration, at the same index as in cfgs. Null is returned both
    // when the widget is disposed and when no configuration is selected, so callers never get an
    // empty array from this method.
    Configuration[] cfgs = getSelectedConfigurations();
    if (cfgs != null && cfgs.length > 0) {
      ProfilingTarget[] result = new ProfilingTarget[cfgs.length];
      for (int i = 0; i < cfgs.length; i++) {
        ProfilingTarget target = cfgs[i].getProfilingTarget();
        result[i] = target;
      }
      return result;
    } else {
      return null;
    }
  }

  /**
   * @return selected Nodes.
   */
  public Object[] getSelectedNodes() {
    if (isDisposed()) {
      return null;
    }
    // The raw selection from the model; it may mix any node types, including attribute nodes.
    return treeModel.getSelection_2();
  }

  /**
   * Clears the selection.
   */
  public void clearSelection() {
    if (isDisposed()) {
      return;
    }
    // Setting an empty item array clears the selection in the model.
    treeModel.setSelection(new TreeModelItem[0]);
  }

  /**
   * @return highest nodes of all selected nodes.
   */
  public Object[] getSelectedTopNodes() {
    if (isDisposed()) {
      return null;
    }
    // Works on tree items rather than node objects, because pruning needs each item's parent
    // chain; only NormalItem entries contribute nodes.
    TreeModelItem[] selection = treeModel.getSelectedItems();
    if (selection == null || selection.length < 1) {
      return new Object[0];
    }
    // Starts as the set of all selected nodes; nodes that have a selected ancestor are removed
    // below.
    HashSet<Object> allItems = new HashSet<Object>();
    for (TreeModelItem item : selection) {
      if (item instanceof NormalItem) {
        allItems.add(((NormalItem) item).getNode());
      }

    }
    // remove all children
    for (TreeModelItem item : selection) {
      TreeModelItem parent = item.getParent();
      while (parent != null) {
        if (parent instanceof NormalItem && allItems.contains(((NormalItem) parent).getNode())) {
          if (item instanceof NormalItem) {
            allItems.remove(((NormalItem) item).getNode());
          }
          // One selected ancestor is enough to drop the item, so the walk stops there.
          break;
        }
        parent = parent.getParent();
      }
    }
    // Built from a HashSet, so the order of the result has no relation to tree order.
    return allItems.toArray(new Object[allItems.size()]);
  }

  /**
   * @return the copy action.
   */
  public Action getCopyAction() {
    return copyAction;
  }

  /**
   * Select and expand the configuration tree according to an element.
   * @param selection selects a element.
   * @param reveal <code>true</code> if the selection should be revealed and propagated.
   */
  public void expandWithSelection(Object selection,  boolean reveal) {
    // A null selection does nothing; this method does not check isDisposed.
    if (null != selection) {
      // With reveal false, the selection listener is removed first, so the programmatic selection
      // below is not passed on to it.
      if (!reveal) {
        // disable selection listener
        treeModel.removeSelectionListener(selectionListener);
      }
      try {
        // Expands every ancestor from the nearest parent up to the root, so the whole chain above
        // the node is open before select is called.
        Object parent = treeModel.getParent(selection);
        while (null != parent) {
          treeModel.expand(parent);
          parent = treeModel.getParent(parent);
        }
        treeModel.select(selection);
      } finally {
        if (!reveal) {
          // enable selection listener again
          treeModel.addSelectionListener(selectionListener);
        }
      }
    }
  }

  /**
   * Expands the whole configuration tree.
   */
  public void expandAll() {
    if (isDisposed()) {
      return;
    }
    treeModel.expandAll();
  }

  /**
   * Collapses the whole configuration tree.
   */
  public void collapseAll() {
    if (isDisposed()) {
      return;
    }
    treeModel.collapseAll();
  }

  /**
   * Returns the profiling target containing the requested trace.
   * @param trace trace for searching the associated profiling target.
   * @return the target if found.
   */
  public ProfilingTarget getProfilingTarget(ProfilingTrace trace) {
    // Linear search over every configuration of the runtime's manager, not just those visible in
    // the tree. The first target whose trace set contains the trace wins. Null comes back if none
    // matches, with targets or trace sets that are null skipped.
    for (Configuration cfg : getConfigurations()) {
      ProfilingTarget target = cfg.getProfilingTarget();
      if (target != null && target.getProfilingTraceSet() != null && target.getProfilingTraceSet().contains(trace)) {
        return target;
      }
    }
    return null;
  }

  /**
   * Returns all opened configurations associated with a controller.
   * @param modelController model Controller
   * @return configuration if found, <code>null</code> if else.
   */
  public Configuration getConfiguration(ModelController modelController) {
    // Matches by equals against each configuration's model controller and skips configurations
    // without one; the first match is returned.
    for (Configuration cfg : getConfigurations()) {
      if (cfg.getModelController() != null && cfg.getModelController().equals(modelController)) {
        return cfg;
      }
    }
    return null;
  }

  /**
   * Returns the configuration inside which the snapshot is contained.
   * @param snapshot the snapshot contained in the configuration to be returned.
   * @return the configuration if found, <code>null</code> if else.
   */
  public Configuration getConfiguration(Snapshot snapshot) {
    // Matches the snapshot by identity (==) against each model controller's snapshot list, not by
    // equals, so an equal but distinct snapshot object is not found. Configurations without a
    // model controller are skipped.
    for (Configuration cfg : getConfigurations()) {
      ModelController modelController = cfg.getModelController();
      if (modelController == null) {
        continue;
      }
      for (Snapshot sp : modelController.getSnapshots()) {
        if (sp == snapshot) {
          return cfg;
        }
      }
    }
    return null;
  }

  /**
   * @return all opened configurations.
   */
  public Configuration[] getConfigurations() {
    // Asks the global runtime on every call; nothing is cached in this widget, so the result
    // reflects configurations added or removed elsewhere.
    return ProfilingRuntime.getRuntime().getProfilingConfigurationManager().getConfigurations();
  }

  public void restoreExpansionState() {
    // Delegates to the content provider, which received expansionPersistable and the tree's
    // expansion events.
    this.contentProvider.restoreExpansionState();
  }

  /**
   * Builds nothing when the configuration's target is not initialized. Otherwise, in order: System
   * Info; snapshot and telemetry items that depend on heartbeat data; a time zone submenu;
   * Disconnect when connected; then Open, Delete, Rename and Save.
   */
  private void createContextMenu(Configuration node, SelectionListener listener) {
    MenuItem menuItem;
    ProfilingTarget target = node.getProfilingTarget();
    if (!target.isInitialized()) {
      return;
    }
    // create system info
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "System Info...")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("vm_monitor/sys_info.png")); //$NON-NLS-1$
    // The item always appears but is enabled only once the session has system info.
    menuItem.setEnabled(node.getProfilingSession().getSystemInfo() != null);
    menuItem.setData(CTX_ACTION_SYS_INFO);
    menuItem.setData(CTX_DATA_SESSION, node.getProfilingSession());
    menuItem.addSelectionListener(listener);
    // create snapshot
    HeartBeatInfo heartBeatInfo = node.getController().getHeartBeatInfo();
    // Snapshot creation and telemetry both require heartbeat data from the controller. Without it,
    // both items and their separators are left out entirely rather than shown disabled.
    boolean hasHeartBeat = heartBeatInfo != null && heartBeatInfo.isDataReceived();
    if (hasHeartBeat) {
      new MenuItem(menu, SWT.SEPARATOR);
      menuItem = new MenuItem(menu, SWT.PUSH);
      menuItem.setText(I18n._ts(TextType.XMIT, "Create Snapshots...")); //$NON-NLS-1$
      menuItem.setImage(ProfilingIconsPlugin.getImage("profiling/add_snapshot.gif")); //$NON-NLS-1$
      menuItem.setData(CTX_ACTION_CREATE_SNAPSHOTS);
      menuItem.setData(CTX_DATA_CONFIG, node);
      menuItem.addSelectionListener(listener);
      // alerts
      new MenuItem(menu, SWT.SEPARATOR);
      menuItem = new MenuItem(menu, SWT.PUSH);
      menuItem.setText(I18n._ts(TextType.XMIT, "Telemetry...")); //$NON-NLS-1$
      menuItem.setImage(ProfilingIconsPlugin.getImage("decorators/telemetry_editor.png")); //$NON-NLS-1$
      menuItem.setData(CTX_ACTION_ALERTS);
      menuItem.setData(CTX_DATA_CONFIG, node);
      menuItem.addSelectionListener(listener);
    }

    // time zone
    new MenuItem(menu, SWT.SEPARATOR);
    // A CASCADE item whose submenu holds the zone choices; the parent item itself carries no
    // action data.
    menuItem = new MenuItem(menu, SWT.CASCADE);
    menuItem.setText(I18n._ts(TextType.XMIT, "Set Time Zone")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("vm_monitor/time_zone.png")); //$NON-NLS-1$
    Menu subMenu = new Menu(menu);
    menuItem.setMenu(subMenu);

    // current time zone
    String currentZone = node.getProfilingSession().getTimeZone().getID();
    menuItem = new MenuItem(subMenu, SWT.CASCADE);
    menuItem.setText(I18n._ts(TextType.XMIT, "Current ({0})", new Object[] { currentZone })); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_REFRESH_TIME_ZONE);
    menuItem.setData(CTX_DATA_CONFIG, node);
    menuItem.setData(CTX_TIME_ZONE, currentZone);
    menuItem.addSelectionListener(listener);

    // vm time zone
    String vmDefault = node.getProfilingSession().getDefaultTimeZone();
    // The VM default entry appears only when the session reports a non-empty default zone ID.
    if (vmDefault.length() > 0) {
      menuItem = new MenuItem(subMenu, SWT.CASCADE);
      menuItem.setText(I18n._ts(TextType.XMIT, "VM Default ({0})", new Object[] { vmDefault })); //$NON-NLS-1$
      menuItem.setData(CTX_ACTION_REFRESH_TIME_ZONE);
      menuItem.setData(CTX_DATA_CONFIG, node);
      menuItem.setData(CTX_TIME_ZONE, vmDefault);
      menuItem.addSelectionListener(listener);
    }

    // local time zone
    String localTimeZone = TimeZone.getDefault().getID();
    menuItem = new MenuItem(subMenu, SWT.CASCADE);
    menuItem.setText(I18n._ts(TextType.XMIT, "Local ({0})", new Object[] { localTimeZone })); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_REFRESH_TIME_ZONE);
    menuItem.setData(CTX_DATA_CONFIG, node);
    menuItem.setData(CTX_TIME_ZONE, localTimeZone);
    menuItem.addSelectionListener(listener);

    // custom time zone
    new MenuItem(subMenu, SWT.SEPARATOR);
    menuItem = new MenuItem(subMenu, SWT.CASCADE);
    menuItem.setText(I18n._ts(TextType.XMIT, "Custom...")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_REFRESH_TIME_ZONE);
    menuItem.setData(CTX_DATA_CONFIG, node);
    // Custom stores null as the zone, so the listener receives no zone ID and has to obtain one
    // another way.
    menuItem.setData(CTX_TIME_ZONE, null);
    menuItem.addSelectionListener(listener);

    // disconnect
    new MenuItem(menu, SWT.SEPARATOR);
    // The connection state is read once and drives three items: Disconnect appears only when
    // connected, and Delete and Save are disabled while connected.
    boolean connected = node.isConnected();
    if (connected) {
      menuItem = new MenuItem(menu, SWT.PUSH);
      menuItem.setText(I18n._ts(TextType.XMIT, "Disconnect")); //$NON-NLS-1$
      menuItem.setImage(ProfilingIconsPlugin.getImage("navigation/disconnect.gif")); //$NON-NLS-1$
      menuItem.setData(CTX_ACTION_DISCONNECT);
      menuItem.setData(CTX_DATA_TARGET, node.getProfilingTarget());
      menuItem.addSelectionListener(listener);
      // open/delete
      new MenuItem(menu, SWT.SEPARATOR);
    }
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Open")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/show_view.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_OPEN_EDITORS);
    // The configuration goes in a one-element array under CTX_DATA_SNAPSHOT, the same array form
    // used by the snapshot and multi-selection Open items.
    menuItem.setData(CTX_DATA_SNAPSHOT, new Object[] { node });
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Delete")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("navigation/delete_config.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_DELETE);
    menuItem.addSelectionListener(listener);
    // enable only if not connected
    menuItem.setEnabled(!connected);
    // rename
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Rename...")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_RENAME);
    menuItem.setData(CTX_DATA_CONFIG, node);
    menuItem.addSelectionListener(listener);
    // save
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Save...")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("navigation/save.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_SAVE);
    menuItem.setData(CTX_DATA_CONFIG, node);
    menuItem.addSelectionListener(listener);
    // Save, like Delete, is enabled only when disconnected; Rename stays enabled in both states.
    menuItem.setEnabled(!connected);
  }

  private void createContextMenu(ProfilingTarget node, SelectionListener listener) {
    MenuItem menuItem;
    // Nothing is added for a disconnected or terminated target, or for one whose configuration is
    // OFFLINE, so such targets get an empty menu.
    if (node.isDisconnected() || node.isTerminated() || node.getConfiguration().getType() == Configuration.Type.OFFLINE) {
      return;
    }
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Start Analysis...")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("navigation/resume.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_START_ANALYSIS);
    menuItem.setData(CTX_DATA_TARGET, node);
    menuItem.addSelectionListener(listener);
    // Start and Stop are complementary: an empty trace set enables only Start, and one or more
    // traces enable only Stop. Example: with one active trace, Start is disabled and Stop is
    // enabled.
    menuItem.setEnabled(node.getProfilingTraceSet().size() == 0);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Stop Analysis...")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("navigation/terminate.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_STOP_ANALYSIS);
    menuItem.setData(CTX_DATA_TARGET, node);
    menuItem.addSelectionListener(listener);
    menuItem.setEnabled(node.getProfilingTraceSet().size() > 0);
  }

  /**
   * Adds telemetry only when the controller has received heartbeat data and the snapshot's type
   * has an explicit start and stop; the trailing separator comes only with the item.
   */
  private void createCommonSnapshotContextMenu(SnapshotController<?, ?> node, SelectionListener listener) {
    HeartBeatInfo heartBeatInfo = node.getController().getHeartBeatInfo();
    boolean hasHeartBeat = heartBeatInfo != null && heartBeatInfo.isDataReceived();
    if (hasHeartBeat && node.getSnapshot().getType().hasExplicitStartAndStop()) {
      MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
      menuItem.setText(I18n._ts(TextType.XMIT, "Show Telemetry")); //$NON-NLS-1$
      menuItem.setImage(ProfilingIconsPlugin.getImage("decorators/telemetry_editor.png")); //$NON-NLS-1$
      menuItem.setData(CTX_ACTION_SNP_ALERTS);
      menuItem.setData(CTX_DATA_SNAPSHOT, node);
      menuItem.addSelectionListener(listener);
      menuItem = new MenuItem(menu, SWT.SEPARATOR);
    }
  }

  /**
   * Every item below carries the same controller under CTX_DATA_SNAPSHOT; the groups are methods,
   * threads, annotations, components, rates, then method parameters.
   */
  private void createAllocationSnapshotContextMenu(SnapshotController<?, ?> node, SelectionListener listener) {
    AllocationSnapshot snp = (AllocationSnapshot) node.getSnapshot();
    MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Allocated Objects")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/class_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_ALLOC_OBJECTS);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Methods (Hierarchical)")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/method_tree_called.png")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_CALLED_METHODS_BOTTOM);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Methods (Flat)")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/method_statistic_called.png")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_CALLED_METHODS);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Threads By ID")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/thread_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ID_STAT);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Threads By Name")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/thread_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_NAME_STAT);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Users")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/user_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    // On the annotation items, key 0 is set on Users, 1 on Sessions, 2 on Requests, 3 on
    // Applications and 5 on Tenants. Every snapshot menu in this class uses the same mapping, and
    // the value is the only thing that tells these items apart.
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(0));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Sessions")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/session_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(1));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Requests")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/request_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(2));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Applications")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/application_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(3));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Tenants")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/tenant_statistic.png")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(5));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Components (Hierarchical)...")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/filter_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_CALLED_FILTER_TREE);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Components (Flat)...")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/filter_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_CALLED_FILTER_STAT);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Allocation Rates")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/graph.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_TIME_SERIES);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    // The rates item is always shown but enabled only when the session's capabilities include a
    // heartbeat trace.
    menuItem.setEnabled(node.getResourceName().getSession().getCapabilities().hasHeartBeatTrace());
    menuItem = new MenuItem(menu, SWT.PUSH);
    // should be the last one
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Method Parameters")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/method_parameter_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_METHOD_PARAM_STAT);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    // Enabled only when the allocation snapshot has parameter settings.
    menuItem.setEnabled(snp.hasParameterSettings());
    menuItem = new MenuItem(menu, SWT.SEPARATOR);
  }

  /**
   * Same methods, threads, annotations and components groups as the allocation menu, but without
   * allocated objects. It adds Compiled vs. Interpreted, and its rates item uses
   * CTX_ACTION_SAMPLE_DURATION instead of CTX_ACTION_TIME_SERIES.
   */
  private void createPerformanceHotspotSnapshotContextMenu(SnapshotController<?, ?> node, SelectionListener listener) {
    PerformanceHotspotSnapshot snp = (PerformanceHotspotSnapshot) node.getSnapshot();
    MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Methods (Hierarchical)")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/method_tree_called.png")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_CALLED_METHODS_BOTTOM);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Methods (Flat)")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/method_statistic_called.png")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_CALLED_METHODS);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Threads By ID")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/thread_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ID_STAT);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Threads By Name")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/thread_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_NAME_STAT);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Users")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/user_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(0));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Sessions")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/session_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(1));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Requests")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/request_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(2));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Applications")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/application_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(3));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Tenants")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/tenant_statistic.png")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(5));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Components (Hierarchical)...")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/filter_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_CALLED_FILTER_TREE);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Components (Flat)...")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/filter_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_CALLED_FILTER_STAT);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Method Parameters")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/method_parameter_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_METHOD_PARAM_STAT);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    // As in the allocation menu, enabled only when this snapshot has parameter settings.
    menuItem.setEnabled(snp.hasParameterSettings());
    menuItem = new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Compiled vs. Interpreted")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("profiling/compiled_vs_interpreted.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_COMPILED_VS_INTERPRETED);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Performance Rates")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/graph.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_SAMPLE_DURATION);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    // Enabled only when the session's capabilities include a heartbeat trace.
    menuItem.setEnabled(node.getResourceName().getSession().getCapabilities().hasHeartBeatTrace());
    menuItem = new MenuItem(menu, SWT.SEPARATOR);
  }

  /**
   * Starts with Files, then the same methods, threads, annotations and components groups as the
   * other sampling menus, and ends with a rates item.
   */
  private void createIOSnapshotContextMenu(SnapshotController<?, ?> node, SelectionListener listener) {
    MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Files")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/io_file_statistic.png")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_FILES);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Methods (Hierarchical)")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/method_tree_called.png")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_CALLED_METHODS_BOTTOM);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Methods (Flat)")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/method_statistic_called.png")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_CALLED_METHODS);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Threads By ID")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/thread_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ID_STAT);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Threads By Name")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/thread_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_NAME_STAT);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Users")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/user_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(0));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Sessions")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/session_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(1));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Requests")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/request_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(2));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Applications")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/application_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(3));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Tenants")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/tenant_statistic.png")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(5));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Components (Hierarchical)...")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/filter_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_CALLED_FILTER_TREE);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Components (Flat)...")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/filter_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_CALLED_FILTER_STAT);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show File I/O Rates")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/graph.gif")); //$NON-NLS-1$
    // Uses the same CTX_ACTION_TIME_SERIES key as the allocation and network rates items; only the
    // attached controller's snapshot differs. Enabled only with a heartbeat trace capability.
    menuItem.setData(CTX_ACTION_TIME_SERIES);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem.setEnabled(node.getResourceName().getSession().getCapabilities().hasHeartBeatTrace());
    menuItem = new MenuItem(menu, SWT.SEPARATOR);
  }

  /**
   * GC configuration, report and collections are enabled only when the snapshot recorded at least
   * one garbage collection. A snapshot with zero collections shows all three greyed out.
   */
  private void createGcSnapshotContextMenu(SnapshotController<?, ?> node, SelectionListener listener) {
    GcSnapshot snp = (GcSnapshot) node.getSnapshot();
    MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show GC Configuration")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/report_view.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_GC_CONFIG);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem.setEnabled(snp.getNrOfGcsTotal() > 0);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show GC Report")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/report_view.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_GC_REPORT);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem.setEnabled(snp.getNrOfGcsTotal() > 0);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Garbage Collections")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("profiling/gc_statistic.png")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_GCS);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem.setEnabled(snp.getNrOfGcsTotal() > 0);
    new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Graphical Analysis")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/graph.gif")); //$NON-NLS-1$
    // Unlike the rates items of other snapshot menus, this time-series item has no capability
    // check and is always enabled.
    menuItem.setData(CTX_ACTION_TIME_SERIES);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
  }

  /**
   * Open receives the whole selection array, which may mix configurations, snapshots and other
   * nodes, since nothing here filters by type. Delete again stores only the action key.
   */
  private void createMultiSelectionContextMenu(Object[] selectedNodes, SelectionListener listener) {
    MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Open")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/show_view.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_OPEN_EDITORS);
    menuItem.setData(CTX_DATA_SNAPSHOT, selectedNodes);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Delete")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("navigation/delete_config.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_DELETE);
    menuItem.addSelectionListener(listener);

  }

  /**
   * Offers class statistics for all generations, the young generation, the old generation, and
   * either metaspace or the perm generation.
   */
  private void createClsSnapshotContextMenu(SnapshotController<?, ?> node, SelectionListener listener) {
    MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show All Generation ")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/class_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_CLASS_STATISTIC);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Young Generation")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/classstatistic_young.png")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_CLASS_STATISTIC_YOUNG);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Old Generation")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/classstatistic_old.png")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_CLASS_STATISTIC_OLD);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    // The label depends on whether the session's system info reports a metaspace; the action key
    // is CTX_ACTION_CLASS_STATISTIC_PERM either way.
    boolean hasMeta = node.getResourceName().getSession().getSystemInfo().hasMetaspace();
    menuItem.setText(hasMeta ? I18n._ts(TextType.XMIT, "Show Metaspace") : I18n._ts(TextType.XMIT, "Show Perm Generation")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/classstatistic_perm.png")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_CLASS_STATISTIC_PERM);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
  }

  private void createThreadDumpSnapshotContextMenu(SnapshotController<?, ?> node, SelectionListener listener) {
    MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Thread Dump Report")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("profiling/thread_dump_tiny.png")); //$NON-NLS-1$
    // A thread dump snapshot gets this single report item before the common Open, Delete and
    // Rename items.
    menuItem.setData(CTX_ACTION_THREADDUMP_REPORT);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
  }

  /**
   * The blocked items reuse the keys that other snapshot menus use (CALLED_METHODS,
   * THREAD_ID_STAT, THREAD_ANN_STAT, CALLED_FILTER_*), so only the attached controller tells them
   * apart. The blocking items have their own BLOCKING_ keys. Rates are split into blocked and
   * blocking time-series keys.
   */
  private void createSynchronizationSnapshotContextMenu(SnapshotController<?, ?> node, SelectionListener listener) {
    // blocked
    MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Blocked Methods (Hierarchical)")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/method_tree_called.png")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_CALLED_METHODS_BOTTOM);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Blocked Methods (Flat)")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/method_statistic_called.png")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_CALLED_METHODS);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    // blocking
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Blocking Methods (Hierarchical)")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/method_tree_called.png")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_BLOCKING_CALLED_METHODS_BOTTOM);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Blocking Methods (Flat)")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/method_statistic_called.png")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_BLOCKING_CALLED_METHODS);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
    // blocked
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Blocked Threads By ID")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/thread_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ID_STAT);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Blocked Threads By Name")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/thread_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_NAME_STAT);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    // blocking
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Blocking Threads By ID")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/thread_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_BLOCKING_THREAD_ID_STAT);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Blocking Threads By Name")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/thread_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_BLOCKING_THREAD_NAME_STAT);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
    // blocked
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Blocked Users")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/user_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(0));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Blocked Sessions")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/session_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(1));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Blocked Requests")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/request_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(2));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Blocked Applications")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/application_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(3));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Blocked Tenants")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/tenant_statistic.png")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(5));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Blocked Components (Hierarchical)...")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/filter_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_CALLED_FILTER_TREE);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Blocked Components (Flat)...")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/filter_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_CALLED_FILTER_STAT);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Blocked Object Monitors")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/monitors.gif")); //$NON-NLS-1$
    // Monitors and reentrant locks get their own keys and are not gated by any capability.
    menuItem.setData(CTX_ACTION_OBJECT_MONITORS);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Blocked Reentrant Locks")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/reentrant_locks.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_REENTRANT_LOCKS);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Blocked Rates")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/graph.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_BLOCKED_TIME_SERIES);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    // Both rate items are enabled only with a heartbeat trace capability in the session.
    menuItem.setEnabled(node.getResourceName().getSession().getCapabilities().hasHeartBeatTrace());
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Blocking Rates")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/graph.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_BLOCKING_TIME_SERIES);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem.setEnabled(node.getResourceName().getSession().getCapabilities().hasHeartBeatTrace());
    menuItem = new MenuItem(menu, SWT.SEPARATOR);
  }

  /**
   * Starts with Services, Hosts and Sockets, then the same methods, threads, annotations and
   * components groups as the other sampling menus.
   */
  private void createNetworkSnapshotContextMenu(SnapshotController<?, ?> node, SelectionListener listener) {
    MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Services")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/network_service_statistic.png")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_SERVICES);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Hosts")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/network_host_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_HOSTS);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Sockets")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/network_socket_statistic.png")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_SOCKETS);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Methods (Hierarchical)")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/method_tree_called.png")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_CALLED_METHODS_BOTTOM);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Methods (Flat)")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/method_statistic_called.png")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_CALLED_METHODS);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Threads By ID")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/thread_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ID_STAT);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Threads By Name")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/thread_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_NAME_STAT);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Users")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/user_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(0));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Sessions")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/session_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(1));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Requests")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/request_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(2));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Applications")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/application_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(3));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Tenants")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/tenant_statistic.png")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(5));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Components (Hierarchical)...")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/filter_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_CALLED_FILTER_TREE);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Components (Flat)...")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/filter_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_CALLED_FILTER_STAT);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Network I/O Rates")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/graph.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_TIME_SERIES);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    // Enabled only when the session's capabilities include a heartbeat trace.
    menuItem.setEnabled(node.getResourceName().getSession().getCapabilities().hasHeartBeatTrace());
    menuItem = new MenuItem(menu, SWT.SEPARATOR);
  }

  private void createHprofDumpSnapshotContextMenu(SnapshotController<?, ?> node, SelectionListener listener) {
    MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Export As HPROF Dump ...")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("profiling/hprof_export.png")); //$NON-NLS-1$
    // Export is the only type-specific item for an HPROF dump snapshot.
    menuItem.setData(CTX_ACTION_HPROF_DUMP_EXPORT);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.SEPARATOR);
  }

  private void createContextMenu(ProfilingTrace trace, SelectionListener listener, String createSnapshotData) {
    MenuItem menuItem;
    // The target is looked up across all configurations and is null if none holds this trace; both
    // items below then store null under CTX_DATA_TARGET.
    ProfilingTarget target = getProfilingTarget(trace);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Create Snapshot")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("profiling/add_snapshot.gif")); //$NON-NLS-1$
    // The default data is the per-type key chosen by createContextMenuForNode, such as
    // CTX_ACTION_NEW_GC_SNP for a GcTrace.
    menuItem.setData(createSnapshotData);
    menuItem.setData(CTX_DATA_TARGET, target);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Stop Analysis")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("navigation/terminate.gif")); //$NON-NLS-1$
    // Carries the trace itself as well as the target, unlike the target menu's Stop Analysis,
    // which stores only the target under CTX_ACTION_STOP_ANALYSIS.
    menuItem.setData(CTX_ACTION_DISABLE_TRACE);
    menuItem.setData(CTX_DATA_TARGET, target);
    menuItem.setData(CTX_DATA_TRACE, trace);
    menuItem.addSelectionListener(listener);
  }

  private void createMethodParameterSnapshotContextMenu(SnapshotController<?, ?> node, SelectionListener listener) {
    MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Method Parameters")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/method_parameter_statistic.gif")); //$NON-NLS-1$
    // This "Show Method Parameters" item uses CTX_ACTION_MPT_FILTER_INVOCATIONS rather than the
    // CTX_ACTION_METHOD_PARAM_STAT key of the allocation and hotspot menus, and it is not gated by
    // parameter settings.
    menuItem.setData(CTX_ACTION_MPT_FILTER_INVOCATIONS);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Threads By ID")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/thread_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ID_STAT);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Threads By Name")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/thread_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_NAME_STAT);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Users")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/user_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(0));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Sessions")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/session_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(1));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Requests")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/request_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(2));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Applications")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/application_statistic.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(3));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Tenants")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/tenant_statistic.png")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_THREAD_ANN_STAT);
    menuItem.setData(CTX_DATA_TH_ANN_KEY, Integer.valueOf(5));
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    new MenuItem(menu, SWT.SEPARATOR);
    menuItem = new MenuItem(menu, SWT.PUSH);
    // should be the last one
    menuItem.setText(I18n._ts(TextType.XMIT, "Show Invocation Rates")); //$NON-NLS-1$
    menuItem.setImage(ProfilingIconsPlugin.getImage("views/graph.gif")); //$NON-NLS-1$
    menuItem.setData(CTX_ACTION_TIME_SERIES);
    menuItem.setData(CTX_DATA_SNAPSHOT, node);
    menuItem.addSelectionListener(listener);
    // Enabled only when the session's capabilities include a heartbeat trace.
    menuItem.setEnabled(node.getResourceName().getSession().getCapabilities().hasHeartBeatTrace());
    menuItem = new MenuItem(menu, SWT.SEPARATOR);
  }

}
