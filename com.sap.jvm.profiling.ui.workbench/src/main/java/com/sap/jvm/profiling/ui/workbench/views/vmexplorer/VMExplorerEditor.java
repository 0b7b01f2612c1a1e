/*
 * Builds the VM Explorer editor: a form whose toolbar sits above a vertical sash holding a tree of
 * VMs and, below it, a detail panel. createPartControlImpl first creates the actions, then hands
 * the same action instances to the toolbar, the presentation model and the panel, so all of them
 * share each action's enabled state. Tree selection events and a UI job both call updatePanel,
 * which turns the selected tree items into board accessors for the panel. The chosen grouping
 * column is written back to the editor input, and the sash split is read from and saved to the
 * preference store. The editor also serves as the session callback, looking up open online
 * sessions in the session manager by host and pid.
 */
package com.sap.jvm.profiling.ui.workbench.views.vmexplorer;

import com.sap.jvm.profiling.OnlineProfilingSession;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.util.UpdateRefreshUiJob;
import com.sap.jvm.profiling.ui.viewer.models.SWTTreeModelViewer;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingTarget;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.BoardAccessor;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.CheckProfilingSessionsCallBack;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.VmExplorerColumnSpec;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.VmExplorerPanel;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.VmExplorerPresentationModel;
import com.sap.jvm.profiling.ui.workbench.ProfilingSessionManager;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.views.ProfilingEditor;
import com.sap.jvm.profiling.ui.workbench.widgets.cls.FetchClsActionDialog;
import com.sap.jvm.profiling.ui.workbench.widgets.gc.FetchGCHistoryActionDialog;
import com.sap.jvm.profiling.ui.workbench.widgets.hprof.FetchHprofActionDialog;
import com.sap.jvm.profiling.ui.workbench.widgets.thread.FetchThreadDumpActionDialog;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class VMExplorerEditor extends ProfilingEditor implements CheckProfilingSessionsCallBack {
	/**
	 * Preference key for the tree's share of the sash height, in thousandths; the lower panel gets
	 * the rest.
	 */
	private static final String WEIGHT_KEY = "vmexplorer.weight";

	private SWTTreeModelViewer tree;
	private VmExplorerPanel panel;
	private VmExplorerPresentationModel model;
	private Action actConnectDirect;
	private Action actConnect;
	private Action actColumns;
	private Action actHelp;
	private FormToolkit toolkit;
	private Action fetchGcHistory;
	private Action fetchClassStatistic;
	private Action fetchHeapDump;
	private Action fetchThreadDump;
	private Action groupByAction;

	/**
	 * The order of steps matters. The toolkit must exist before completeToolBar decorates the form
	 * heading. createActions must also run before the toolbar, the presentation model and the
	 * panel are built, because each of them is handed the action fields and would otherwise
	 * receive null.
	 */
	@Override
	protected void createPartControlImpl() {
		parentComposite.setLayout(new FillLayout());
		toolkit = new FormToolkit(parentComposite.getDisplay());

		Form mainForm = toolkit.createForm(parentComposite);
		mainForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		mainForm.getBody().setLayout(new FillLayout());
		mainForm.setText(I18n._ts(I18n.TextType.XGRP, "VM Explorer"));
		mainForm.setImage(ProfilingIconsPlugin.getImage("views/vm_explorer.gif"));
		createActions();
		completeToolBar(mainForm);

		final SashForm sashForm = new SashForm(mainForm.getBody(), SWT.VERTICAL);

		tree = new SWTTreeModelViewer(sashForm, SWT.BORDER | SWT.SINGLE);

		/*
		 * The header is set visible asynchronously, after the tree has been rendered.
		 */
		tree.getTree().getDisplay().asyncExec(new Runnable() {
			public void run() {
				// The runnable runs later, so the editor may already be closed by then; the
				// disposed check keeps it from touching a disposed tree.
				if (tree.isDisposed()) {
					return;
				}
				tree.getTree().setHeaderVisible(true);
			}
		});
		
		// The cast requires the editor to be opened with a VmExplorerInput; its stored group index
		// picks the initial grouping.
		final VmExplorerInput input = (VmExplorerInput) getEditorInput();
		model = new VmExplorerPresentationModel(tree, input.getGroupIdx(), 
				this, fetchGcHistory, fetchClassStatistic, fetchHeapDump, fetchThreadDump);

		// Writes the chosen column's ordinal back into the input, so the grouping is saved through
		// the input's persistable and read again by completeToolBar when the editor is reopened.
		VmExplorerPresentationModel.GroupListener groupListener = new VmExplorerPresentationModel.GroupListener() {
			public void groupChanged(VmExplorerColumnSpec column) {
				input.setGroupIdx(column.ordinal());
			}
		};
		model.addGroupChangeListener(groupListener);
		// Publishes the presentation model's selection to the workbench site.
		getSite().setSelectionProvider(model.getModel());
		panel = new VmExplorerPanel(sashForm, 
				tree,
				toolkit, 
				model.getProfilingSessionCallback(),
				actConnect, 
				actConnectDirect, 
				actHelp,
				fetchGcHistory,
				fetchClassStatistic,
				fetchHeapDump,
				fetchThreadDump);

		// Disabled only after the model and panel have been given the action, which overrides any
		// state they set on it during construction.
		fetchClassStatistic.setEnabled(false);

		// Every selection change pushes the newly selected board accessors to the panel; default
		// selection, such as a double-click or Enter, is ignored here.
		tree.getTree().addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				updatePanel();
			}

			public void widgetDefaultSelected(SelectionEvent e) {}
		});

		// update the panel in a ui job
		new UpdateRefreshUiJob() {
			@Override
			protected void update() {
				// Once the tree is disposed, the job disposes itself and stops updating the panel.
				if (tree.isDisposed()) {
					dispose();
					return;
				}
				updatePanel();
			}
			
			@Override
			protected void refresh() {}
		}.startUi();
		
		// 580 means the tree takes 58% of the height. The default is registered here, so getInt
		// returns 580 both on first use and when a previously saved split happened to come out as
		// exactly 580.
		ProfilingRuntime.getPreferenceStore().setDefault(WEIGHT_KEY, 580);
		int weight = ProfilingRuntime.getPreferenceStore().getInt(WEIGHT_KEY);
		
		// For the default weight, the split is computed in pixels and passed as weights. With a
		// parent height of 1000, the lower part is min(320, round(1000 * 0.42)) = 320 and the tree
		// gets 680. With 500, it is min(320, 210) = 210 and the tree gets 290. A height of 0
		// before layout yields the minimums {11, 8}.
		if (580 == weight) {
			/* 
			 * With the default weight the lower panel gets at most 320 pixels,
			 * the rest of the height goes to the tree.
			 */
			int sashFormHeight = parentComposite.getBounds().height;
			int lowerHeight = Math.min(320, (int) Math.round(sashFormHeight * ((1000D - weight) / 1000D)));
			int upperHeight = sashFormHeight - lowerHeight;
	
			upperHeight = Math.max(11, upperHeight);
			lowerHeight = Math.max(8, lowerHeight);
			
			sashForm.setWeights(new int[] { upperHeight, lowerHeight });
		} else  {
			// A saved weight is used as thousandths; for example, 700 gives weights {700, 300}.
			sashForm.setWeights(new int[] { weight, 1000 - weight });
		}
		
		/* remember the weight */
		parentComposite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				int h1 = tree.getSize().y;
				int h2 = panel.getSize().y;
				int newWeight = 1000 * h1 / (h1 + h2);
				
				ProfilingRuntime.getPreferenceStore().setValue(WEIGHT_KEY, newWeight);
			}
		});
	}

	@Override
	protected void setFocusImpl() {
		tree.setFocus();
	}
	
	/**
	 * Maps each selected tree item to its board accessor and drops items for which the model
	 * returns none, so the list can be shorter than the selection, or empty.
	 */
	private ArrayList<BoardAccessor> getSelectedItems() {
		ArrayList<BoardAccessor> accessors = new ArrayList<BoardAccessor>();
		
		for (TreeModelItem item : tree.getModel().getSelectedItems()) {
			BoardAccessor accessor = VmExplorerPresentationModel.getBoardAccessor(item);
			
			if (accessor != null) {
				accessors.add(accessor);
			}
		}
		
		return accessors;
	}

	/**
	 * Returns the first accessor or null; the tree is created with SWT.SINGLE.
	 */
	private BoardAccessor getSelectedItem() {
		ArrayList<BoardAccessor> accessors = getSelectedItems();
		return accessors.size() > 0 ? accessors.get(0) : null;
	}
	
	/**
	 * Passes an empty array, not null, when nothing with an accessor is selected.
	 */
	private void updatePanel() {
		ArrayList<BoardAccessor> accessors = getSelectedItems();
		panel.setSelected(accessors.toArray(new BoardAccessor[accessors.size()]));
	}

	/**
	 * Creates the toolbar and panel actions before the model exists; the run bodies reach the
	 * model field only when invoked, after createPartControlImpl has assigned it.
	 */
	private void createActions() {
		actHelp = new Action() {
			@Override
			public void run() {
				PlatformUI.getWorkbench().getHelpSystem().displayHelpResource("/com.sap.jvm.profiling.ui.help/html/getting-started.html");
			}
		};
		actConnectDirect = new Action(I18n._ts(I18n.TextType.XMIT, "Connect Host Via Debugging Port..."),
				ProfilingIconsPlugin.getImageDescriptor("vm_monitor/direct_connection_small.gif")) {
			@Override
			public void run() {
				model.connectProcessViaOpenDebuggingPort();
			}
		};

		actConnect = new Action(I18n._ts(I18n.TextType.XMIT, "Manage Hosts..."), 
				ProfilingIconsPlugin.getImageDescriptor("vm_monitor/add_cluster.gif")) {

			@Override
			public void run() {
				// The panel is re-synced from the current selection after manageHosts returns.
				model.manageHosts();

				updatePanel();
			}
		};

		actColumns = new Action(I18n._ts(I18n.TextType.XMIT, "Add and Remove Columns..."),
				ProfilingIconsPlugin.getImageDescriptor("tables/column_add.gif")) {
			@Override
			public void run() {
				model.columnsSelection();
			}
		};

		fetchGcHistory = new Action(I18n._ts(I18n.TextType.XMIT, "Fetch GC History..."),
				ProfilingIconsPlugin.getImageDescriptor("profiling/gc_history.png")) {

			// The four fetch actions share this flow. If a VM is selected and the model's session
			// callback reports an active session for its host and pid, which also activates that
			// session, no dialog opens. Otherwise, a dialog opens with a default name such as
			// "GcHistory " followed by the VM application name. With no selection nothing is
			// fetched, and the assert fails only when assertions are enabled.
			@Override public void run() {
				final BoardAccessor boardAccessor = getSelectedItem();
				if (boardAccessor != null && !model.getProfilingSessionCallback().activateIfProfilingSessionIsActive(boardAccessor.getHostName(), boardAccessor.getPid())) {
					final String fileName = "GcHistory "+ boardAccessor.getVmApplicationName();
					FetchGCHistoryActionDialog actionDialog = new FetchGCHistoryActionDialog(getSite().getShell(), 
							fileName, 
							boardAccessor,
							model.getProfilingSessionCallback());
					actionDialog.show();	
				}
				assert (boardAccessor != null);
			}
		};
		fetchClassStatistic = new Action(I18n._ts(I18n.TextType.XMIT, "Fetch Class Statistic..."),
				ProfilingIconsPlugin.getImageDescriptor("profiling/classstatistic_snapshot.gif")) {

			// Same flow as fetchGcHistory, with "ClassStatistic " as the name prefix.
			@Override public void run() {
				final BoardAccessor boardAccessor = getSelectedItem();
				if (boardAccessor != null && !model.getProfilingSessionCallback().activateIfProfilingSessionIsActive(boardAccessor.getHostName(), boardAccessor.getPid())) {
					final String fileName = "ClassStatistic "+ boardAccessor.getVmApplicationName();
					FetchClsActionDialog actionDialog = new FetchClsActionDialog(getSite().getShell(), 
							fileName, 
							boardAccessor,
							model.getProfilingSessionCallback());
					actionDialog.show();	
				}
				assert (boardAccessor != null);
			}
		};
		fetchHeapDump = new Action(I18n._ts(I18n.TextType.XMIT, "Fetch Heap Dump..."),
				ProfilingIconsPlugin.getImageDescriptor("profiling/hprof_dump_analysis.png")) {

			// Same flow as fetchGcHistory, with "HeapDump " as the name prefix.
			@Override public void run() {
				final BoardAccessor boardAccessor = getSelectedItem();
				if (boardAccessor != null && !model.getProfilingSessionCallback().activateIfProfilingSessionIsActive(boardAccessor.getHostName(), boardAccessor.getPid())) {
					final String fileName = "HeapDump "+ boardAccessor.getVmApplicationName();
					
					FetchHprofActionDialog actionDialog = new FetchHprofActionDialog(getSite().getShell(), 
							fileName, 
							boardAccessor,
							model.getProfilingSessionCallback());
					actionDialog.show();	
				}
				assert (boardAccessor != null);
			}
		};
		fetchThreadDump = new Action(I18n._ts(I18n.TextType.XMIT, "Fetch Thread Dump(s)..."),
				ProfilingIconsPlugin.getImageDescriptor("profiling/thread_dump.png")) {

			// Same flow as fetchGcHistory, with "ThreadDump " as the name prefix.
			@Override public void run() {
				final BoardAccessor boardAccessor = getSelectedItem();
				if (boardAccessor != null && !model.getProfilingSessionCallback().activateIfProfilingSessionIsActive(boardAccessor.getHostName(), boardAccessor.getPid())) {
					final String fileName = "ThreadDump "+ boardAccessor.getVmApplicationName();
					
					FetchThreadDumpActionDialog actionDialog = new FetchThreadDumpActionDialog(getSite().getShell(), 
							fileName, 
							boardAccessor,
							model.getProfilingSessionCallback());
					actionDialog.show();	
				}
				assert (boardAccessor != null);
			}
		};
		
	}

	/**
	 * Fills the form toolbar with the three connection and column actions, then the Group-by
	 * drop-down, whose icon shows the current grouping column.
	 */
	private void completeToolBar(Form form) {
		final IToolBarManager mgr = form.getToolBarManager();

		mgr.add(actConnectDirect);
		mgr.add(actConnect);
		mgr.add(actColumns);
		
		// Builds the group menu anew on each request and disposes the previous one, so the radio
		// states reflect model.getGroupedBySpec() at the time the menu is requested.
		final IMenuCreator groupMenuCreator = new IMenuCreator() {
			Menu groupMenu = null;
			
			// Returns null, so the action offers no menu when it is placed inside another menu.
			public Menu getMenu(Menu parent) {
				return null;
			}

			@Override
			public Menu getMenu(Control parent) {
				
				if (groupMenu != null && !groupMenu.isDisposed()) {
					groupMenu.dispose();
				}
				
				groupMenu = new Menu(parent);
				VmExplorerColumnSpec[] colSpecs = VmExplorerColumnSpec.values();
				for (VmExplorerColumnSpec colSpec : colSpecs) {
					// Only groupable columns get an entry; each item stores its column spec as
					// data for the selection listener.
					if (colSpec.isGroupable()) {
						MenuItem mItem = new MenuItem(groupMenu, SWT.RADIO);
						mItem.setText(colSpec.getColumnName());
						mItem.setData(colSpec);

						// grouping by the NAME column is shown as "<No Groups>"
						if (colSpec == VmExplorerColumnSpec.NAME) {
							mItem.setText(I18n._s("<No Groups>"));
						}
						
						if (colSpec.getSmallImageKey() != null) {
							mItem.setImage(ProfilingIconsPlugin.getImage(colSpec.getSmallImageKey()));
						}
						// The item for the current grouping column is shown as checked.
						mItem.setSelection(colSpec == model.getGroupedBySpec());
						mItem.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								MenuItem item = (MenuItem) e.getSource();
								VmExplorerColumnSpec spec = (VmExplorerColumnSpec) item.getData();
								// Regroups the tree, then swaps the toolbar icon to the chosen
								// column's small image.
								model.groupBy(spec);

								groupByAction.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor(spec.getSmallImageKey()));
								
							}
						});
					}
				}
				
				return groupMenu;
			}
			
			// Clears the field after disposing, so a later getMenu starts from nothing.
			public void dispose() {
				if (groupMenu != null) {
					groupMenu.dispose();
					groupMenu = null;
				}
			}
		};
		
		// Clicking the button itself, rather than its arrow, opens the same menu at the tree's top
		// edge, 40 pixels left of its right edge, converted to display coordinates.
		groupByAction = new Action(I18n._ts(I18n.TextType.XTOL, "Group by"),SWT.DROP_DOWN) {
			@Override
			public void run() {
				Menu menu = groupMenuCreator.getMenu(tree);
				menu.setLocation(tree.toDisplay(tree.getSize().x - 40, 0));
				menu.setVisible(true);
			}
		};
		
		// Set up the initial group context
		VmExplorerInput input = (VmExplorerInput) getEditorInput();
		int currentGroupIdx = input.getGroupIdx();
		// The stored index is used as an ordinal of VmExplorerColumnSpec, so it must lie within
		// values(). It comes from column.ordinal() through the group listener or from the saved
		// memento, and is 0 by default.
		VmExplorerColumnSpec currentGroup = VmExplorerColumnSpec.values()[currentGroupIdx];
		groupByAction.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor(currentGroup.getSmallImageKey()));
		groupByAction.setMenuCreator(groupMenuCreator);
		mgr.add(groupByAction);
		form.updateToolBar();
		toolkit.decorateFormHeading(form);
	}
	
	/**
	 * Scans all sessions and returns the first online session whose host name equals host
	 * (case-sensitive String.equals), whose pid matches and whose connection is open. Offline
	 * sessions and closed connections never match, and null is returned when nothing qualifies.
	 */
	public ProfilingSession getSession(String host, long pid) {
    	ProfilingSessionManager sessionManager = ProfilingWorkbenchPlugin.getDefault().getSessionManager();
    	for (ProfilingSession session : sessionManager.getAllSessions()) {
        	if (session instanceof OnlineProfilingSession) {
                if ((session.getSystemInfo().getHostName().equals(host)) && 
                    (session.getSystemInfo().getPid() == pid) && 
                    (((OnlineProfilingSession)session).getConnection().isOpen())) {
                	return session;
                }
        	}
    	}
    	return null;
	}

	// ***********implements CheckProfilingSessionsCallBack START***********
	@Override
	public boolean activateIfProfilingSessionIsActive(String host, long pid) {
		// When a matching session exists, the status view for its configuration is shown and true
		// is returned, which the fetch actions take as already handled. Otherwise nothing is shown
		// and false is returned.
		ProfilingSession session = getSession(host, pid);
    	
    	if (session != null) {
        	ProfilingSessionManager sessionManager = ProfilingWorkbenchPlugin.getDefault().getSessionManager();
        	Configuration config = sessionManager.getProfilingConfiguration(session);
        	ProfilingWorkbenchPlugin.getDefault().getViewManager(config).showStatusView(false, true);
    		return true;
    	}
    	return false;
	}

	
	/**
	 * Same lookup as getSession, without showing any view.
	 */
	public boolean isProfilingSessionActive(String host, long pid) {
		return (getSession(host, pid) != null);
	}

	
	/**
	 * Disconnects only when a matching session exists and its target allows it; otherwise the call
	 * does nothing.
	 */
	public void disconnect(String host, long pid) {
		ProfilingSession session = getSession(host, pid);
		if (session != null) {
	    	ProfilingSessionManager sessionManager = ProfilingWorkbenchPlugin.getDefault().getSessionManager();
	    	Configuration config = sessionManager.getProfilingConfiguration(session);
	    	ProfilingTarget target = config.getProfilingTarget();
			if (target != null && target.canDisconnect()) { 
		    	target.disconnectTarget();
			}
		}
	}

	// ***********implements CheckProfilingSessionsCallBack END***********
	
	/**
	 * Nothing to update.
	 */
	@Override
	public void updateForTimeZoneChange() {
	}

	/**
	 * Returns the copy action of the panel, or null if the panel has not been created yet.
	 */
	public IAction getPanelCopyAction() {
		return panel == null ? null : panel.getCopyAction();
	}

	
}
