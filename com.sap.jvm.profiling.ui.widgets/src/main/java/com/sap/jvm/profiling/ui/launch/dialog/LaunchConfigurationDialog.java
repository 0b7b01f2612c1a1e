/*
 * Shows a resizable "Run" dialog that lists launch configurations from a repository in a tree on
 * the left, edits the selected one in a tab view on the right, and launches it on Run. The dialog
 * creates both views in createDialogArea and registers itself and the tab view as tree listeners,
 * so one tree selection toggles the Run button here and swaps the page shown there. Run and Cancel
 * first ask the tab view whether the edited configuration is valid and may be closed. The tab view
 * calls back into the dialog through getRepository, refreshTreeView, skipTreeSelection and
 * setRunEnabled.
 */
package com.sap.jvm.profiling.ui.launch.dialog;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.launch.LaunchConfiguration;
import com.sap.jvm.profiling.ui.launch.LaunchConfigurationCreationAdapter;
import com.sap.jvm.profiling.ui.launch.LaunchConfigurationRepository;
import com.sap.jvm.profiling.ui.launch.LaunchConfigurationType;
import com.sap.jvm.profiling.ui.launch.Launcher;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class LaunchConfigurationDialog extends TitleAreaDialog implements LaunchConfigurationTreeListener {
	
	/**
	 * Created in createDialogArea and null before that, which refreshTreeView guards against.
	 */
	private LaunchConfigurationTree treeView;
	private LaunchConfigurationTabView tabView;
	
	/**
	 * Supplies the configuration types shown in the tree and is passed to the launcher together
	 * with the configuration to run.
	 */
	private LaunchConfigurationRepository repository;	
	private Launcher launcher;
	
	/**
	 * Set only by the four-argument factory; otherwise it stays null and getCreationAdapter
	 * returns null.
	 */
	private LaunchConfigurationCreationAdapter adapter;
	
	/**
	 * The OK button relabeled as Run, kept so that tree selection and the tab view can enable or
	 * disable it.
	 */
	private Button butRun;
	
	/**
	 * The constructors are private; callers go through the static openLauchConfigurationDialog
	 * methods, which also open the dialog.
	 */
	private LaunchConfigurationDialog(Shell shell, LaunchConfigurationRepository repository, Launcher launcher) {
		super(shell);
		this.launcher = launcher;
		this.repository = repository;
		setShellStyle(getShellStyle() | SWT.RESIZE);
		setTitleAreaColor(new RGB(255, 255, 255));
		setHelpAvailable(false);
	}
	
	private LaunchConfigurationDialog(Shell shell, LaunchConfigurationRepository repository, Launcher launcher, LaunchConfigurationCreationAdapter adapter) {
		this(shell, repository, launcher);
		this.adapter = adapter;
	}
	
	/**
	 * Opens the configuration dialog.
	 * This dialog is used to create, manage and view configurations for a implementation
	 * of {@link LaunchConfiguration}
	 * @param shell the parent shell of the dialog
	 * @param repository implementation of {@link LaunchConfigurationRepository} holding the configurations
	 * @param launcher implementation of {@link Launcher} that launches the specified configurations
	 */
	public static void openLauchConfigurationDialog(Shell shell, LaunchConfigurationRepository repository, Launcher launcher) {
		LaunchConfigurationDialog dlg = new LaunchConfigurationDialog(shell, repository, launcher);
		dlg.open();
	}
	
	/**
	 * Opens the configuration dialog.
	 * This dialog is used to create, manage and view configurations for a implementation
	 * of {@link LaunchConfiguration}
	 * @param shell the parent shell of the dialog
	 * @param repository implementation of {@link LaunchConfigurationRepository} holding the configurations
	 * @param launcher implementation of {@link Launcher} that launches the specified configurations
	 * @param adapter implementation of {@link LaunchConfigurationCreationAdapter} to adapt the origin of creating
	 * 					launch configurations
	 */
	public static void openLauchConfigurationDialog(Shell shell, LaunchConfigurationRepository repository, Launcher launcher, 
													LaunchConfigurationCreationAdapter adapter) {
		LaunchConfigurationDialog dlg = new LaunchConfigurationDialog(shell, repository, launcher, adapter);
		dlg.open();
	}
	
	/**
	 * Get the connected {@link LaunchConfigurationRepository}
	 * @return the repository
	 */
	public LaunchConfigurationRepository getRepository() {
		return repository;
	}
	
	public LaunchConfigurationCreationAdapter getCreationAdapter() {
		return adapter;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(I18n._s("Run"));
		// The shell cannot be resized below 750 by 600 pixels.
		newShell.setMinimumSize(750, 600);
	}
	
	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Only the OK button is replaced: it keeps the OK id, so okPressed still fires, but it
		// shows "Run".
		if (id == IDialogConstants.OK_ID) {
			butRun = super.createButton(parent, id, I18n._s("Run"), defaultButton);
			return butRun;
		} else {
			return super.createButton(parent, id, label, defaultButton);
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(I18n._s("Create, Manage, and Run Configurations"));
		setTitleImage(ProfilingIconsPlugin.getImage("profiling/profiling_wiz.gif"));
		
		// Zero margins and spacing let the separator run edge to edge directly under the title
		// area.
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);
		
		Label lblSeparator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		lblSeparator.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		Composite mainArea = new Composite(parent, SWT.FLAT); 
		mainArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		mainArea.setLayout(new GridLayout());
		
		SashForm splitter = new SashForm(mainArea, SWT.FLAT);
		splitter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		splitter.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		treeView = new LaunchConfigurationTree(this, splitter, SWT.FLAT | SWT.BORDER);
		treeView.addConfigurationTreeListener(this);
		treeView.setConfigurationTypes(repository.getConfigurationTypes());
		
		tabView = new LaunchConfigurationTabView(this, splitter, SWT.FLAT | SWT.BORDER);
		assert tabView != null;
		treeView.addConfigurationTreeListener(tabView);
		
		// Weights are relative: 20 and 60 give the tree a quarter of the width and the tab view
		// three quarters.
		splitter.setWeights(new int[] {20, 60});
		treeView.expandAll();
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.sap.jvm.profiling.ui.help.configuration_dialog");
		
		return parent;
	}
	
	@Override
	protected void okPressed() {
		// Run path: the shown configuration must be valid, and dialogClosing(true) applies and
		// saves pending edits through the repository before the tree's selected configuration is
		// launched and the dialog closed.
		if (tabView.isValid()) {
			if (!tabView.isDisposed() && tabView.dialogClosing(true)) {
				LaunchConfiguration cfg = treeView.getSelectedConfiguration();
				launcher.launch(repository, cfg, true);
				closeDialog(true);
			}
		} else {
			// An invalid configuration is not launched, and the dialog stays open after the
			// warning.
			MessageDialog.openWarning(this.getShell(), I18n._s("Warning"), 
					I18n._s("The configuration cannot be launched because of an invalid configuration state!"));
		}
	}
	
	@Override
	protected void cancelPressed() {
		// Cancel on a valid page can still be aborted: dialogClosing(false) asks whether to save
		// changes and returns false if the user picks Cancel in that question.
		if (tabView.isValid()) {
			if (!tabView.isDisposed() && tabView.dialogClosing(false)) {
				closeDialog(false);
			}
		} else {
			// For an invalid page the user can only confirm discarding; nothing is applied, and
			// the base cancelPressed is called directly.
			boolean confirm = MessageDialog.openConfirm(this.getShell(), I18n._s("Warning"), 
				I18n._s("All changes of the selected configuration are going to be lost! Do you really want to cancel the configuration dialog?"));
			if (confirm) {
				super.cancelPressed();
			}
		}
	}
	
	/**
	 * Goes to the base TitleAreaDialog handlers so the overridden okPressed and cancelPressed
	 * checks do not run again.
	 */
	private void closeDialog(boolean okPressed) {
		try {
			if (okPressed) {
				super.okPressed();
			} else {
				super.cancelPressed();
			}
		} catch (SWTException e) {
			closeDialog(okPressed);
		}
	}
	
	public void updateHeadInfo(String info) {
		setMessage(info);
	}
	
	public void refreshTreeView() {
		if (treeView != null) {
			treeView.refresh();
		}
	}
	
	/**
	 * Delegates to the tree; the tab view calls this when the user refuses to leave the current
	 * configuration.
	 */
	public void skipTreeSelection() {
		treeView.skipSelection();
	}

	@Override
	public void configurationDeselected(LaunchConfiguration cfg) {
		// Run is enabled only while a configuration node is selected; deselecting it or selecting
		// a type node disables it.
		butRun.setEnabled(false);
	}

	@Override
	public void configurationSelected(LaunchConfiguration cfg) {
		butRun.setEnabled(true);
	}

	@Override
	public void configurationTypeDeselected(LaunchConfigurationType type) {}

	@Override
	public void configurationTypeSelected(LaunchConfigurationType type) {
		butRun.setEnabled(false);
	}
	
	/**
	 * Lets the tab view disable Run while the edited name is blank or duplicated, and enable it
	 * again afterwards.
	 */
	public void setRunEnabled(boolean enabled) {
		butRun.setEnabled(enabled);
	}

}
