package com.sap.jvm.profiling.ui.vmmonitor.dialog;

import com.sap.jvm.inspector.InspectorInfo;
import com.sap.jvm.inspector.cluster.ProfilingCluster;
import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.cluster.InstanceClusterInfo;
import com.sap.jvm.monitor.cluster.ProcessClusterInfo;
import com.sap.jvm.monitor.vm.DebugState;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmDebugInfo;
import com.sap.jvm.monitor.vm.VmStartInfo;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.tracing.Trace;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;

/**
 * This class implements the VM monitor as form
 */
public class VmMonitorForm extends ViewForm implements ISelectionChangedListener, IDoubleClickListener {
	private static int CONNECTION_HISTORY_SIZE = 15;
	private VmMonitorFormContext ctx;
	private int underlyingVmPid;
	/**
	 * List of VMs on selected connection
	 */
	private TableViewer vmTable;
	/**
	 * Table with information about a VM
	 */
	private Table infoTable;
	private Combo connections;
	private ViewForm toolbarForm;
	private Composite extendedToolbarCmp;
	private Composite minToolbarCmp;
	private Action actRefresh;
	private Action actStopDebugging;
	private Action actStartDebugging;
	private Action actStartDebuggingAndSusspend;
	private Action actKillVm;
	private String currentHostname;

	// Identifiers for saving/loading the state of this dialog/view
	private final static String KEY_CONNECTIONS = "KEY_VMMON_DIALOG_CONNECTIONS";
	/**
	 * Separator between content of list ,i.e. names of the entries
	 */
	private final static String CON_SEP = "%CONNECTION%";

	/**
	 * Constructor for the VM monitor form
	 *@param parent the parent
	 * @param ctx the context
	 */
	public VmMonitorForm(Composite parent, VmMonitorFormContext ctx) {
		// A simple form is drawn without a border.
		super(parent, (ctx.isSimpleForm() ? SWT.NONE : SWT.BORDER | SWT.FLAT));
		this.ctx = ctx;

		boolean hasLocalVmMonitoring = true;
		try {
			// This is a probe only. Any Throwable, errors included, counts as no local monitoring,
			// and an empty history is then not seeded with localhost.
			ProfilingCluster.getClusterInfo();
		} catch (Throwable t) {
			hasLocalVmMonitoring = false;
		}

		// The own pid is kept so the content provider can hide this VM.
		this.underlyingVmPid = getPid();

		createUI(parent);
		// This must run after createUI, which creates the combo. It must also run before the
		// localhost check, so a restored history suppresses the default entry.
		restoreState();

		// If there is no entry in the connection history, add localhost
		if (hasLocalVmMonitoring && connections.getItemCount() == 0) {
			// Add localhost as default host
			addToConnectionHistory("localhost");
		}
	}
	
	/**
	 * Switch the toolbar
	 * @param extended <code>true</code> for the extended toolbar or <code>false</code> for the minimal toolbar
	 */
	public void switchToolbar(boolean extended) {
		if (extended) {
			if (toolbarForm.getContent() != extendedToolbarCmp) {
				toolbarForm.setContent(extendedToolbarCmp);
			}
		} else {
			if (toolbarForm.getContent() != minToolbarCmp) {
				toolbarForm.setContent(minToolbarCmp);
			}
		}
		toolbarForm.getParent().layout();
	}

	/**
	 * Sets the host name
	 * @param host the host name
	 */
	public void setHost(String host) {
		// host must not be null. A trimmed, exactly equal history entry is reused.
		String hosT = host.trim();

		// Check whether the specified host already exists in the connection list
		for (int i = 0; i < this.connections.getItemCount(); i++) {
			if (this.connections.getItem(i).equals(hosT)) {
				// Show the connected host
				this.connections.select(i);
				showSelectedConnection();
				return;
			}
		}

		addToConnectionHistory(hosT);
		showSelectedConnection();
	}

	/**
	 * @return The host name
	 */
	public String getHost() {
		// The minimal toolbar has no host field and always targets localhost.
		if (this.toolbarForm.getContent() == this.minToolbarCmp) {
			return "localhost";
		}
		// Blank text returns null.
		if (this.connections.getText() == null || this.connections.getText().trim().equals("")) {
			return null;
		}
		return this.connections.getText().trim();
	}

	/**
	 * @return The copy action of this form.
	 */
	protected IAction getCopyAction() {
		Action actCopy = new Action() {
			@Override
			public void run() {
				StringBuffer buffer = new StringBuffer();

				// Copy works only while the info table has focus. Each selected row becomes one
				// line with its cells joined by spaces, and only the ends of the whole text are
				// trimmed.
				if (infoTable.isFocusControl()) {
					for (TableItem item : infoTable.getSelection()) {
						if (buffer.length() > 0) {
							buffer.append('\n');
						}
						for (int i = 0; i < infoTable.getColumnCount(); i++) {
							buffer.append(item.getText(i));
							buffer.append(' ');
						}
					}
					if (buffer.length() > 0) {
						Clipboard clip = new Clipboard(Display.getDefault());
						clip.setContents(new Object[] {buffer.toString().trim()}, new Transfer[] {TextTransfer.getInstance()});
					}
				}
			};
		};
		// This id ties the action to the workbench copy command, so the standard copy key binding
		// runs it.
		actCopy.setActionDefinitionId("org.eclipse.ui.edit.copy");
		return actCopy;
	}

	/**
	 * Enable whole form or only partial
	 * @param enabled enable flag
	 */
	public void setEnabled(boolean enabled) {
		// Only three levels below this form are switched. Deeper controls keep their state.
		super.setEnabled(enabled);
		for (Control child : this.getChildren()) {
			child.setEnabled(enabled);
			if (child instanceof Composite) {
				for (Control grandChild : ((Composite)child).getChildren()) {
					grandChild.setEnabled(enabled);
					if (grandChild instanceof Composite) {
						for (Control greatGrandChild : ((Composite)grandChild).getChildren()) {
							greatGrandChild.setEnabled(enabled);
						}
					}
				}
			}
		}
	}

	/**
	 * Return the pid of running vm
	 * 
	 * @return The pid
	 */
	private int getPid() {
		return InspectorInfo.getOwnProcessId();
	}

	/**
	 * Create the user interface of this dialog.
	 * @param parent the parent composite of this widget.
	 */
	private void createUI(Composite parent) {

		// create main area
		Composite mainArea = new Composite(this, SWT.NONE);
		setContent(mainArea);
		mainArea.setLayout(new GridLayout(1, false));

		// create toolbar form area
		this.toolbarForm = new ViewForm(mainArea, SWT.NONE);

		this.extendedToolbarCmp = new Composite(this.toolbarForm, SWT.NONE);
		this.minToolbarCmp = new Composite(this.toolbarForm, SWT.NONE);

		// extended toolbar
		this.extendedToolbarCmp.setLayout(new GridLayout(3, false));

		Label lbl = new Label(this.extendedToolbarCmp, SWT.NONE);
		lbl.setText(I18n._ts(TextType.XFLD, "Host: "));
		// create hosts combo
		this.connections = new Combo(this.extendedToolbarCmp, SWT.NONE);
		this.connections.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// Any edit of the host text clears the error shown by the context.
				VmMonitorForm.this.ctx.errorMessage(null);
			}
		});
		this.connections.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				// The context hears of a host only when showing its connection succeeded.
				if (showSelectedConnection()) {
					VmMonitorForm.this.ctx.hostSelected(VmMonitorForm.this.connections.getText().trim());
				}
			}
		});
		this.connections.addFocusListener(new FocusListener() {

			// While the combo has focus, the shell's default button is disabled, so Enter reaches
			// widgetDefaultSelected and connects. On focus loss the button gets back the enabled
			// state it had before. If there is no default button, nothing changes.
			boolean enable;
			Button defBut;

			public void focusGained(FocusEvent e) {
				this.defBut = parent.getShell().getDefaultButton();
				if(this.defBut != null) {
					this.enable = defBut.getEnabled();
					this.defBut.setEnabled(false);
				}
			}

			public void focusLost(FocusEvent e) {
				if(this.defBut != null) {
					this.defBut.setEnabled(this.enable);
				}
			}
		});
		GridData data = new GridData();
		data.widthHint = 200;
		this.connections.setLayoutData(data);

		// Create the extended toolbar
		ToolBarManager extToolMgr = new ToolBarManager(SWT.FLAT);
		ToolBar extToolbar = extToolMgr.createControl(this.extendedToolbarCmp);
		extToolbar.setBackground(this.extendedToolbarCmp.getBackground());
		extToolbar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// minimal toolbar
		this.minToolbarCmp.setLayout(new GridLayout(1, false));
		// Create minimalistic toolbar
		ToolBarManager minToolMgr = new ToolBarManager(SWT.FLAT);
		ToolBar minToolbar = minToolMgr.createControl(this.minToolbarCmp);
		minToolbar.setBackground(this.extendedToolbarCmp.getBackground());
		minToolbar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		createActions(extToolMgr, minToolMgr);
		// Forcing the update creates tool items for the actions added after createControl.
		extToolMgr.update(true);
		minToolMgr.update(true);

		this.toolbarForm.setContent(this.extendedToolbarCmp);

		SashForm splitter = new SashForm(mainArea, SWT.VERTICAL);
		splitter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// VM list
		// create the vm list, i.e. TableViewer
		ViewForm frm = new ViewForm(splitter, SWT.BORDER | SWT.FLAT);
		frm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		this.vmTable = new TableViewer(frm, SWT.FULL_SELECTION);
		this.vmTable.setContentProvider(new ContentProvider());
		this.vmTable.setLabelProvider(new LableProvider());
		this.vmTable.addSelectionChangedListener(this);
		this.vmTable.addDoubleClickListener(this);

		Table table = this.vmTable.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// Table columns
		TableColumn tabCol = new TableColumn(table, SWT.LEFT);
		tabCol.setText(I18n._ts(TextType.XCOL, "VM"));
		tabCol.pack();

		tabCol = new TableColumn(table, SWT.LEFT);
		tabCol.setText(I18n._ts(TextType.XCOL, "Process ID"));
		tabCol.pack();
		frm.setContent(this.vmTable.getTable());

		// vm info table
		frm = new ViewForm(splitter, SWT.BORDER | SWT.FLAT);
		frm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

		// This table has only two columns, one label column with an image and one column with
		// the information text
		this.infoTable = new Table(frm, SWT.MULTI | SWT.FULL_SELECTION);
		this.infoTable.setHeaderVisible(false);
		this.infoTable.setLinesVisible(true);
		// create columns for the table
		TableColumn col = new TableColumn(this.infoTable, SWT.LEFT);
		col.setMoveable(false);
		col.setResizable(false);
		// This is only an initial width. fillInfoTable packs both columns to their content.
		col.setWidth(20);
		col = new TableColumn(this.infoTable, SWT.LEFT);
		col.setMoveable(false);
		col.setResizable(false);
		col.setWidth(20);
		frm.setContent(this.infoTable);

		// The VM list gets 35% of the height and the info table 65%.
		splitter.setWeights(new int[] {35, 65});

		// update buttons
		updateActionState(null);
		// clear info table
		fillInfoTable(null);
	}

	/**
	 * Initialize the action set for this view.
	 * @param extMgr manager of the extended toolbar
	 * @param minMgr manager of the minimal toolbar
	 */
	private void createActions(ToolBarManager extMgr, ToolBarManager minMgr) {
		// refresh action
		this.actRefresh = new Action(I18n._ts(TextType.XMIT, "Refresh"), ProfilingIconsPlugin
				.getImageDescriptor("navigation/refresh.gif")) {
			@Override
			public void run() {
				// The selection is read before the viewer is refreshed and is then matched again
				// with isEqual, because the refresh may rebuild the rows. Selecting on the raw
				// Table does not go through the viewer's selection listener.
				VmClusterConnection connection = getSelection();
				VmMonitorForm.this.vmTable.refresh();
				if (connection != null) {
					// re-select the selection
					TableItem[] items = VmMonitorForm.this.vmTable.getTable().getItems();
					for (int i = 0; i < items.length; i++) {
						if (connection.isEqual(items[i].getData())) {
							VmMonitorForm.this.vmTable.getTable().select(i);
							break;
						}
					}
				}

				String host = getHost();
				// If the combo text differs from the last connected host, this reconnects. The old
				// selection then no longer belongs to the list, so the info table is cleared.
				if (host != null && !host.equals(VmMonitorForm.this.currentHostname)) {
					// The host has changed, reconnect
					showSelectedConnection();
					connection = null;
				}

				fillInfoTable(connection != null ? connection.getVm() : null);
			}
		};

		// kill vm action
		this.actKillVm = new Action(I18n._ts(TextType.XMIT, "Exit VM"), ProfilingIconsPlugin
				.getImageDescriptor("vm_monitor/vm_kill.gif")) {
			@Override
			public void run() {
				if (MessageDialog.openQuestion(getShell(), I18n._ts(TextType.XGRP, "Warning"), I18n._ts(
						TextType.XMSG, "Do you really want to exit the selected VM ?"))) {
					VmClusterConnection selectedVM = getSelection();
					try {
						if (selectedVM != null && selectedVM.getVm().isValid()) {
							// Exit code 1 is passed to the target VM.
							selectedVM.getVm().exit(1);
						}
					} catch (InvalidVmException e) {
						Trace.error("Problems occurred while killing the selected VM",
								new Object[] {e});
					}
					// Wait until the VM doesn't exist anymore
					int count = 0;
					// This polls up to 25 times at 200 ms, so it blocks for at most about 5 s
					// until the VM is gone. Interrupts are ignored. With no selection the loop
					// ends at once.
					while (count++ < 25 && selectedVM != null && selectedVM.getVm().isValid()) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {}
					}
					// refresh the list
					VmMonitorForm.this.actRefresh.run();
				}
			}
		};
		this.actKillVm
				.setDisabledImageDescriptor(ProfilingIconsPlugin
						.getImageDescriptor("vm_monitor/vm_kill_disabled.gif"));

		// start debugging without suspend
		this.actStartDebugging = new Action(I18n._ts(TextType.XMIT, "Open debugging port without suspending"),
				ProfilingIconsPlugin.getImageDescriptor("vm_monitor/vm_debug.gif")) {
			@Override
			public void run() {
				startDebugging(getSelection(), false);
			}
		};
		this.actStartDebugging.setDisabledImageDescriptor(ProfilingIconsPlugin
				.getImageDescriptor("vm_monitor/vm_debug_disabled.gif"));

		// start debugging and suspend
		this.actStartDebuggingAndSusspend = new Action(I18n._ts(TextType.XMIT,
				"Open debugging port and suspend"), ProfilingIconsPlugin
				.getImageDescriptor("vm_monitor/vm_debug_suspend.gif")) {
			@Override
			public void run() {
				startDebugging(getSelection(), true);
			}
		};
		this.actStartDebuggingAndSusspend.setDisabledImageDescriptor(ProfilingIconsPlugin
				.getImageDescriptor("vm_monitor/vm_debug_suspend_disabled.gif"));

		// stop debugging
		this.actStopDebugging = new Action(I18n._ts(TextType.XMIT, "Close debugging port"),
				ProfilingIconsPlugin.getImageDescriptor("vm_monitor/vm_resume.gif")) {
			@Override
			public void run() {
				stopDebugging(getSelection());
			}
		};
		this.actStopDebugging.setDisabledImageDescriptor(ProfilingIconsPlugin
				.getImageDescriptor("vm_monitor/vm_resume_disabled.gif"));

		// add actions
		extMgr.add(new Separator());
		extMgr.add(this.actRefresh);
		minMgr.add(this.actRefresh);
		// The simple form gets only the refresh action, so the kill and debug actions exist but
		// are never shown there.
		if (!this.ctx.isSimpleForm()) {
			extMgr.add(new Separator());
			extMgr.add(this.actKillVm);
			extMgr.add(new Separator());
			extMgr.add(this.actStartDebugging);
			extMgr.add(this.actStartDebuggingAndSusspend);
			extMgr.add(this.actStopDebugging);

			minMgr.add(new Separator());
			minMgr.add(this.actKillVm);
			minMgr.add(new Separator());
			minMgr.add(this.actStartDebugging);
			minMgr.add(this.actStartDebuggingAndSusspend);
			minMgr.add(this.actStopDebugging);
		}
	}

	/**
	 * Stop the debugging
	 * @param vcc the VM cluster connection
	 */
	private void stopDebugging(VmClusterConnection vcc) {
		// vcc must not be null. The action is enabled only while a VM is selected.
		Vm vm = vcc.getVm();
		try {
			vm.stopDebug();
			// This polls up to 10 times at 150 ms, about 1.5 s, for the port to close. The VM is
			// refreshed even if the state was not reached in time.
			int counter = 0;
			while (vm.getDebugInfo().getDebugState() != DebugState.STATE_NOT_ACTIVE
					&& counter++ < 10) {
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {}
			}
		} catch (InvalidVmException e) {
			// Show a warning
			MessageDialog.openWarning(getShell(),
					I18n._ts(TextType.XGRP, "Warning"),
					I18n._ts(TextType.XMSG, "The selected VM state has changed!"));
			// refresh UI
			this.actRefresh.run();
			return;
		}
		refreshVm(vcc);
	}

	/**
	 * Open the debugging port of the given VM
	 * @param vcc the VM cluster connection
	 * @param suspend the suspend policy (<code>true</code> suspend all threads, <code>false</code> no suspend )
	 */
	private void startDebugging(VmClusterConnection vcc, boolean suspend) {
		// vcc must not be null. The action is enabled only while a VM is selected.
		Vm vm = vcc.getVm();
		try {
			vm.startDebug(suspend ? SuspendPolicy.SUSPEND_ALL : SuspendPolicy.SUSPEND_NONE);
			// This polls up to 10 times at 150 ms, about 1.5 s, until the VM waits for a debugger.
			// The VM is refreshed even if that state is not reached.
			int counter = 0;
			while (vm.getDebugInfo().getDebugState() != DebugState.STATE_WAIT_FOR_DEBUGGER
					&& counter++ < 10) {
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {}
			}
		} catch (InvalidVmException e) {
			// Show a warning
			MessageDialog.openWarning(getShell(),
					I18n._ts(TextType.XGRP, "Warning"),
					I18n._ts(TextType.XMSG, "The selected VM state has changed!"));
			// refresh UI
			this.actRefresh.run();
			return;
		}
		refreshVm(vcc);
	}

	/**
	 * Refresh the VM list
	 */
	public void refresh() {
		this.actRefresh.run();
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		refreshVm(getSelection());
		this.ctx.vmSelected(getSelection());
	}

	/**
	 * @see org.eclipse.jface.viewers.IDoubleClickListener#doubleClick(org.eclipse.jface.viewers.DoubleClickEvent)
	 */
	public void doubleClick(DoubleClickEvent event) {
		refreshVm(getSelection());
		this.ctx.vmDoubleClicked(getSelection());
	}

	/**
	 * Sets the default selected item. For this implementation, this is the
	 * first item in the list
	 */
	protected void setDefaultSelection() {
		if (this.connections.getItemCount() > 0) {
			this.connections.select(0);
			showSelectedConnection();
		}
	}

	/**
	 * @return selected VM cluster connection object, <code>null</code> if no VM is selected
	 */
	public VmClusterConnection getSelection() {
		return this.vmTable.getSelection() == null ? null
				: (VmClusterConnection)((IStructuredSelection)this.vmTable.getSelection())
						.getFirstElement();
	}

	/**
	 * Show the VM on selected connection
	 * @return <code>true</code> if the connection could be shown, otherwise <code>false</code>
	 */
	private boolean showSelectedConnection() {
		if (this.connections.getText() == null || this.connections.getText().trim().equals("")) {
			return false;
		}
		try {

			// Get host name
			String parts[] = this.connections.getText().trim().split(":");
			ClusterConnection connection = null;

			if (parts.length == 2) {
				// Both, hostname and port are specified
				connection = new ClusterConnection(parts[0], Integer.parseInt(parts[1]));

			} else if (parts.length == 1) {
				// Only the hostname is specified
				if (parts[0].equals("localhost")) {
					// local clsuter connection
					connection = new ClusterConnection(null, -1);
				} else {
					// Remote connection on the default port
					connection = new ClusterConnection(parts[0], 1099);
				}
			} else {
				throw new Exception("Invalid input!!!");
			}

			showConnectionVms(connection);
			// This is set only after the VMs were listed without an exception. The refresh action
			// compares it with getHost() to tell whether the combo text was edited since the last
			// connect.
			this.currentHostname = this.connections.getText().trim();
			// update connections combo
			addToConnectionHistory(this.currentHostname);
			// Save the state
			saveState();
			return true;
		} catch (Exception exp) {
			// Print an error message
			this.ctx.errorMessage(I18n._ts(TextType.YMSG,
					"Unable to connect to the specified host! Is the jvmmond tool running on the remote host?"));

			// Show no vm in the selected connection
			showConnectionVms(null);

			// Clearing this makes the next refresh with a non-blank host try to connect again.
			this.currentHostname = null;
			return false;
		}
	}
	
	/**
	 * Add new entry to the connection history
	 * @param toAdd string to add
	 */
	private void addToConnectionHistory(String toAdd) {
		// Chek if the string is already part of history
		for (String item : this.connections.getItems()) {
			if (item.equals(toAdd)) {
				this.connections.remove(toAdd);
			}
		}
		// Add string
		this.connections.add(toAdd, 0);
		// Remove entries if history is longer than max history size
		while (this.connections.getItemCount() > CONNECTION_HISTORY_SIZE) {
			this.connections.remove(this.connections.getItemCount() - 1);
		}
		// select first entry in history 
		this.connections.select(0);
	}

	/**
	 * Show all VM on given connection in the table. After refresh this table
	 * @param cc cluster connection
	 */
	private void showConnectionVms(ClusterConnection cc) {
		// update table
		this.vmTable.setInput(cc);
		// adapt column width to table size
		adaptColumns();
		// update buttons
		updateActionState(null);
		// clear info table
		fillInfoTable(null);
	}

	/**
	 * Updates state (enable) of the debugging button depending on the selection.
	 * @param selection selected item.
	 */
	private void updateActionState(VmClusterConnection selection) {
		// no connection to VM -> disable alle buttons
		if (selection == null) {
			this.actStartDebugging.setEnabled(false);
			this.actStartDebuggingAndSusspend.setEnabled(false);
			this.actStopDebugging.setEnabled(false);
			this.actKillVm.setEnabled(false);
			this.ctx.enableProfile(false);
			return;
		}

		// update VM actions depending on the debug state of the selected VM
		try {
			// For all
			this.actKillVm.setEnabled(true);
			VmDebugInfo debugInfo = selection.getVm().getDebugInfo();
			switch (debugInfo.getDebugState()) {
			case STATE_DEBUGGER_ATTACHED:
				this.actStartDebugging.setEnabled(false);
				this.actStartDebuggingAndSusspend.setEnabled(false);
				// With a debugger attached, the port can be closed, and profiling allowed, only
				// when debug on demand is supported.
				this.actStopDebugging.setEnabled(debugInfo.isDebugOnDemandSupported());
				this.ctx.enableProfile(debugInfo.isDebugOnDemandSupported());
				break;
			case STATE_WAIT_FOR_DEBUGGER:
				this.actStartDebugging.setEnabled(false);
				this.actStartDebuggingAndSusspend.setEnabled(false);
				this.actStopDebugging.setEnabled(true);
				this.ctx.enableProfile(true);
				break;
			case STATE_NOT_ACTIVE:
				this.actStartDebugging.setEnabled(true);
				this.actStartDebuggingAndSusspend.setEnabled(true);
				this.actStopDebugging.setEnabled(false);
				this.ctx.enableProfile(true);
				break;
			case STATE_STARTING:
			case STATE_STOPPING:
			case STATE_UNKNOWN:
			default:
				this.actStartDebugging.setEnabled(false);
				this.actStartDebuggingAndSusspend.setEnabled(false);
				this.actStopDebugging.setEnabled(false);
				this.ctx.enableProfile(false);
				break;
			}
		} catch (InvalidVmException e) {
			// Refresh the Vm list like if the user had pressed the refresh button
			this.actRefresh.run();
		}
	}

	/**
	 * Refresh the table for selected VM
	 * @param vcc selected VM
	 */
	private void refreshVm(VmClusterConnection vcc) {
			updateActionState(vcc);
			if (vcc != null) {
				Vm vm = vcc.getVm();
				// update VM info table
				fillInfoTable(vm);
				// refresh the table row
				vmTable.refresh(vcc);
				this.ctx.vmRefreshed(vcc);
			}
	}

	/**
	 * Updates the column width of the vm table
	 */
	protected void adaptColumns() {
		// get total size
		int width = 0;
		// Only columns from index 1 are packed. Column 0 gets the rest of the client width: with a
		// width of 400 and a pid column of 80, it gets 320. If the other columns are wider than
		// the client area, column 0 gets their summed width instead.
		for (int i = 1; i < this.vmTable.getTable().getColumnCount(); i++) {
			TableColumn col = this.vmTable.getTable().getColumn(i);
			col.pack();
			width += col.getWidth();
		}

		// adjust first column
		if (width < this.vmTable.getTable().getClientArea().width) {
			width = this.vmTable.getTable().getClientArea().width - width;
		}
		this.vmTable.getTable().getColumns()[0].setWidth(width);
	}

	/**
	 * Save the state of this view.
	 */
	private void saveState() {
		// Every entry is followed by the separator. For example "a" and "b:2000" are stored as
		// "a%CONNECTION%b:2000%CONNECTION%". putValue stores the value without firing a property
		// change event.
		StringBuffer buffer = new StringBuffer();
		for (String connection : this.connections.getItems()) {
			buffer.append(connection);
			buffer.append(CON_SEP);
		}
		IPreferenceStore store = ProfilingRuntime.getPreferenceStore();
		store.putValue(KEY_CONNECTIONS, buffer.toString());
	}

	/**
	 * Restore old values
	 */
	private void restoreState() {
		IPreferenceStore store = ProfilingRuntime.getPreferenceStore();
		// A missing key reads as "", which splits to a single blank entry and is skipped below.
		// The restored list is not capped at the history size.
		String cons[] = store.getString(KEY_CONNECTIONS).split(CON_SEP);
		for (String connection : cons) {
			if (!connection.trim().equals("")) {
				this.connections.add(connection);
			}
		}
	}

	/**
	 * Returns the VM image of the given VM
	 * @param vm the VM
	 * @return the VM image of the given VM
	 */
	private Image getVmImage(Vm vm) {
		try {
			switch (vm.getDebugInfo().getDebugState()) {
			case STATE_DEBUGGER_ATTACHED:
				if (vm.getDebugInfo().isDebugOnDemandSupported()) {
					return ProfilingIconsPlugin.getComposedImage("vm_monitor/vm.gif",
							"decorators/dec_debug.gif");
				}
				return ProfilingIconsPlugin.getComposedImage("vm_monitor/vm.gif",
						"decorators/dec_canceled.gif");
			case STATE_WAIT_FOR_DEBUGGER:
				return ProfilingIconsPlugin.getComposedImage("vm_monitor/vm.gif",
						"decorators/dec_warning.gif");
			// When on-demand debugging is supported, the unknown state falls through to the plain
			// VM image.
			case STATE_UNKNOWN:
				if (!vm.getDebugInfo().isDebugOnDemandSupported()) {
					// e.g, another JVMTI agent is active.
					return ProfilingIconsPlugin.getComposedImage("vm_monitor/vm.gif",
							"decorators/dec_warning.gif");
				}
			default:
				return ProfilingIconsPlugin.getImage("vm_monitor/vm.gif");
			}
		} catch (InvalidVmException e) {
			return ProfilingIconsPlugin.getImage("vm_monitor/vm.gif");
		}
	}

	/**
	 * Returns a informative String for VMs main class that couldn't be read yet
	 * @param startInfo the start info
	 * @return a informative String for VMs main class that couldn't be read yet
	 */
	private String getMainClassSafe(VmStartInfo startInfo) {
		// A null main class gives a placeholder. With a jar, the label reads like "Main [from
		// app.jar]".
		if (startInfo.getMainClass() == null) {
			return I18n._s("<unknown main class>");
		}
		if (startInfo.getJarFilename() != null) {
			return I18n._ss("<Main class> from <jar archive>", "{0} [from {1}]", new Object[] {startInfo.getMainClass(), startInfo.getJarFilename()});
		}
		return startInfo.getMainClass();
	}

	/**
	 * Returns the label of the vm list for the given VM
	 * @param vcc the VM cluster connection
	 * @return the label of the vm list for the given VM
	 */
	protected String getVmLabel(VmClusterConnection vcc) {
		// build the label
		try {
			Vm vm = vcc.getVm();
			VmStartInfo startInfo = vm.getStartInfo();
			String mainClass = getMainClassSafe(startInfo);
			// The VM index keeps VMs with equal main classes apart, as in "Main[2]".
			return mainClass + '[' + vm.getVmIndex() + ']';
		} catch (InvalidVmException e) {
			return I18n._s("<invalid VM>");
		}

	}

	/**
	 * Updates the info table
	 * @param vm vm, <code>null</code> to clear the info table.
	 */
	private void fillInfoTable(Vm vm) {
		if (this.infoTable == null) {
			return;
		}

		this.infoTable.removeAll();
		// Grid lines stay hidden while the table is empty. An invalid VM leaves the table empty.
		this.infoTable.setLinesVisible(false);

		if (vm != null) {
			VmStartInfo startInfo;
			VmDebugInfo debugInfo;
			try {
				startInfo = vm.getStartInfo();
				debugInfo = vm.getDebugInfo();
			} catch (InvalidVmException e) {
				// The VM is no longer valid
				return;
			}

			this.infoTable.setLinesVisible(true);
			TableItem line = new TableItem(this.infoTable, SWT.NONE);
			line.setImage(getVmImage(vm));
			line.setText(0, I18n._ts(TextType.XFLD, "VM State"));
			StringBuffer buffer = new StringBuffer();
			switch (debugInfo.getDebugState()) {

			// The starting and stopping states are shown with the attached text. "..." stands in
			// for an unknown client.
			case STATE_DEBUGGER_ATTACHED:
			case STATE_STARTING:
			case STATE_STOPPING:
				buffer.append(I18n._ts(TextType.XMSG, "A debugger is attached to the VM "));
				if (debugInfo.getDebugClient() == null) {
					buffer.append("...");
				} else {
					buffer.append(debugInfo.getDebugClient());
				}
				break;
			case STATE_WAIT_FOR_DEBUGGER:
				buffer.append(I18n._ts(TextType.XMSG, "Waiting for debugger on port [{0}]", new Object[] {debugInfo.getDebugPort()}));
				break;
			case STATE_NOT_ACTIVE:
				buffer.append(I18n._ts(TextType.XMSG, "VM is running"));
				break;
			case STATE_UNKNOWN:
				if (!debugInfo.isDebugOnDemandSupported()) {
					// e.g, another JVMTI agent is active.
					buffer.append(I18n._ts(TextType.XMSG, "Profiling/Debugging not supported (maybe another JVMTI agent is running)"));
				} else {
					buffer.append(I18n._s("???"));
				}
				break;
			default:
				buffer.append(I18n._s("???"));
				break;
			}

			line.setText(1, buffer.toString());
			line = new TableItem(this.infoTable, SWT.NONE);
			line.setImage(ProfilingIconsPlugin.getImage("views/default_config.gif"));
			line.setText(0, I18n._ts(TextType.XFLD, "Version"));
			line.setText(1, startInfo.getVmVersion());
			line = new TableItem(this.infoTable, SWT.NONE);
			line.setImage(ProfilingIconsPlugin.getImage("decorators/dir.gif"));
			line.setText(0, I18n._ts(TextType.XFLD, "Working Directory"));
			line.setText(1, startInfo.getWorkingDirectory());
			String[] args = startInfo.getJavaArgumentsAsArray();
			line = new TableItem(this.infoTable, SWT.NONE);
			line.setImage(ProfilingIconsPlugin.getImage("vm_monitor/java_args.gif"));
			line.setText(0, I18n._ts(TextType.XFLD, "Java Arguments"));
			// The first Java argument row shows the main class. The argument rows after it have
			// neither a label nor an image.
			line.setText(1, getMainClassSafe(startInfo));
			if (args != null) {
				for (int i = 0; i < args.length; i++) {
					line = new TableItem(this.infoTable, SWT.NONE);
					line.setText(1, args[i]);
				}
			}
			args = startInfo.getVmArguments();
			// The VM argument and VM flag groups appear only when they are not empty.
			if (args != null && args.length > 0) {
				line = new TableItem(this.infoTable, SWT.NONE);
				line.setImage(ProfilingIconsPlugin.getImage("vm_monitor/vm_args.gif"));
				line.setText(0, I18n._ts(TextType.XFLD, "VM Arguments"));
				line.setText(1, args[0]);
				for (int i = 1; i < args.length; i++) {
					line = new TableItem(this.infoTable, SWT.NONE);
					line.setText(1, args[i]);
				}
			}

			args = startInfo.getVmFlags();
			if (args != null && args.length > 0) {
				line = new TableItem(this.infoTable, SWT.NONE);
				line.setImage(ProfilingIconsPlugin.getImage("vm_monitor/vm_flags.gif"));
				line.setText(0, I18n._ts(TextType.XFLD, "VM Flags"));
				line.setText(1, args[0]);
				for (int i = 1; i < args.length; i++) {
					line = new TableItem(this.infoTable, SWT.NONE);
					line.setText(1, args[i]);
				}
			}

			for (TableColumn col : this.infoTable.getColumns()) {
				col.pack();
			}
		}
	}

	/**
	 * implement the content provider for the vm monitor
	 * 
	 */
	private class ContentProvider implements IStructuredContentProvider {

		/**
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
			// nothing to do
		}

		/**
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// nothing to do
		}

		/**
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof ClusterConnection) {
				ClusterConnection connection = (ClusterConnection)inputElement;
				ClusterInfo[] clusters = connection.getClusterInfo();
				ArrayList<Object> list = new ArrayList<Object>();
				for (int i = 0; i < clusters.length; i++) {
					// Clusters that cannot be attached never show up in the list.
					if (!clusters[i].isAttachable()) {
						// Ignore entries that are not attachable
						continue;
					}
					// Process clusters yield at most one VM each, looked up by pid. Instance
					// clusters yield every VM of the instance, and the self and server filters are
					// not applied to them.
					if (clusters[i].getType() == ClusterType.CLUSTER_TYPE_PROCESS) {
						int pid = ((ProcessClusterInfo)clusters[i]).getProcessId();
						Vm vm = connection.getVm(pid);
						if (vm == null) {
							// Sanity check
							continue;
						}
						// filter
						String mainClass = "";
						try {
							// A VM that turns invalid while its start info is read is left out,
							// not shown as invalid.
							mainClass = getMainClassSafe(vm.getStartInfo());
						} catch (InvalidVmException e) {
							continue;
						}

						// The VM hosting this form is skipped only on local connections, because a
						// pid from a remote host may match the local one. The remote server VM is
						// skipped on any connection. Neither can then be picked for exit or
						// debugging.
						if ((!connection.isRemoteConnection() && pid == VmMonitorForm.this.underlyingVmPid) ||
							mainClass.equals ("com.sap.jvm.impl.monitor.remoteCluster.RemoteServer")) {
							continue;
						}
						list.add(new VmClusterConnection(connection, vm));

					} else if (clusters[i].getType() == ClusterType.CLUSTER_TYPE_INSTANCE) {
							InstanceClusterInfo clusterInfo = (InstanceClusterInfo)clusters[i];
							for (Vm vm : connection.getVms (clusterInfo.getInstanceId())) {
								list.add(new InstanceVmClusterConnection(connection, clusterInfo, vm));
							}
					}
				}
				return list.toArray();
			}
			// Any input that is not a ClusterConnection, including null after a failed connect,
			// returns null.
			return null;
		}
	}

	/**
	 * implement the label provider for the vm monitor
	 * 
	 */
	private class LableProvider implements ITableLabelProvider {

		/**
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0) {
				if (element instanceof ClusterConnection) {
					return ProfilingIconsPlugin.getImage("vm_monitor/cluster.gif");
				} else if (element instanceof VmClusterConnection) {
					return getVmImage(((VmClusterConnection)element).getVm());
				}
			}

			return null;
		}

		/**
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
		 */
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof ClusterConnection && columnIndex == 0) {
				return ((ClusterConnection)element).getHostname();
			} else if (element instanceof VmClusterConnection) {
				VmClusterConnection vcc = (VmClusterConnection)element;
				Vm vm = ((VmClusterConnection)element).getVm();

				switch (columnIndex) {
				case 0:
					try {
						VmStartInfo startInfo = vm.getStartInfo();
						VmDebugInfo debugInfo = vm.getDebugInfo();
						String displayName = null;
						// The display name comes from the first VM argument with the prefix tested
						// below. An instance connection adds its instance id, and the working
						// directory adds its tail from the last "server". For example
						// "/opt/app/cluster/server0" adds " server0", which gives something like
						// "ABC (3) server0".
						for (String s : startInfo.getVmArguments()) {
							if (s.startsWith("-DSAPSYSTEMNAME=")) {
								displayName = s.substring("-DSAPSYSTEMNAME=".length());
								break;
							}
						}
						
						if (displayName != null) {
							if (vcc instanceof InstanceVmClusterConnection) {
								displayName += " (" + ((InstanceVmClusterConnection)element).getInfo().getInstanceId() + ")";
							}						
							String workDir = startInfo.getWorkingDirectory();
							int index = workDir.lastIndexOf("server");

							if (index != -1) {
								displayName += " " + workDir.substring(index);
							}
						} else {
							displayName = getMainClassSafe (startInfo);
						}

						// A VM waiting for a debugger gets " [host:port]" appended, so the attach
						// address is visible in the list.
						if (debugInfo.getDebugState() == DebugState.STATE_WAIT_FOR_DEBUGGER) {
							displayName += " [" + vcc.getConnection().getHostname() + ":" + debugInfo.getDebugPort() + "]";
						}

						return displayName;
					} catch (InvalidVmException e) {
						return I18n._s("<invalid VM>");
					}
				case 1:
					try {
						// Column 1 shows the process id, or a placeholder when the VM is invalid.
						return String.valueOf(vm.getStateInfo().getPid());
					} catch (InvalidVmException e) {
						return I18n._s("<not available>");
					}

				}
			}
			// Invalid column
			return "";
		}

		/**
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
		 */
		public void addListener(ILabelProviderListener listener) {
			// nothing to do for this implementation
		}

		/**
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
		 */
		public void dispose() {
			// nothing to do for this implementation
		}

		/**
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
		 */
		public boolean isLabelProperty(Object element, String property) {
			// nothing to do for this implementation
			return false;
		}

		/**
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
		 */
		public void removeListener(ILabelProviderListener listener) {
			// nothing to do for this implementation

		}

	}

}
