/*
 * Builds the configuration tree view and its tool bar. createPartControl creates the tree widget
 * with a selection listener that runs updateToolbar and a double-click listener that runs
 * openSelected. It then adds the subclass's resume and suspend actions and three lazily created
 * actions. Each action acts on the current selection and ends in refresh, which refreshes the tree
 * and re-runs updateToolbar, so enablement follows the new state. Static helpers open the view,
 * create snapshots and save a configuration's data file.
 */
package com.sap.jvm.profiling.ui.workbench.views.configuration;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspaceLocation;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.EditorLink;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingConfigurationWidget;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingTarget;
import com.sap.jvm.profiling.ui.widgets.configuration.SimpleSingleColumnTreeModel;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchController;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.views.management.ProfilingViewUtils;
import com.sap.jvm.profiling.ui.workbench.views.management.ViewManagerFactory;
import com.sap.jvm.profiling.ui.workbench.views.vmexplorer.VmExplorerInput;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * The profiling configuration view: a tree of the profiling configurations with their targets,
 * traces and snapshots, and a tool bar with the actions on the selected targets. Subclasses supply
 * the resume and suspend actions, which depend on how targets are launched.
 */
public abstract class AbstractProfilingConfigurationView extends ViewPart {

	/**
	 * Null until createPartControl runs. The public refresh and updateToolbar check for that and
	 * for disposal before touching it.
	 */
	protected ProfilingConfigurationWidget configWidget;

	/**
	 * Created on first use by their getters, so the tool bar and updateToolbar share one instance
	 * of each.
	 */
	private Action disconnectAction;
	private Action terminateAction;
	private Action deleteAction;

	protected abstract Action getResumeAction();

	protected abstract Action getSuspendAction();

	@Override
	public void createPartControl(Composite parent) {
		ProfilingRuntime.Runtime runtime = ProfilingRuntime.getRuntime();
		configWidget = new ProfilingConfigurationWidget(parent, new SimpleSingleColumnTreeModel.TreeSelectionListener() {
			public void selectionChanged(Object[] selection) {
				updateToolbar();
			}
		}, null, null, new Listener() {
			public void handleEvent(Event event) {
				openSelected();
			}
		}, runtime.getRenderThemeSpec(), true);
		configWidget.setViewsManagmentDataProvider(runtime.getViewsManagementDataProvider(getSite().getWorkbenchWindow()));
		ProfilingViewUtils.getViewPathPage(getSite().getWorkbenchWindow()).setConfigurationWidget(configWidget, this);

		IToolBarManager toolBar = getViewSite().getActionBars().getToolBarManager();
		toolBar.add(getResumeAction());
		toolBar.add(getSuspendAction());
		toolBar.add(getDisconnectAction());
		toolBar.add(getTerminateAction());
		toolBar.add(getDeleteAction());
		// Sets the initial enablement from the starting selection; a new JFace Action is enabled
		// until told otherwise.
		updateToolbar();
	}

	@Override
	public void setFocus() {
		configWidget.setFocus();
	}

	public void refresh() {
		if (configWidget == null || configWidget.isDisposed()) {
			return;
		}
		configWidget.refresh();
		updateToolbar();
	}

	/**
	 * Enables each tool bar action when at least one selected target or configuration allows it.
	 */
	public void updateToolbar() {
		if (configWidget == null || configWidget.isDisposed()) {
			return;
		}
		boolean resume = false, suspend = false, disconnect = false, terminate = false;
		// null with nothing selected, a null slot for a configuration without a target
		ProfilingTarget[] targets = configWidget.getSelectedTargets();
		// The flags are ORed over the selection. For example, one target that can resume and
		// another that can suspend enable both actions.
		for (ProfilingTarget target : targets == null ? new ProfilingTarget[0] : targets) {
			if (target == null) {
				continue;
			}
			resume |= target.canResume();
			suspend |= target.canSuspend();
			disconnect |= target.canDisconnect();
			terminate |= target.canTerminate();
		}
		getResumeAction().setEnabled(resume);
		getSuspendAction().setEnabled(suspend);
		getDisconnectAction().setEnabled(disconnect);
		getTerminateAction().setEnabled(terminate);
		// Delete depends on the selected configurations, not on targets, so a configuration
		// without a target can still be deleted.
		getDeleteAction().setEnabled(configWidget.getSelectedConfigurations().length > 0);
	}

	/**
	 * Opens what the selected nodes stand for (on a double click): a configuration's status view, a
	 * view or snapshot node's editor, the VM explorer.
	 */
	private void openSelected() {
		Object[] nodes = configWidget.getSelectedNodes();
		// Every selected node is opened, so a multi-selection can open several views or editors.
		// Nodes of other kinds are ignored.
		for (Object node : nodes == null ? new Object[0] : nodes) {
			if (node instanceof Configuration) {
				ViewManagerFactory.get().getViewManager((Configuration) node).showStatusView(true, true);
			} else if (node instanceof ResourceController) {
				ProfilingViewUtils.getViewPathPage(getSite().getWorkbenchWindow()).nodeSelectedDBClick((ResourceController<?>) node);
			} else if (node == EditorLink.VM_EXPLORER) {
				try {
					getSite().getPage().openEditor(new VmExplorerInput(), "com.sap.jvm.profiling.ui.workbench.VmExplorerEditor"); //$NON-NLS-1$
				} catch (PartInitException e) {
					Trace.error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Removes the selected configurations from their configuration manager.
	 */
	public void deleteSelected() {
		// All removals happen before the single refresh, so the tree is rebuilt once.
		for (Configuration config : configWidget.getSelectedConfigurations()) {
			config.getConfigurationManager().removeConfiguration(config);
		}
		refresh();
	}

	private Action getDisconnectAction() {
		if (disconnectAction == null) {
			disconnectAction = new Action(I18n._ts(I18n.TextType.XMIT, "Disconnect"), ProfilingIconsPlugin.getImageDescriptor("navigation/disconnect.gif")) { //$NON-NLS-1$
				@Override
				public void run() {
					// The null check skips the slots of configurations without a target.
					// canDisconnect is checked per target because enablement only says that some
					// selected target allows it.
					for (ProfilingTarget target : configWidget.getSelectedTargets()) {
						if (target != null && target.canDisconnect()) {
							target.disconnectTarget();
						}
					}
					// Brings the tree and the tool bar enablement in line with the targets' new
					// state.
					refresh();
				}
			};
			disconnectAction.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/disconnect_disabled.gif")); //$NON-NLS-1$
		}
		return disconnectAction;
	}

	private Action getTerminateAction() {
		if (terminateAction == null) {
			terminateAction = new Action(I18n._ts(I18n.TextType.XMIT, "Terminate"), ProfilingIconsPlugin.getImageDescriptor("navigation/terminate.gif")) { //$NON-NLS-1$
				@Override
				public void run() {
					for (ProfilingTarget target : configWidget.getSelectedTargets()) {
						if (target != null && target.canTerminate()) {
							target.terminateTarget();
						}
					}
					refresh();
				}
			};
		}
		return terminateAction;
	}

	private Action getDeleteAction() {
		if (deleteAction == null) {
			deleteAction = new Action(I18n._ts(I18n.TextType.XMIT, "Delete"), ProfilingIconsPlugin.getImageDescriptor("navigation/delete_config.gif")) { //$NON-NLS-1$
				@Override
				public void run() {
					// Same path as a direct call of deleteSelected, which ends in refresh.
					deleteSelected();
				}
			};
			deleteAction.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/delete_config_disabled.gif")); //$NON-NLS-1$
		}
		return deleteAction;
	}

	/**
	 * Opens the configuration view, if needed, and brings it to the front.
	 * 
	 * @param onlyProfilingPerspective - true to do so only while the profiling perspective is active
	 */
	public static void showAndActivateConfigurationView(boolean onlyProfilingPerspective) {
		// When the view manager does not show the view, nothing is activated.
		if (!ViewManagerFactory.get().showConfigurationView(onlyProfilingPerspective)) {
			return;
		}
		// launches call this from their job, where there is no active window (and no shell) yet
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// The page and the view are looked up when the runnable runs, not when it is
				// queued, so a window opened in the meantime is found.
				IWorkbenchPage page = ProfilingWorkbenchPlugin.getActiveWorkbenchPage();
				IViewPart view = ViewManagerFactory.get().getConfigurationView();
				if (page != null && view != null) {
					page.activate(view);
				}
			}
		});
	}

	/**
	 * Creates a snapshot of the given trace of the target's configuration.
	 */
	public static void createSnapshot(ProfilingTraceType type, ProfilingTarget target, boolean isRootName) {
		// A null target, or a configuration without a model controller, makes this a no-op.
		if (target == null || target.getConfiguration().getModelController() == null) {
			return;
		}
		target.getConfiguration().getModelController().createSnapshot(type, isRootName);
	}

	/**
	 * Asks for a file and saves the profiling data of the configuration to it.
	 */
	public static void openSaveConfigurationDialog(Shell shell, Configuration configuration) {
		// The location is found by the configuration's name and unique identifier; its prf file is
		// the source of the copy.
		LaunchConfigurationWorkspaceLocation location = ProfilingWorkbenchController.getWorkspace()
				.getWorkspaceLocation(configuration.getName(), configuration.getUniqueIdentifier());
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setText(I18n._ts(I18n.TextType.XTIT, "Save Configuration")); //$NON-NLS-1$
		dialog.setFilterExtensions(new String[] { "*.prf" }); //$NON-NLS-1$
		dialog.setFileName(configuration.getName() + ".prf"); //$NON-NLS-1$
		// The dialog itself asks before an existing file is chosen, which is why the copy below
		// may replace it.
		dialog.setOverwrite(true);
		String fileName = dialog.open();
		// A null result means the dialog was cancelled.
		if (fileName == null) {
			return;
		}
		try {
			Files.copy(location.getPrfFile().toPath(), new File(fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			// The failure is traced with the target file name and shown to the user; nothing is
			// rethrown.
			Trace.error(e, "Cannot save the configuration to " + fileName); //$NON-NLS-1$
			MessageDialog.openError(shell, I18n._ts(I18n.TextType.XGRP, "Error"), //$NON-NLS-1$
					I18n._s("The configuration could not be saved.")); //$NON-NLS-1$
		}
	}
}
