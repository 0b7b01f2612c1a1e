/*
 * Shows the Java VMs ("boards") reported by BoardsController as a multi-column tree, grouped by a
 * chosen column, and runs that tree's refresh, context menu, column visibility and column widths.
 * The constructor starts an UpdateRefreshUiJob and registers a controller listener; both post
 * their work to the display thread, where SimpleMultiColumnTreeModel gets structure from
 * ContentProviderImpl and cells from ContentRendererImpl. Each getRootNodes call runs setBoards,
 * which matches the shared groups list (or, under parent-PID grouping, the two process-hierarchy
 * maps) against the controller's current board set. groupBy rebuilds those structures for a new
 * grouping column, saves the choice in the preference store and notifies GroupListener instances.
 */
package com.sap.jvm.profiling.ui.widgets.vmexplorer;

import com.sap.jvm.inspector.board.Attribute;
import com.sap.jvm.inspector.board.AttributeGroupType;
import com.sap.jvm.inspector.board.AttributeVariabilityType;
import com.sap.jvm.inspector.board.Board;
import com.sap.jvm.inspector.board.BoardManager;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.VisibilitySet;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.util.UpdateRefreshUiJob;
import com.sap.jvm.profiling.ui.viewer.models.SWTTreeModelViewer;
import com.sap.jvm.profiling.ui.vmmonitor.dialog.VmConnectionWizardDialog;
import com.sap.jvm.profiling.ui.widgets.dialogs.ColumnVisibilityDialog;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.dialogs.VmExplorerHostsDialog;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.dialogs.VmExplorerHostsPage;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.tree.NormalItem;
import com.sap.jvm.profiling.viewer.tree.TreeColumnResizer;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;
import com.sap.jvm.tracing.Trace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class VmExplorerPresentationModel {
    /**
     * Preference key for the name of the grouping column. groupBy writes it and the constructor
     * reads it back to restore the grouping.
     */
    private final String GROUPED_SPEC_KEY = "GROUPED_SPEC_KEY";

    /**
     * Assigned once by initTreeModel. The refresh job, the listeners, the menu and the resizer all
     * reach the model through this field.
     */
    private SimpleMultiColumnTreeModel treeModel;
    private SWTTreeModelViewer treeViewer;


    private ContentProviderImpl contentProvider;
    private ContentRendererImpl contentRenderer;
    /**
     * Decides whether the selected VM already has a profiling session. That choice switches the
     * menu between Connect/Profile and Open/Disconnect.
     */
    private final CheckProfilingSessionsCallBack profilingSessionInfo;
    /**
     * The four fetch actions are run with no arguments from the Actions submenu. The selected
     * board is not passed to them.
     */
    private final Action fetchGcHistory;
    private final Action fetchClassStatistic;
    private final Action fetchHeapDump;
    private final Action fetchThreadDump;
    /**
     * Current grouping column. With NAME the roots are a flat list, with PARENT_PID they form a
     * process tree, and with any other groupable column the VMs sit under GroupNode rows. Every
     * structural method below branches on this value.
     */
    private VmExplorerColumnSpec groupedColumn; 

    
    
    /**
     * Sets up the presentation model for the given tree viewer.
     * 
     * @param treeViewer
     *            the SWT viewer showing the VMs
     * @param groupIdx
     *            index of the column the VMs are initially grouped by
     * @param profilingSessionInfo
     *            callback to check and manage active profiling sessions
     * @param fetchGcHistory
     *            action to fetch the GC history
     * @param fetchClassStatistic
     *            action to fetch the class statistic
     * @param fetchHeapDump
     *            action to fetch a heap dump
     * @param fetchThreadDump
     *            action to fetch a thread dump
     */
    public VmExplorerPresentationModel(SWTTreeModelViewer treeViewer, int groupIdx, final CheckProfilingSessionsCallBack profilingSessionInfo
            , Action fetchGcHistory , Action fetchClassStatistic, Action fetchHeapDump, Action fetchThreadDump ) {
        this.profilingSessionInfo = profilingSessionInfo;
        this.treeViewer = treeViewer;
        // groupIdx is an ordinal into VmExplorerColumnSpec.values(). An index outside that range
        // throws ArrayIndexOutOfBoundsException before anything else is set up.
        this.groupedColumn = VmExplorerColumnSpec.values()[groupIdx];
        this.fetchGcHistory = fetchGcHistory;
        this.fetchClassStatistic = fetchClassStatistic;
        this.fetchHeapDump = fetchHeapDump;
        this.fetchThreadDump = fetchThreadDump;
        // The provider and renderer must exist before initTreeModel, because it passes them into
        // the new SimpleMultiColumnTreeModel.
        this.contentProvider = new ContentProviderImpl();
        this.contentRenderer = new ContentRendererImpl();

        // update reloads board state, then posts a resort and repaint to the display thread.
        // refresh posts an internal-state check and a model redraw.
        final UpdateRefreshUiJob job = new UpdateRefreshUiJob() {
            // Traces only the first failure in a run of consecutive failures, so a persistent
            // problem does not flood the log. For the sequence fail, fail, success, fail, two
            // errors are traced.
            private boolean traceRefreshErrors = true;
            
            @Override
            protected void update() {
                try {
                    BoardsController.get().refreshBoardsState();
                    // A successful reload re-arms tracing, so the next failure is logged again.
                    this.traceRefreshErrors = true;
                } catch (Exception e) {
                    if (traceRefreshErrors) {
                        Trace.error("There was a problem while updating VM board information", new Object[]{e});
                        this.traceRefreshErrors = false;
                    }
                }
                // Nothing is posted once the tree widget is gone.
                if( !treeViewer.getTree().isDisposed() ) {
                    Display.getDefault().asyncExec( new Runnable() {
                        public void run() {
                            // Only dynamic columns change value between updates, so only then can
                            // the current order be stale.
                            if( contentProvider.isDynamicColumnSorted() ) {
                                // sometimes the VM doesn't have values and the sorting is done
                                // based on empty values, so we need a resort when the data arrives
                                contentProvider.sortAfterUpdate();
                                treeModel.redraw();
                             }
                            // The runnable runs later than it was posted, so disposal is checked
                            // again here.
                            if(!treeViewer.isDisposed()) {
                                treeViewer.getTree().redraw();
                                // redraw only marks the tree as damaged; update then processes the
                                // pending paint at once.
                                treeViewer.getTree().update();
                            }
                        }
                    });
                }
            }
            @Override
            protected void refresh() {
                Display.getDefault().asyncExec( new Runnable() {
                    public void run() {
                        if( !treeViewer.getTree().isDisposed() ) {
                            // make sure the VM State is complete and consistent
                            BoardsController.get().checkInternalState();
                            treeModel.redraw();
                        }
                    }
                });
            }
        };
        // The job runs until the viewer is disposed; the dispose listener below stops it.
        job.start();
        
        treeViewer.addDisposeListener( new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                job.dispose();
            }
        });
        
        // This must come before the menu is built, because getTreeMenu reads the model's selection
        // through getSelectedBoard.
        initTreeModel();
        
        treeViewer.getTree().setMenu( getTreeMenu( treeViewer.getTree() ) );
        
        // Replaces the default column sizing with ColumnResizer, which gives the first column all
        // leftover width.
        treeViewer.setColumnResizer( new ColumnResizer() );
        treeViewer.getTree().addListener( SWT.MouseDoubleClick, new Listener() {
            // Board hash code mapped to the board, for boards whose double-click connect happened
            // within the last five seconds. Access is synchronized on this listener object, the
            // same lock AvoidMultipleStarts takes when it removes an entry.
            Map<Integer,BoardAccessor> activeDoubleClick = new HashMap<Integer, BoardAccessor>();
            
            @SuppressWarnings("synthetic-access")
            public void handleEvent(Event event) {
                Object[] selection = treeModel.getSelection().toArray();
                if( selection==null || selection.length<=0 ) {
                    return;
                }
                // Only the first selected node counts. A double-click on a group row does nothing.
                Object nodeObj = treeModel.getSelection().toArray()[0];
                if( !(nodeObj instanceof BoardNode) ) {
                    return;
                }
                BoardAccessor board = ((BoardNode)nodeObj).board;
                // The check and the insert happen under one lock, so two rapid double-clicks
                // cannot both pass the containment test.
                synchronized( this ) {
                    // avoid that we are spawning too many connection dialogs
                    if( this.activeDoubleClick.containsKey( new Integer( board.hashCode() ) ) ) {
                        return;
                    }
                    this.activeDoubleClick.put( new Integer( board.hashCode() ), board );
                    // A helper thread removes this key after five seconds. A second double-click
                    // on the same board within that window returns early; one after it connects
                    // again.
                    new Thread( new AvoidMultipleStarts( activeDoubleClick, new Integer( board.hashCode() ), this ) ).start();
                }
                // The connect call runs outside the lock, so a slow connection dialog does not
                // block other double-clicks.
                ConnectionHelper.connect( board, null, false, profilingSessionInfo, StartDebuggingVariants.NONE, false );
            }
        });
        
        final BoardsControllerListener boardsListener = new BoardsControllerListener() {
            // Any change to the board set rebuilds the tree through the model's refresh, which
            // goes back through the content provider.
            public void boardsStatChanged(BoardAccessor[] newBoard, BoardAccessor[] oldBoards) {
                Display.getDefault().asyncExec( new Runnable() {
                    @SuppressWarnings("synthetic-access")
                    public void run() {
                        treeModel.refresh();
                    }
                });
            }
            
            // Compares the boards currently in the tree with the boards the managers consider
            // displayable. Any mismatch triggers a full refresh so the tree catches up.
            public void checkState(Collection<BoardManager> mgrs) {
                if( treeViewer.isDisposed() ) {
                    return;
                }
                // Under host grouping, the top-level host rows are checked first. A missing or
                // stale host group is enough to refresh.
                if( groupedColumn==VmExplorerColumnSpec.HOST &&
                        invalidHostsState( treeViewer.getTree().getItems() ) ) {
                    Trace.debug( "Inconsistent VM Explorer state between tree model and boards management!" );
                    treeModel.refresh();
                    return;
                }
                Set<BoardAccessor> bTreeModel = new HashSet<BoardAccessor>();
                // Walks the tree recursively, so boards nested under groups or parent processes
                // are counted too.
                collectBoardAccessors( bTreeModel, treeViewer.getTree().getItems() );
                Set<Board> bBoardManager = new HashSet<Board>();
                for( BoardManager mgr : mgrs ) {
                    for( Board board : mgr ) {
                        // This filter decides which boards count as displayable: alive, not this
                        // process itself, and jvmmond VMs only when the hosts page option allows
                        // them.
                        if( board.isAlive() && !board.belongsToOwnProcess() &&
                                (VmExplorerHostsPage.isShowJvmmonDVms() ||
                                 !new BoardAccessor( board, mgr ).isJvmmonD()) ) {
                            bBoardManager.add( board );
                        }
                    }
                }
                // Together with the containment loop below, this catches both extra and missing
                // boards. Either case leads to a refresh and an early return.
                if( bTreeModel.size()!=bBoardManager.size() ) {
                    Trace.debug( "Inconsistent VM Explorer state between tree model and boards management!" );
                    treeModel.refresh();
                    return;
                }
                for( BoardAccessor acc : bTreeModel ) {
                    if( !bBoardManager.contains( acc.getBoard() ) ) {
                        Trace.debug( "Inconsistent VM Explorer state between tree model and boards management!" );
                        treeModel.refresh();
                        return;
                    }
                }
            }
        };
        // The listener is registered on the shared controller, so it stays active until the
        // dispose listener below removes it.
        BoardsController.get().addControllerListener( boardsListener );
        // The controller is shared, so the listener is removed with the view.
        treeViewer.addDisposeListener( new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                BoardsController.get().removeControllerListener( boardsListener );
            }
        });
        // Restores the grouping saved by groupBy. An empty string means none was saved. A stored
        // name that no longer matches an enum constant makes valueOf throw
        // IllegalArgumentException.
        String group = PlatformUI.getPreferenceStore().getString(GROUPED_SPEC_KEY);
        if(group != null && group.length() > 0) {
            // Deferred to the display thread so it runs after construction has finished. If groups
            // is still empty, groupBy only records the column and the following refresh builds the
            // groups that way.
            treeViewer.getDisplay().asyncExec( new Runnable() {
                public void run() {
                    groupBy(VmExplorerColumnSpec.valueOf(group));
                    treeModel.refresh();
                }
            });
        }
    }
    
    public CheckProfilingSessionsCallBack getProfilingSessionCallback() {
      return this.profilingSessionInfo;
    }
    
    /**
     * Returns null for anything that is not a NormalItem wrapping a BoardNode, such as a group
     * row.
     */
    public static BoardAccessor getBoardAccessor( TreeModelItem item ) {
        if( item instanceof NormalItem ) {
            Object node = ((NormalItem)item).getNode();
            if( node instanceof BoardNode ) {
                return ((BoardNode)node).getBoard();
            }
        }
        return null;
    }
    
    /**
     * Recurses through all tree items and adds each board found to sccs. It relies on every item's
     * data being a TreeItemImpl; any other type throws ClassCastException.
     */
    private void collectBoardAccessors( Set<BoardAccessor> sccs, TreeItem[] items ) {
        for( TreeItem i : items ) {
            Object data = ((SimpleMultiColumnTreeModel.TreeItemImpl)i.getData()).getNode();
            if( data instanceof BoardNode ) {
                sccs.add( ((BoardNode)data).getBoard() );
            }
            if( i.getItemCount()>0 ) {
                collectBoardAccessors( sccs, i.getItems() );
            }
        }
    }
    
    /**
     * Returns true when the top-level host groups differ from the controller's active hosts. A
     * group with null data is the localhost group. Each matched host spec is removed from hosts,
     * so any spec left over is an active host with no row. Example: active hosts A and B with
     * localhost active, and the tree shows Local and A: B remains and the result is true.
     */
    private boolean invalidHostsState( TreeItem[] items ) {
        if( groupedColumn==VmExplorerColumnSpec.HOST ) {
            BoardsController cnt = BoardsController.get();
            List<ConnectionHelper.HostSpec> hosts = cnt.getActiveHosts();
            boolean shownLocal = false;
            for( TreeItem i : items ) {
                Object data = ((SimpleMultiColumnTreeModel.TreeItemImpl)i.getData()).getNode();
                if( data instanceof GroupNode ) {
                    Object hS = ((GroupNode)data).getData();
                    // A null group payload marks the localhost group. It becomes invalid once
                    // localhost is no longer active.
                    if( hS == null ) {
                        shownLocal = true;
                        if( !cnt.isLocalhostActive() ) {
                            return true;
                        }
                    } else {
                        ConnectionHelper.HostSpec spec = (ConnectionHelper.HostSpec)hS;
                        if( !cnt.isActive( spec ) ) {
                            return true;
                        }
                        hosts.remove( spec );
                    }
                }
            }
            // The state is also invalid when localhost is active but no Local row is shown, or a
            // Local row is shown for an inactive localhost.
            return hosts.size()>0 || cnt.isLocalhostActive()!=shownLocal;
        }
        return false;
    }
    
    /**
     * Returns the tree model being used in this presentation model.
     * 
     * @return the tree model
     */
    public SimpleMultiColumnTreeModel getModel() {
        return this.treeModel;
    }
    
    private void initTreeModel() {
        // Columns are allocated for every enum constant, hidden ones included. Visibility is
        // decided per column through isColumnVisible.
        this.treeModel = new SimpleMultiColumnTreeModel(VmExplorerColumnSpec.values().length, contentProvider, contentRenderer);
        // Expansion changes are written back into the node objects. Because setBoards keeps
        // existing nodes, isExpanded still reports them after a refresh.
        this.treeModel.addTreeListener( new SimpleMultiColumnTreeModel.TreeListener() {
            public void expansionChanges(Object node, boolean expand) {
                if(node instanceof GroupNode) {
                    ((GroupNode)node).expanded = expand; 
                } else if (node instanceof BoardNode) {
                    ((BoardNode)node).expanded = expand;
                }
            }
            public void columnSorted(int column, int direction) {
            }
        });
        treeViewer.init( treeModel );
        // Automatic sizing is turned off so that widths come only from ColumnResizer and the saved
        // sizes.
        treeViewer.setAutoColumnResize( false );
        treeViewer.setAutoMinHeaderColumnResize( false );
        treeViewer.setTreeModifiable( true );
    }
    

    /**
     * Returns null when nothing is selected or when the first selected node is a group row. Only
     * the first selected element is considered.
     */
    private BoardAccessor getSelectedBoard( Tree tree ) {
        if( tree.getSelectionCount()>0 && 
            treeModel.getSelection().toArray()[0] instanceof BoardNode ) {
            return ((BoardNode)treeModel.getSelection().toArray()[0]).getBoard();
        }
        return null;
    }
    
    /**
     * A VM that already has a profiling session counts as not connectable here. The menu then
     * offers Open instead of Connect.
     */
    private boolean canConnect( BoardAccessor board ) {
        if (board == null) {
            return false;
        }
        if (this.profilingSessionInfo.isProfilingSessionActive(board.getHostName(), board.getPid()) ) {
            return false;         
        }
        return board.isConnectable();
    }
    
    /**
     * Disconnect is possible exactly when a profiling session is active for the VM's host and PID.
     */
    private boolean canDisconnect( BoardAccessor board ) {
        if (board == null) {
            return false;
        }
        return this.profilingSessionInfo.isProfilingSessionActive(board.getHostName(), board.getPid());
    }
    
    
    /**
     * Builds the context menu once. Enablement is first set from the selection at creation time,
     * and updateRunnable recomputes it on each tree selection change and each time the menu opens.
     * The handlers read the selection again at click time instead of using the captured one.
     */
    private Menu getTreeMenu( final Tree tree ) {
        Menu menu = new Menu( tree );
        BoardAccessor selected = getSelectedBoard( tree );
        
        final MenuItem connect = new MenuItem( menu, SWT.NONE );
        connect.setText(I18n._ts(I18n.TextType.XMIT,"Connect..."));
        connect.setImage( ProfilingIconsPlugin.getImage( "navigation/connect.gif" ) );
        // The initial state ignores active sessions; updateRunnable refines it before the menu is
        // first shown.
        connect.setEnabled( selected!=null && selected.isConnectable() );
        connect.addSelectionListener( new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                BoardAccessor board = getSelectedBoard( tree );
                if (board != null) {
                    ConnectionHelper.connect( board, null, false, profilingSessionInfo, StartDebuggingVariants.NONE, false );
                }
            }
        });
        final MenuItem profile = new MenuItem( menu, SWT.NONE );
        profile.setText(I18n._ts(I18n.TextType.XMIT,"Profile..."));
        profile.setImage( ProfilingIconsPlugin.getImage( "profiling/profiling_exc.gif" ) );
        profile.setEnabled( selected!=null && selected.isConnectable() );
        profile.addSelectionListener( new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                BoardAccessor board = getSelectedBoard( tree );
                if (board != null) {
                    // Same connect path as Connect; the third argument set to true asks for
                    // profiling.
                    ConnectionHelper.connect( board, null, true, profilingSessionInfo, StartDebuggingVariants.NONE, false );
                }
            }
        });
        
        final MenuItem debug = new MenuItem( menu, SWT.NONE );
        debug.setText(I18n._ts(I18n.TextType.XMIT,"Debug..."));
        debug.setImage( ProfilingIconsPlugin.getImage( "profiling/debug.gif" ) );
        // Read once, when the menu is built; updateRunnable reuses this value.
        boolean debuggingSupported = ProfilingRuntime.getRuntime().getLaunchConfigurationAccessor().isDebuggingSupported();
        debug.setEnabled( debuggingSupported &&
                selected!=null && selected.isConnectable() && !selected.isDebuggingInProcess());
        debug.addSelectionListener( new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                BoardAccessor board = getSelectedBoard( tree );
                if (board != null) {
                    ConnectionHelper.connect( board, null, false, profilingSessionInfo, StartDebuggingVariants.OPEN_DEBUG_PORT_AND_ATTACH_DEBUGGER, false );
                }
            }
        });
        
        new MenuItem(menu, SWT.SEPARATOR);
        MenuItem menuItem = new MenuItem(menu, SWT.CASCADE);
        menuItem.setText(I18n._ts(I18n.TextType.XMIT,"Actions"));
        menuItem.setImage(ProfilingIconsPlugin.getImage("navigation/vm_operations.png"));
        Menu subMenu = new Menu(menu);
        menuItem.setMenu(subMenu);
        final MenuItem gcHistoryItem = new MenuItem(subMenu, SWT.NONE);
        gcHistoryItem.setText(I18n._ts(I18n.TextType.XMIT, "Fetch GC History...")); 
        gcHistoryItem.setImage(ProfilingIconsPlugin.getImage("profiling/gc_history_small.png"));
        // Each fetch item needs a selected board that supports that kind of data and can be
        // connected to.
        gcHistoryItem.setEnabled(selected != null && selected.supportGcHistoryFile() && selected.isConnectable());
        gcHistoryItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                fetchGcHistory.run();
            }
        });
        
        final MenuItem fetchClassstatisticItem = new MenuItem(subMenu, SWT.NONE);
        fetchClassstatisticItem.setText(I18n._ts(I18n.TextType.XMIT, "Fetch Class Statistic...")); 
        fetchClassstatisticItem.setImage(ProfilingIconsPlugin.getImage("profiling/classstatistic_small.png"));
        fetchClassstatisticItem.setEnabled(selected != null && selected.supportClassStatistic() && selected.isConnectable());
        fetchClassstatisticItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                fetchClassStatistic.run();
            }
        });

        final MenuItem fetchHeapDumpItem = new MenuItem(subMenu, SWT.NONE);
        fetchHeapDumpItem.setText(I18n._ts(I18n.TextType.XMIT, "Fetch Heap Dump...")); 
        fetchHeapDumpItem.setImage(ProfilingIconsPlugin.getImage("profiling/hprof_dump_analysis.png"));
        fetchHeapDumpItem.setEnabled(selected != null && selected.supportHeapDump() && selected.isConnectable());
        fetchHeapDumpItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                fetchHeapDump.run();
            }
        });

        final MenuItem fetchThreadDumpItem = new MenuItem(subMenu, SWT.NONE);
        fetchThreadDumpItem.setText(I18n._ts(I18n.TextType.XMIT, "Fetch Thread Dump...")); 
        fetchThreadDumpItem.setImage(ProfilingIconsPlugin.getImage("views/thread_dump_view.png"));
        fetchThreadDumpItem.setEnabled(selected != null && selected.supportThreadDump() && selected.isConnectable());
        fetchThreadDumpItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                fetchThreadDump.run();
            }
        });

        new MenuItem(subMenu, SWT.SEPARATOR);
        
        // open/close debug port
        final MenuItem openDebugPort = new MenuItem( subMenu, SWT.NONE );
        openDebugPort.setText(I18n._ts(I18n.TextType.XMIT,"Open Debug Port..."));
        openDebugPort.setImage( ProfilingIconsPlugin.getImage( "profiling/debug.gif" ) );
        openDebugPort.setEnabled( selected!=null );
        openDebugPort.addSelectionListener( new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The board is passed as currently selected. Without a selection, updateRunnable
                // keeps this item disabled.
                ConnectionHelper.connect( getSelectedBoard( tree ), null, false, profilingSessionInfo, StartDebuggingVariants.OPEN_DEBUG_PORT_ONLY, false);
            }
        });
        final MenuItem closeDebugPort = new MenuItem( subMenu, SWT.NONE );
        closeDebugPort.setText(I18n._ts(I18n.TextType.XMIT,"Close Debug Port..."));
        closeDebugPort.setImage( ProfilingIconsPlugin.getImage( "profiling/debug.gif") );
        closeDebugPort.setEnabled( selected!=null );
        closeDebugPort.addSelectionListener( new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                ConnectionHelper.connect( getSelectedBoard( tree ), null, false, profilingSessionInfo, StartDebuggingVariants.CLOSE_DEBUG_PORT, false );
            }
        });
        final MenuItem exitVm = new MenuItem(subMenu, SWT.NONE);
        exitVm.setText(I18n._ts(I18n.TextType.XMIT, "Exit VM...")); 
        exitVm.setImage(ProfilingIconsPlugin.getImage("vm_monitor/vm_kill.gif"));
        // Exit VM needs only a selection here; updateRunnable also requires the board to support
        // exiting.
        exitVm.setEnabled(selected != null);
        exitVm.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                ConnectionHelper.exitVm(getSelectedBoard(tree));
            }
        });

       // Disconnect sits in the main menu after the Actions submenu, not inside it.
       final MenuItem disconnect = new MenuItem( menu, SWT.NONE );
        disconnect.setText(I18n._ts(I18n.TextType.XMIT,"Disconnect"));
        disconnect.setImage( ProfilingIconsPlugin.getImage( "navigation/disconnect.gif" ) );
        disconnect.setEnabled( canDisconnect( selected ) );
        disconnect.addSelectionListener( new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                BoardAccessor board = getSelectedBoard( tree );
                // Checked again at click time, because the session may have ended since the menu
                // was enabled.
                if( canDisconnect( board )) {
                    profilingSessionInfo.disconnect(board.getHostName(), board.getPid());
                }
            }
        });
        
        // Recomputes every item from the current selection. With an active session, Connect
        // becomes "Open..." and stays enabled while Profile is disabled. Otherwise both follow
        // canConnect.
        Runnable updateRunnable = new Runnable() {
            public void run() {
                BoardAccessor board = getSelectedBoard( tree );
                boolean canConnect = canConnect(board);
                boolean canDisconnect = canDisconnect(board);
                if(canDisconnect){
                    connect.setText(I18n._ts(I18n.TextType.XMIT,"Open..."));
                    connect.setEnabled(true);
                    profile.setEnabled(false);
                } else {
                    connect.setText(I18n._ts(I18n.TextType.XMIT,"Connect..."));
                    connect.setEnabled(canConnect);
                    profile.setEnabled(canConnect);
                }

                // This requires canConnect, so when a profiling session is active all
                // debug-related items are disabled.
                boolean selectedVmSupportsDebugging = debuggingSupported 
                        && board != null 
                        && canConnect 
                        && !board.isDebuggingInProcess();

                //the debug menu item for the open debug port support
                debug.setEnabled(selectedVmSupportsDebugging);
                openDebugPort.setEnabled(selectedVmSupportsDebugging);
                // While debugging is possible, exactly one debug-port item is enabled. Close is
                // enabled when the VM is already debugging; otherwise Open is enabled.
                if(selectedVmSupportsDebugging) {
                    if(board.isDebugging()) {
                        closeDebugPort.setEnabled(selectedVmSupportsDebugging);
                        openDebugPort.setEnabled(!selectedVmSupportsDebugging);
                    } else {
                        closeDebugPort.setEnabled(!selectedVmSupportsDebugging);
                        openDebugPort.setEnabled(selectedVmSupportsDebugging);
                    }
                } else {
                    closeDebugPort.setEnabled(false);
                    openDebugPort.setEnabled(false);
                }
                disconnect.setEnabled(canDisconnect(board));
                // The fetch items follow canConnect, so they are also disabled while a session is
                // open.
                gcHistoryItem.setEnabled(board != null && canConnect && board.supportGcHistoryFile());
                fetchClassstatisticItem.setEnabled(board != null && canConnect && board.supportClassStatistic());
                fetchHeapDumpItem.setEnabled(board != null && canConnect && board.supportHeapDump());
                fetchThreadDumpItem.setEnabled(board != null && canConnect && board.supportThreadDump());
                // Exit VM does not depend on connection state, only on the board supporting it.
                exitVm.setEnabled(board != null && board.supportExitVm() );

           }
        };
        // Selection changes keep the menu current. setBoards also fires a synthetic selection
        // event after a board is removed, which lands here.
        tree.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                updateRunnable.run();
            }
        });
        menu.addMenuListener( new MenuAdapter() {
            public void menuShown(MenuEvent e) {
                updateRunnable.run();
            }
        });
        return menu;
    }
    
    /**
     * Presents dialog for host list management
     */
    public void manageHosts() {
        // Opened without a parent shell. Host changes reach the tree through the controller, not
        // through this method.
        VmExplorerHostsDialog dlg = new VmExplorerHostsDialog( null );
        dlg.open();
    }
    
    /**
     * Shows a dialog to connect to a process via open debug port.
     *
     */
    public void connectProcessViaOpenDebuggingPort() {
        VmConnectionWizardDialog.openConfigurationWizardStartWithDebuggerPort(Display.getDefault().getActiveShell(), ProfilingRuntime.getRuntime().getLaunchConfigurationAccessor());
    }
    
    /**
     * Presents dialog for column selection.
     */
    public void columnsSelection() {
        // The old spec lists the visible columns in their current display order. NAME is put in
        // front of the dialog result because createColumnSpec leaves NAME out, so the first column
        // can never be hidden.
        String oldVisibilitySpec = createVisibilitySpec();
        String visibleColumns = VmExplorerColumnSpec.NAME.name() + '|' +
                ColumnVisibilityDialog.open(Display.getDefault().getActiveShell(), createColumnSpec(), oldVisibilitySpec, true);
        // Applies the dialog's choice. A refresh follows because the set of columns may have
        // changed.
        setVisibleColumns(visibleColumns, oldVisibilitySpec);
        treeModel.refresh();
    }
    
    /**
     * Describes every column except NAME to the visibility dialog, in valuesByGroup order. The
     * arrays are sized values().length - 1, so valuesByGroup is expected to contain NAME once plus
     * all other columns. Arrays not filled in the loop keep their default values.
     */
    private TypedColumnSpec createColumnSpec() {
        int length = VmExplorerColumnSpec.values().length - 1;
        String[] columnTexts = new String[length];
        String[] columnToolTips = new String[length];
        int[] defaultSortDirection = new int[length];
        int[] defaultSortOrder = new int[length];
        Class<?>[] columnTypes = new Class<?>[length];
        String[] columnTags = new String[length];
        int[] columnsToSum = new int[length];
        int[] columnsToSearch = new int[length];
        int[] compareKeyColumns = new int[length];
        boolean[] noPercentageBars = new boolean[length];
        VisibilitySet[] visibleSets = new VisibilitySet[length];
        // The default visible set starts with NAME and appends each non-hidden column, giving for
        // example "NAME|HOST".
        StringBuilder defaultVisibleSets = new StringBuilder(VmExplorerColumnSpec.NAME.name());
        int i = 0;
        for (VmExplorerColumnSpec column : VmExplorerColumnSpec.valuesByGroup()) {
            if (column != VmExplorerColumnSpec.NAME) {
                columnTexts[i] = column.getColumnName();
                columnToolTips[i] = column.getColumnToolTip();
                defaultSortDirection[i] = -1;
                columnTags[i] = column.name();
                visibleSets[i] = new VisibilitySet(column.name(), column.getColumnGroup(), column.getColumnName(), null, 
                                                   column.getColumnToolTip(), new Integer[0]);
                if (!column.isHidden()) {
                    if (defaultVisibleSets.length() > 0) {
                        defaultVisibleSets.append('|');
                    }
                    defaultVisibleSets.append(column.name());
                }
                i++;
            }
        }
        return new TypedColumnSpec(columnTexts, columnToolTips, defaultSortDirection, defaultSortOrder, 
                                   columnTypes, columnTags, columnsToSum, columnsToSearch, 
                                   compareKeyColumns, noPercentageBars, visibleSets, defaultVisibleSets.toString());
    }
    
    /**
     * Converts the tree's current column order into '|'-joined names of the visible columns.
     * Visible columns are numbered in enum order. Example: with visible names [a, b, c] and column
     * order [0, 2, 1, 3], index 3 is skipped and the result is "a|c|b".
     */
    private String createVisibilitySpec() {
        List<String> visibleColumns = new ArrayList<String>();
        for (VmExplorerColumnSpec column : VmExplorerColumnSpec.values()) {
            if (!column.isHidden()) {
                visibleColumns.add(column.name());
            }
        }
        // Checked only when assertions are enabled: visible enum columns plus the viewer's
        // invisible columns must account for every tree column.
        assert visibleColumns.size() + treeViewer.getInvisibleColums() == treeViewer.getTree().getColumnOrder().length;
        StringBuilder result = new StringBuilder();
        for (int column : treeViewer.getTree().getColumnOrder()) {
            // Indices at or beyond the visible count belong to invisible columns and are left out
            // of the spec.
            if (column < visibleColumns.size()) {
                if (result.length() > 0) {
                    result.append('|');
                }
                result.append(visibleColumns.get(column));
            }
        }
        return result.toString();
    }
    
    /**
     * Shows the enum columns named in visibilitySpec and hides the rest. If anything changed, it
     * then rebuilds the column order: surviving columns keep their previous relative order, and
     * newly shown columns go in at their enum position. tag2Index gives each visible column its
     * index among visible columns in enum order, which is also its tree column index.
     */
    private void setVisibleColumns(String visibilitySpec, String oldVisibilitySpec) {
        boolean changed = false;
        HashSet<String> tags = new HashSet<String>(Arrays.asList(visibilitySpec.split("[|]")));
        List<String> newTags = new ArrayList<String>();
        HashSet<String> removedTags = new HashSet<String>();
        HashMap<String, Integer> tag2Index = new HashMap<String, Integer>();
        int index = 0;
        for (VmExplorerColumnSpec column : VmExplorerColumnSpec.values()) {
            if (tags.contains(column.name())) {
                if (column.isHidden()) {
                    column.show();
                    changed = true;
                    // A newly shown column is widened to at least its minimum saved width, so it
                    // does not reappear collapsed.
                    int[] colWidth = treeModel.getSavedColums();
                    if(colWidth != null){
                        colWidth[column.ordinal()] = Math.max(colWidth[column.ordinal()], column.getMinColWidth());
                    }
                    newTags.add(column.name());
                }
                tag2Index.put(column.name(), index++);
            } else if (!column.isHidden()) {
                column.hide();
                changed = true;
                removedTags.add(column.name());
            }
        }
        if (changed) {
            treeModel.columnsChanged();
            // Column 0 (the name column) stays fixed; every other column can be dragged.
            for (int i = 1; i < treeViewer.getTree().getColumnCount(); ++i) {
                treeViewer.getTree().getColumn(i).setMoveable(true);
            }
            List<String> oldTagList = Arrays.asList(oldVisibilitySpec.split("[|]"));
            List<String> newOrder = new ArrayList<String>();
            // Starts from the previous order with the removed columns taken out.
            for (String tag : oldTagList) {
                if (!removedTags.contains(tag)) {
                    newOrder.add(tag);
                }
            }
            // Sorting new columns by index lets each insertion search past the ones placed before
            // it.
            Collections.sort(newTags, new Comparator<String>() {
                /** {@inheritDoc} */
                public int compare(String o1, String o2) {
                    return tag2Index.get(o1) - tag2Index.get(o2);
                }
            });
            index = 0;
            for (String tag : newTags) {
                int columnIndex = tag2Index.get(tag);
                // Each new column goes before the first entry with a larger index. Example:
                // newOrder [NAME(0), C(2)] and new column B(1): the scan stops at position 1,
                // giving [NAME, B, C].
                while (index < newOrder.size() && tag2Index.get(newOrder.get(index)) < columnIndex) {
                    index++;
                }
                newOrder.add(index, tag);
            }
            int[] columnOrder = treeViewer.getTree().getColumnOrder();
            assert columnOrder.length == newOrder.size() + treeViewer.getInvisibleColums();
            // Positions beyond the visible list keep their existing entries, which are the
            // invisible columns.
            for (int i = 0; i < columnOrder.length; ++i) {
                if (i < newOrder.size()) {
                    columnOrder[i] = tag2Index.get(newOrder.get(i));
                }
            }
            treeViewer.getTree().setColumnOrder(columnOrder);
            
        }
    }
    
    /**
     * Supplies tree structure from the outer class's groups and process-hierarchy maps and keeps
     * the last sort request. sortedDir is used as a multiplier on comparator results, so -1
     * reverses the order.
     */
    @SuppressWarnings("synthetic-access")
    private class ContentProviderImpl implements SimpleMultiColumnTreeModel.ContentProvider {
        
        int sortedCol = 0;
        int sortedDir = 1;
        
        public boolean isDynamicColumnSorted() {
            // The column's isDynamic flag decides whether the update job resorts after each
            // reload.
            return VmExplorerColumnSpec.values()[ sortedCol ].isDynamic();
        }
        
        /**
         * Each call reconciles the nodes with the controller's current boards and reapplies the
         * last sort. For NAME and PARENT_PID grouping, the single flat group's nodes are returned
         * as the roots instead of the group itself.
         */
        public Object[] getRootNodes() {
            setBoards( BoardsController.get().getBoards() );
            sortAfterUpdate();
            if(groupedColumn==VmExplorerColumnSpec.NAME || groupedColumn==VmExplorerColumnSpec.PARENT_PID) {
                if( !groups.isEmpty() ) {
                    return groups.get( 0 ).getNodes().toArray();
                }
            }
            return groups.toArray();
        }
        
        public boolean hasChildren( Object parent ) {
            // In parent-PID mode every element is a BoardNode. Children are looked up by PID key.
            if( groupedColumn==VmExplorerColumnSpec.PARENT_PID ) {
                BoardNode node = (BoardNode)parent;
                return processHierarchyChildMap.containsKey( node.getBoard().getPIDKey() );
            }
            if( parent instanceof GroupNode ) {
                return !((GroupNode)parent).isEmpty();
            }
            return false;
        }
        
        public Object[] getChildren(Object parent) {
            if( groupedColumn==VmExplorerColumnSpec.PARENT_PID ) {
                // Child PID keys are mapped back to their nodes. This returns null when the
                // process has no known children.
                List<String> children = processHierarchyChildMap.get( ((BoardNode)parent).getBoard().getPIDKey() );
                if( children!=null ) {
                    BoardNode[] result = new BoardNode[ children.size() ];
                    for(int i=0;i<result.length;i++) {
                        result[i] = processHierarchyMap.get( children.get( i ) );
                    }
                    return result;
                }
                return null;
            }
            if( parent instanceof GroupNode ) {
                return ((GroupNode)parent).getNodes().toArray();
            }
            return null;
        }
        
        public Object getParent(Object element) {
            // In parent-PID mode the parent is the node whose PID key equals this board's parent
            // key. The result is null for roots.
            if( groupedColumn==VmExplorerColumnSpec.PARENT_PID ) {
                BoardNode bNode = (BoardNode)element;
                return processHierarchyMap.get( bNode.getBoard().getParentPIDKey() );
            }
            // Under NAME grouping, boards are roots and have no parent. Otherwise this is a linear
            // search through all groups.
            if( element instanceof BoardNode && groupedColumn!=VmExplorerColumnSpec.NAME ) {
                for(GroupNode g : groups) {
                    for(BoardNode b:g.getNodes()) {
                        if( b==element ) {
                            return g;
                        }
                    }
                }
            }
            return null;
        }
        
        public boolean isExpanded(Object element) {
            if( element instanceof GroupNode ) {
                return ((GroupNode)element).expanded;
            }
            if( element instanceof BoardNode ) {
                return ((BoardNode)element).expanded;
            }
            return false;
        }
        
        /**
         * Saves the request for sortAfterUpdate. Group rows are sorted by name only for column 0;
         * boards are always sorted inside each group. In parent-PID mode that covers only the root
         * list, so child order follows processHierarchyChildMap.
         */
        public void contentSorted( final int column, final int direction) {
            sortedCol = column;
            sortedDir = direction;
            if( column==0 ) {
                Collections.sort(groups, new Comparator<GroupNode>() {
                    public int compare( GroupNode o1, GroupNode o2 ){
                        return o1.name.compareTo( o2.name ) * direction;
                    }
                });
            }
            for(GroupNode g : groups) {
                sortBoards( g.getNodes(), column, direction );
            }
        }
        
        private void sortBoards( List<BoardNode> list, final int column, final int direction) {
            Collections.sort( list, new Comparator<BoardNode>() {
                public int compare(BoardNode o1, BoardNode o2) {
                    // Comparison uses the column's own compare on the two boards, negated when
                    // direction is -1.
                    return VmExplorerColumnSpec.values()[ column ].compare( o1.board, o2.board ) * direction;
                }
            });
        }
        
        private void sortAfterUpdate() {
            contentSorted( sortedCol, sortedDir );
        }
        
        public boolean isColumnVisible(int col) {
            return !VmExplorerColumnSpec.values()[col].isHidden();
        }
        
    }
    
    @SuppressWarnings("synthetic-access")
    private class ContentRendererImpl implements SimpleMultiColumnTreeModel.ContentRenderer {
        /**
         * Host group rows get a host-specific renderer in the NAME column. Other group cells get
         * the group renderer, which receives the group's boards only while the group is collapsed
         * and null while it is expanded.
         */
        public RendererNode getRenderedNode( ModelViewer viewer, Object obj, int col) {
            VmExplorerColumnSpec colSpec = VmExplorerColumnSpec.values()[ col ];
            if (obj instanceof GroupNode) {
                GroupNode group = (GroupNode)obj;
                if( group.getData()!=null && group.getData() instanceof ConnectionHelper.HostSpec
                        && colSpec==VmExplorerColumnSpec.NAME) {
                    return colSpec.getHostRendererNode( group.name, (ConnectionHelper.HostSpec)group.getData(), treeViewer );
                }
                return colSpec.getGroupRendererNode(groupedColumn, group.name, group.expanded ? null : group.getBoards(), treeViewer);
            } 
            return colSpec.getRendererNode( ((BoardNode)obj).board, treeViewer );
        }
        
        /**
         * For host groups the NAME tooltip is "host:port" followed by a line break and a warning
         * when the host is unreachable, or reachable but without jvmmond. A null host spec is the
         * local group. Other group rows show their name, and their other columns have an empty
         * tooltip.
         */
        public String getTooltip( Object node, int col ) {
            VmExplorerColumnSpec colSpec = VmExplorerColumnSpec.values()[ col ];
            if( node instanceof GroupNode ) {
                if( colSpec==VmExplorerColumnSpec.NAME ) {
                    if( groupedColumn==VmExplorerColumnSpec.HOST ) {
                        ConnectionHelper.HostSpec spec = (ConnectionHelper.HostSpec)((GroupNode)node).getData();
                        if( spec!=null ) {
                            StringBuilder text = new StringBuilder( spec.getHostName() );
                            text.append( ':' );
                            text.append( spec.getPort() );
                            text.append( '\n' );
                            if( spec.isHostReachable() ) {
                                if( !spec.isJvmmonDEnabled() ) {
                                    text.append( I18n._ts(I18n.TextType.XMSG, "Warning: No jvmmond is running!"));
                                }
                            } else {
                                text.append( I18n._ts(I18n.TextType.XMSG, "Warning: Unreachable host!"));
                            }
                            return text.toString();
                        }
                        return "Localhost";
                    }
                    GroupNode group = (GroupNode)node;
                    return group.name;
                }
                return "";
            }
            BoardNode board = (BoardNode)node;
            return colSpec.getToolTipValue( board.board );
        }
        
        public String getColumnName(int col) {
            return VmExplorerColumnSpec.values()[ col ].getColumnName();
        }
        
        public String getColumnToolTip(int col) {
            return VmExplorerColumnSpec.values()[ col ].getColumnToolTip();
        }
        
    }
    
    @SuppressWarnings("synthetic-access")
    private class ColumnResizer implements TreeColumnResizer {
        
        public int[] getInitialSizes(int availableWidth, int maxFirstColumnOffset, int[] columnWidths, int[] minColumnWidths, 
                                     boolean[] columnVisibility, RendererInfo rendererInfo) {
            return resizeAfterWidthChange(availableWidth, 0, maxFirstColumnOffset, columnWidths, minColumnWidths, columnVisibility, rendererInfo);
        }
        
        public int[] resizeAfterColumnChange(int availableWidth, int maxFirstColumnOffset, int[] columnWidths, int[] minColumnWidths, 
                                             boolean[] columnVisibility, RendererInfo rendererInfo) {
            return resizeAfterWidthChange(availableWidth, 0, maxFirstColumnOffset, columnWidths, minColumnWidths, columnVisibility, rendererInfo);
        }
        
      
        /**
         * Without saved sizes, every column starts at its spec minimum and column 0 also gets any
         * width the visible columns leave unused. Example: 800 available and visible minimums of
         * 200, 100 and 100 give column 0 its 200 plus 400. With saved sizes, column 0 gets the
         * available width minus the other visible saved widths, but never less than NAME's
         * minimum: 800 minus 300 gives 500. The saved array itself is returned, so that change is
         * stored in the model.
         */
        public int[] resizeAfterWidthChange(int availableWidth, int widthDiff, int maxFirstColumnOffset, int[] columnWidths, 
                                                   int[] minColumnWidths, boolean[] columnVisibility, RendererInfo rendererInfo) {
            int numCols = minColumnWidths.length;
            int[] savedSize = treeModel.getSavedColums();
            if(savedSize == null){
                int totalWidth = 0;
                for (int column = 0 ; column < numCols; column++) {    
                    columnWidths[column] = VmExplorerColumnSpec.values()[column].getMinColWidth();
                    // Hidden columns still get their minimum width written but do not take up
                    // available space.
                    if (columnVisibility[column]) {
                        totalWidth += columnWidths[column]; 
                    }
                }
                int spaceLeft = Math.max(0, availableWidth - totalWidth);
                columnWidths[0] += spaceLeft;
                return columnWidths;
            }
            int totalWidth = 0;
            // the first column takes the remaining width of the visible columns
            for( int i=1;i<numCols;i++ ) {
                if( columnVisibility[i] ) {
                    totalWidth += savedSize[i];
                }
            }
            savedSize[0] = Math.max(availableWidth - totalWidth, VmExplorerColumnSpec.NAME.getMinColWidth());
            return savedSize;
          }
        
        public int resizeFirstColumnAfterExpand(int firstColumnOffset, int columnWidth, int minFirstColumnWidth,
                                                RendererInfo rendererInfo) {
            return columnWidth;
        }
    }


    /**
     * PID key mapped to its node. Used only under parent-PID grouping, and cleared when groupBy
     * moves to any other grouping.
     */
    private Map<String,BoardNode> processHierarchyMap = new HashMap<String,BoardNode>();
    /**
     * Parent PID key mapped to the PID keys of its children. updateProcessHierarchyRoots rebuilds
     * it in full each time.
     */
    private Map<String,List<String>> processHierarchyChildMap = new HashMap<String,List<String>>();
    /**
     * Ordered group rows. The flat modes keep exactly one group here, whose nodes are the roots.
     */
    private List<GroupNode> groups = new ArrayList<GroupNode>();

    /**
     * Returns the name of the group a new node belongs in: the shared key "FLAT" for the flat
     * modes, "Local" for local boards or boards with no host spec under host grouping, and
     * otherwise the board's value in the grouping column.
     */
    private String getGroupKey(BoardNode node) {
        if( groupedColumn==VmExplorerColumnSpec.NAME || groupedColumn==VmExplorerColumnSpec.PARENT_PID ) {
            return "FLAT";
        }
        if( groupedColumn == VmExplorerColumnSpec.HOST ) {
            BoardsController cnt = BoardsController.get();
            if( cnt.isLocal( node.getBoard() ) ) {
                return "Local";
            }
            ConnectionHelper.HostSpec host = BoardsController.get().getHostSpec( node.getBoard() );
            return host!=null ? host.toString() : "Local";
        }
        
        return groupedColumn.getValue( node.board );
    }
    
    /**
     * Matches the nodes against the controller's board set. Known nodes are kept so their
     * expansion state survives, vanished ones are dropped, and new boards become nodes. The passed
     * set is consumed: boards already shown are removed from it, so what remains is the new
     * boards.
     */
    private void setBoards( Set<BoardAccessor> boardsList ) {
        BoardsController controller = BoardsController.get();
        boolean boardRemoved = false;
        if( groupedColumn!=null && groupedColumn==VmExplorerColumnSpec.PARENT_PID ) {
            // In parent-PID mode, map entries whose board is gone are removed.
            for(Iterator<Map.Entry<String, BoardNode>> it=processHierarchyMap.entrySet().iterator();it.hasNext();) {
                Map.Entry<String, BoardNode> e = it.next();
                if( boardsList.contains( e.getValue().getBoard() ) ) {
                    boardsList.remove(e.getValue().getBoard());
                } else {
                    boardRemoved = true;
                    it.remove();
                }
            }
            for (BoardAccessor acc : boardsList) {
                processHierarchyMap.put( acc.getPIDKey(), new BoardNode(acc) );
            }
            // Parent-PID mode always shows one unnamed root group.
            if( groups.isEmpty() ) {
                groups.add( new GroupNode("") );
            }
            // The root list and child map are recomputed on every pass.
            updateProcessHierarchyRoots(groups.get( 0 ));
        } else {
            // update groups
            for (GroupNode group : groups) {

                for (Iterator<BoardNode> it=group.getNodes().iterator();it.hasNext();) {
                    BoardAccessor board = it.next().board;

                    if (!boardsList.contains(board)) {
                        it.remove();
                        boardRemoved = true;
                    } else {
                        boardsList.remove(board);
                    }
                }
            }

            // the ones left are new
            for (BoardAccessor board : boardsList) {
                BoardNode newNode = new BoardNode(board);
                // A new board goes into the first group with the same key. If there is none, a
                // group is created for it.
                String groupName = getGroupKey(newNode);
                boolean inserted = false;
                for (GroupNode group : groups) {

                    if (group.name.equals(groupName)) {
                        group.addNode(newNode);
                        inserted = true;
                        break;
                    }
                }
                if (!inserted) {
                    // Host groups carry their HostSpec, which the renderer and tooltip use to show
                    // host details.
                    if (groupedColumn == VmExplorerColumnSpec.HOST) {
                        ConnectionHelper.HostSpec spec = controller.getHostSpec( board );
                        GroupNode newGrNode = new GroupNode(groupName, spec);
                        newGrNode.addNode(newNode);
                        groups.add(newGrNode);
                    } else {
                        GroupNode newGrNode = new GroupNode(groupName);
                        newGrNode.addNode(newNode);
                        groups.add(newGrNode);
                    }
                }
            }
            if( groupedColumn!=null ) {
                if( groupedColumn==VmExplorerColumnSpec.HOST ) {
                    // must match with freshly resolved hosts
                    Set<ConnectionHelper.HostSpec> check = new HashSet<ConnectionHelper.HostSpec>();
                    boolean localHostShown = false;
                    for( Iterator<GroupNode> it=groups.iterator();it.hasNext(); ) {
                        GroupNode group = it.next();
                        // A group with null data is the localhost group. It is kept only while
                        // localhost is active.
                        if( group.getData()==null ) {
                            // local host
                            if( controller.isLocalhostActive() ) {
                                localHostShown = true;
                                continue;
                            }
                            it.remove();
                        } else {
                            // we have a valid host
                            ConnectionHelper.HostSpec spec = (ConnectionHelper.HostSpec)group.getData();
                            if( !controller.isActive( spec ) ) {
                                it.remove();
                            } else {
                                check.add( spec );
                            }
                        }
                    }
                    // Every active host gets a row, even one with no boards yet.
                    for(ConnectionHelper.HostSpec spec : controller.getActiveHosts()) {
                        if( !check.contains( spec ) ) {
                            GroupNode newGrNode = new GroupNode(spec.toString(), spec);
                            groups.add(newGrNode);
                        }
                    }
                    if( !localHostShown ) {
                        if( controller.isLocalhostActive() ) {
                            GroupNode newGrNode = new GroupNode("Local");
                            groups.add(newGrNode);
                        }
                    }
                } else {
                    // remove empty groups
                    for(Iterator<GroupNode> it=groups.iterator();it.hasNext();) {
                        if(it.next().getNodes().isEmpty()) {
                            it.remove();
                        }
                    }
                }
            }
        }
        // A removed board may have been the selection. The synthetic selection event makes the
        // menu recompute its enablement. Display.getCurrent is null off the UI thread, so this
        // path expects to run on the display thread.
        if( boardRemoved ) {
            Display.getCurrent().asyncExec( new Runnable() {
                public void run() {
                    treeViewer.getTree().notifyListeners( SWT.Selection, new Event() );
                }
            });
        }
    }
    

    public VmExplorerColumnSpec getGroupedBySpec() {
        return this.groupedColumn;
    }

    /**
     * Does nothing for the current column or for a column that cannot be grouped. With no groups
     * yet (except for HOST), only the field changes: the preference is not saved, listeners are
     * not told, and the next setBoards builds groups for the new column.
     */
    public void groupBy( VmExplorerColumnSpec col ) {
        if( this.groupedColumn!=col && col.isGroupable() ) {
            this.groupedColumn = col;
            if( groups.isEmpty() && col!=VmExplorerColumnSpec.HOST ) {
                return; // we need an update before the grouping can be executed
            }
            PlatformUI.getPreferenceStore().setValue(GROUPED_SPEC_KEY, this.groupedColumn.name());
            
            // The grouping column's values appear as group names, so its own column is hidden,
            // except for NAME.
            if(groupedColumn != VmExplorerColumnSpec.NAME){
                groupedColumn.hide();
            }

            if( col==VmExplorerColumnSpec.PARENT_PID ) {
                // flatten the group map
                for( GroupNode group : groups ) {
                    for(BoardNode board : group.getNodes() ) {
                        processHierarchyMap.put( board.getBoard().getPIDKey(), board );
                    }
                }
                GroupNode group = new GroupNode( "" );
                updateProcessHierarchyRoots( group );
                groups.clear();
                groups.add( group );
            } else {
                processHierarchyMap.clear();
                Map<String, GroupNode> tmpGroups = new HashMap<String, GroupNode>();
                
                if( col==VmExplorerColumnSpec.HOST ) {
                    BoardsController cnt = BoardsController.get();
                    // One group per active host, so hosts without VMs still appear.
                    for(ConnectionHelper.HostSpec host : cnt.getActiveHosts() ) {
                        GroupNode group = new GroupNode( host.toString(), host );
                        tmpGroups.put( host.toString(), group );
                    }
                    for( GroupNode group : groups ) {
                        for( BoardNode board : group.getNodes() ) {
                            ConnectionHelper.HostSpec spec = cnt.getHostSpec( board.getBoard() );
                            // Boards with no host spec, or whose host is not active, are left out
                            // here. setBoards adds any board missing from all groups as new on its
                            // next run.
                            if( spec!=null && tmpGroups.containsKey( spec.toString() ) ) {
                                tmpGroups.get( spec.toString() ).addNode( board );
                            }
                        }
                    }
                } else {
                    // create the groups by key
                    for( GroupNode group : groups ) {                 
                        for( BoardNode board : group.getNodes() ) {
                            // groupedColumn already holds the new column, so keys come from the
                            // new grouping.
                            String key = getGroupKey( board );
                            if( !tmpGroups.containsKey( key ) ) {
                                tmpGroups.put( key, new GroupNode( key ) );
                            }
                            tmpGroups.get( key ).addNode( board );
                        }
                    }
                }
                // delete old groups and take the new ones
                groups.clear();
                // Groups come out of a HashMap in no fixed order until the next sort.
                groups.addAll( tmpGroups.values() );
            }
            for(GroupListener l : listeners) {
                l.groupChanged( groupedColumn );
            }
            // columnsChanged follows the refresh because hiding the grouping column changes the
            // visible column set.
            treeModel.refresh();
            treeModel.columnsChanged();
        }
    }
    
    /**
     * Nodes whose parent key is not in the map become roots in group. Every other node is listed
     * under its parent's key. Example: keys "1" (parent "0") and "2" (parent "1"): "1" is a root
     * and the child map holds "1" → ["2"].
     */
    private void updateProcessHierarchyRoots( GroupNode group ) {
        processHierarchyChildMap.clear();
        group.nodes.clear();
        for(Map.Entry<String, BoardNode> e : processHierarchyMap.entrySet()) {
            String parentId = e.getValue().getBoard().getParentPIDKey();
            if( !processHierarchyMap.containsKey( parentId ) ) {
                group.addNode( e.getValue() );
            } else {
                if( !processHierarchyChildMap.containsKey(parentId ) ) {
                    processHierarchyChildMap.put( parentId, new ArrayList<String>() );
                }
                processHierarchyChildMap.get( parentId ).add( e.getValue().getBoard().getPIDKey() );
            }
        }
    }

    /**
     * Read-only base for property sheets. Nothing can be edited or reset, and every property
     * reports as not set.
     */
    private static abstract class PropertySource implements IPropertySource {
        public Object getEditableValue() {
            return null;
        }
        public boolean isPropertySet( Object id ) {
            return false;
        }
        public void resetPropertyValue( Object id ) {
            // default-does-nothing
        }
        public void setPropertyValue( Object id, Object value ) {
            // default-does-nothing
        }
    }

    
    /**
     * Identifies a board attribute for the property sheet. Values are read from the board by name
     * each time they are asked for.
     */
    private static class AttributeId {
        AttributeGroupType type;
        String name;
        boolean isStatic;
        
        AttributeId( Attribute attr ) {
            // Only attributes whose variability is TYPE_STATIC are offered as properties.
            this.isStatic = attr.getVariabilityType()==AttributeVariabilityType.TYPE_STATIC;
            this.type = attr.getGroupType();
            this.name = attr.getName();
        }
        
        String getValue( BoardAccessor board ) {
            return board.getAttrStrValue( this.name );
        }

        public String getName() {
            return this.name;
        }
        
        public boolean isStatic() {
            return isStatic;
        }
    }
    
    /**
     * Used to group boards using particular board attribute
     */
    private static class GroupNode {
        /**
         * The group's HostSpec under host grouping. It is null for the localhost group and for
         * groups of other columns.
         */
        private Object data;
        private String name;
        public GroupNode(String name, Object data){
            this.name = name;
            this.data = data;
        }
        public GroupNode(String name){
            this.name = name;
        }
        
        private List<BoardNode> nodes = new ArrayList<BoardNode>();
        /**
         * Groups start expanded. The tree listener updates this flag and isExpanded reads it.
         */
        boolean expanded = true;

        /**
         * Returns a new list of the boards, which the renderer receives for collapsed groups.
         */
        private List<BoardAccessor> getBoards() {
            List<BoardAccessor> boards = new ArrayList<BoardAccessor>();
            for (BoardNode node : nodes) {
                boards.add(node.board);
            }
            return boards;
        }
        
        private List<BoardNode> getNodes(){
            return nodes;
        }
        
        private void addNode( BoardNode node ) {
            nodes.add(node);
        }
        
        private boolean isEmpty() {
            return nodes.isEmpty();
        }
        
        public Object getData(){
            return this.data;
        }
    }
    
    /**
     * Abstracts the board and its attributes
     */
    private static class BoardNode extends PropertySource {
        private BoardAccessor board;
        /**
         * Expansion state for parent-PID mode, where board nodes can have children.
         */
        private boolean expanded = true;
        
        private BoardNode(BoardAccessor board) {
            super();
            this.board = board;
        }

        public BoardAccessor getBoard(){
            return this.board;
        }
        
        /**
         * Lists only static attributes, each under a category named after its attribute group
         * type.
         */
        public IPropertyDescriptor[] getPropertyDescriptors() {
            List<IPropertyDescriptor> result = new ArrayList<IPropertyDescriptor>();
            Iterator<Attribute> i = board.getAttributeIterator();
            while( i.hasNext() ) {
                AttributeId id = new AttributeId( i.next() );
                if(id.isStatic() ) {
                    TextPropertyDescriptor dscr = new TextPropertyDescriptor( id, id.getName() );
                    dscr.setCategory(id.type.name());
                    result.add( dscr );
                }
            }
            return result.toArray( new IPropertyDescriptor[result.size()] );
        }
        public Object getPropertyValue( Object id ) {
            return ((AttributeId)id).getValue( this.board );
        }
    }
    
    
    /**
     * Told the new column after groupBy has rebuilt the groups, before the tree refresh.
     */
    public interface GroupListener {
        public void groupChanged( VmExplorerColumnSpec column );
    }
    
    private List<GroupListener> listeners = new ArrayList<GroupListener>();
    
    /**
     * A listener already in the list is not added a second time.
     */
    public void addGroupChangeListener( GroupListener listener ) {
        if( listeners.indexOf( listener )==-1 ) {
            listeners.add( listener );
        }
    }
    
    public void removeTypeChangeListener( GroupListener listener ) {
        listeners.remove( listener );
    }
    
    /**
     * Clears one double-click guard entry after a fixed delay. The entry is removed under the same
     * lock the double-click handler holds when it checks and adds entries.
     */
    private class AvoidMultipleStarts implements Runnable {
        private final Map<Integer,BoardAccessor> listOfActiveStarts;
        private final Integer ownStart;
        private final Object log;
        
        AvoidMultipleStarts( Map<Integer,BoardAccessor> listOfActiveStarts, Integer ownStart, Object log ) {
            this.listOfActiveStarts = listOfActiveStarts;
            this.ownStart = ownStart;
            this.log = log;
        }
        
        public void run() {
            try {
                // Five-second window in which repeated double-clicks on the same board are
                // ignored. An interrupt ends the wait early, and the entry is removed anyway.
                Thread.sleep( 5000 );
            } catch( InterruptedException e ) {
                // ignored
            }
            synchronized( this.log ) {
                this.listOfActiveStarts.remove( this.ownStart );
            }
        }
    }
}
