/*
 * Fills the right-hand pane of the launch dialog, swapping between a help page, an empty page and
 * an editor page for one configuration as the tree selection changes. The editor page works on a
 * working copy of the selected configuration, builds one tab per UI tab of its type, and tracks
 * the edited name so Apply, Revert and the dialog's Run button reflect whether the name and tab
 * contents are valid and changed. Leaving a configuration or cancelling asks the user to save,
 * discard or stay when there are unsaved edits. The last tab chosen for each configuration type is
 * kept in a static map, and that index decides which tab is initialized and applied.
 */
package com.sap.jvm.profiling.ui.launch.dialog;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.launch.LaunchConfiguration;
import com.sap.jvm.profiling.ui.launch.LaunchConfigurationType;
import com.sap.jvm.profiling.ui.launch.LaunchConfigurationWorkingCopy;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LaunchConfigurationTabView extends ViewForm implements LaunchConfigurationTreeListener {
	
	/**
	 * Created once with the view and reused; showDefaultPage compares by identity, so setContent
	 * is skipped when this page is already shown.
	 */
	private final DefaultPage DEFAULT_PAGE = new DefaultPage();
	
	private LaunchConfigurationDialog dlg;
	/**
	 * Static, so the last selected tab index per type outlives the dialog and applies to later
	 * pages of that type.
	 */
	private static Map<LaunchConfigurationType, Integer> defaultPageIndex = new HashMap<LaunchConfigurationType, Integer>();
	
	LaunchConfigurationTabView(LaunchConfigurationDialog dlg, Composite parent, int style) {
		super(parent, style);
		this.dlg = dlg;
		setContent(DEFAULT_PAGE);
	}
	
	/**
	 * Shows the Default Page for this View.
	 */
	public void showDefaultPage() {
		if (this.getContent() != DEFAULT_PAGE) {
			setContent(DEFAULT_PAGE);
		}
	}
	
	/**
	 * Shows an Empty Page.
	 */
	public void showEmptyPage() {
		if (this.getContent() != null) {
			setContent(null);			
		}
	}
	
	/**
	 * A new page is built on every selection, starting from the selected configuration.
	 */
	private void showNodePage(LaunchConfiguration cfg) {
			setContent(new ConfigPage(cfg));
	}
	
	@Override
	public void configurationSelected(LaunchConfiguration cfg) {
		showNodePage(cfg);
	}
	
	@Override
	public void configurationDeselected(LaunchConfiguration cfg) {
		// On a valid page with changes, Yes saves, No discards and Cancel keeps the tree on this
		// configuration via skipTreeSelection; an invalid page can only be discarded or kept.
		ConfigPage page = (ConfigPage) this.getContent();
		if (page.isValid()) {
			if (page.isConfigurationChanged()) {
				switch (openQuestion(page.getSpecifiedName())) {
				case 0: page.performApply(); break;
				case 1: page.resetChangedConfig(); break;
				case 2: dlg.skipTreeSelection(); return;
				}
			}
		} else {
			if (MessageDialog.openConfirm(this.getShell(), I18n._ts(TextType.XGRP, "Warning"), 
					I18n._ts(TextType.YMSG, "All changes of the selected configuration are going to be lost! Do you really want to go on?"))) {
				page.resetChangedConfig();
			} else {
				dlg.skipTreeSelection();
			}
		}
	}
	
	/**
	 * Checks if the displayed configuration is valid
	 * @return <code>true</code> if the current configuration is valid,<br>
	 * 		   <code>false</code> otherwise.
	 */
	public boolean isValid() {
		// The default and empty pages have nothing to validate, so they count as valid.
		if (this.getContent() != null && this.getContent() instanceof ConfigPage) {
			return ((ConfigPage) this.getContent()).isValid();
		}
		return true;
	}
	
	/**
	 * Called when the configuration dialog is closing
	 * @param apply <code>true</code> if the dialog is closed to run the configuration,
	 *        <code>false</code> if it is cancelled
	 * @return <code>true</code> when the dialog should be closed, <code>false</code> otherwise
	 */
	public boolean dialogClosing(boolean apply) {
		if (this.getContent() != null && this.getContent() instanceof ConfigPage) {
			ConfigPage page = (ConfigPage) this.getContent();
			// Running always applies, even without changes, and never asks.
			if (apply) {
				page.performApply();
				return true;
			}
			// Cancel asks only when the name or content differs; choosing Cancel in the question
			// returns false and keeps the dialog open.
			if (page.isConfigurationChanged()) {
				switch (openQuestion(page.getSpecifiedName())) {
				case 0: page.performApply(); return true;
				case 1: page.resetChangedConfig(); return true;
				case 2: return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Returns the pressed button's index, 0 for Yes, 1 for No and 2 for Cancel; Yes is the default
	 * button.
	 */
	private int openQuestion(String name) {
		MessageDialog dialog = new MessageDialog(this.dlg.getShell(), I18n._ts(TextType.XGRP, "Save changes?"), null,
		I18n._ts(TextType.YMSG, "The configuration \"{0} \" has unsaved changes. Do you wish to save them?", new Object[]{name}), 
		MessageDialog.QUESTION, new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL}, 0); 
		int result = dialog.open();
		// Closing the question without a button counts as Cancel.
		return result == SWT.DEFAULT ? 2 : result;
	}

	@Override
	public void configurationTypeSelected(LaunchConfigurationType type) {
		showDefaultPage();
	}

	@Override
	public void configurationTypeDeselected(LaunchConfigurationType type) {}

	
	/**
	 * Falls back to the first tab (0) for a type whose tabs were never switched in any page.
	 */
	private static int getDefaultIndex(LaunchConfigurationType type) {
		if (!defaultPageIndex.containsKey(type)) {
			return 0;
		} else {
			return defaultPageIndex.get(type).intValue();
		}
	}
	
	private class DefaultPage extends Composite {
		
		/**
		 * Initialize the default page for the launch configuration dialog
		 */
		DefaultPage() {
			super(LaunchConfigurationTabView.this, SWT.NONE);
			
			// Two columns, one for icons and one for text; the heading and the blank spacer label
			// span both.
			this.setLayout(new GridLayout(2, false));
			Label lblLabel = new Label(this, SWT.NONE);
			lblLabel.setText(I18n._ts(TextType.XGRP, "Configure launch settings from this dialog:"));
			lblLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			
			lblLabel = new Label(this, SWT.NONE);
			lblLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			
			lblLabel = new Label(this, SWT.NONE);
			lblLabel.setImage(ProfilingIconsPlugin.getImage("decorators/new_config.gif"));
			lblLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			
			lblLabel = new Label(this, SWT.NONE);
			lblLabel.setText(I18n._ts(TextType.YMSG, "- Press the 'New' button to create a configuration of the selected type."));
			lblLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			lblLabel = new Label(this, SWT.NONE);
			lblLabel.setImage(ProfilingIconsPlugin.getImage("navigation/copy_edit.gif"));
			lblLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			
			lblLabel = new Label(this, SWT.NONE);
			lblLabel.setText(I18n._ts(TextType.YMSG, "- Press the 'Duplicate' button to copy the selected configuration."));
			lblLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			lblLabel = new Label(this, SWT.NONE);
			lblLabel.setImage(ProfilingIconsPlugin.getImage("navigation/delete_config.gif"));
			lblLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			
			lblLabel = new Label(this, SWT.NONE);
			lblLabel.setText(I18n._ts(TextType.YMSG, "- Press the 'Delete' button to remove the selected configuration."));
			lblLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			lblLabel = new Label(this, SWT.NONE);
			lblLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			
			lblLabel = new Label(this, SWT.NONE);
			lblLabel.setText(I18n._ts(TextType.YMSG, "- Edit view of an existing configuration by selecting it."));
			lblLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			// Ten empty labels that grab vertical space push the rows above them to the top of the
			// page.
			for (int i = 0; i < 10; ++i) {
				lblLabel = new Label(this, SWT.NONE);
				lblLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			}
		}
	}
	
	/**
	 * Page to view the content of a {@link LaunchConfiguration}
	 */
	private class ConfigPage extends Composite implements LaunchConfigurationTabViewMessanger, ModifyListener {
		
		/**
		 * Holds all edits: tabs write into it through performApply, and isContentChanged and
		 * resetChangedData drive Apply, Revert and the save question.
		 */
		private LaunchConfigurationWorkingCopy cfgCopy;
		
		private CTabFolder tabFolder;
		
		private Button butApply;
		private Button butRevert;
		
		private Text txtName;
		
		// the following declarations are used to 
		// set the size of the buttons to GUI conform ones
		private FontMetrics fontMetrics;
		
		/**
		 * Initialize the profiling configuration page to view and edit a chosen 
		 * {@link LaunchConfiguration}
		 * @param cfg configuration item used to initialize the tab contents
		 */
		ConfigPage(LaunchConfiguration cfg) {
			super(LaunchConfigurationTabView.this, SWT.NONE);
			// All edits on this page go to cfgCopy; tabs get it through initializeFrom and
			// performApply, never cfg itself.
			this.cfgCopy = cfg.createCopy(); 
			
			// Must run before setButtonLayoutData, which reads fontMetrics.
			initializeDialogUnits(this);
			
			this.setLayout(new GridLayout(2, false));
			Label lblName = new Label(this, SWT.NONE);
			lblName.setText(I18n._ts(TextType.XFLD, "&Name:"));
			lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			
			txtName = new Text(this, SWT.BORDER);
			txtName.setText(cfgCopy.getName());
			txtName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			// Name edits are checked on every change through modifyText; the typed name stays
			// apart from cfgCopy until Apply.
			txtName.addModifyListener(this);
			
			tabFolder = new CTabFolder(this, SWT.FLAT | SWT.BORDER);
			tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			
			tabFolder.addSelectionListener(new SelectionAdapter() {
				@Override public void widgetSelected(SelectionEvent e) {
					// Records the new index before initSelectedTab, which reads it back through
					// getDefaultIndex to pick the tab to initialize.
					LaunchConfigurationTabView.defaultPageIndex.put(cfgCopy.getType(), tabFolder.getSelectionIndex());
					initSelectedTab();
				}
			});
			
			// Tabs are added in array order, so a folder index equals the index into
			// getConfigurationUITabs used by initSelectedTab and updateConfigurationCopy.
			for (LaunchConfigurationTab tab : cfgCopy.getType().getConfigurationUITabs()) {
				CTabItem item = new CTabItem(tabFolder, SWT.NONE);
				item.setText(tab.getTabText());
				item.setImage(tab.getTabIcon());
				item.setControl(tab.createContents(tabFolder, this));
			}
			
			Composite buttonArea = new Composite(this, SWT.FLAT);
			buttonArea.setLayoutData(new GridData(GridData.END, SWT.FILL, true, false, 2, 1));
			buttonArea.setLayout(new GridLayout(2, true));
			
			this.butApply = new Button(buttonArea, SWT.NONE);
			this.butApply.setText(I18n._ts(TextType.XBUT, "Appl&y"));
			
			this.setButtonLayoutData(butApply);
			
			this.butApply.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					performApply();
				}
			});
			
			this.butRevert = new Button(buttonArea, SWT.NONE);
			this.butRevert.setText(I18n._ts(TextType.XBUT, "Re&vert"));
			
			this.setButtonLayoutData(butRevert);
			
			this.butRevert.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					performRevert();
				}
			});
			
			showDefaultTab();
		}
		
		public void showDefaultTab() {
			// Restores the tab last chosen for this type and initializes only that tab;
			// updateViewStatus(false) sets the buttons without pulling values back from it.
			tabFolder.setSelection(getDefaultIndex(cfgCopy.getType()));
			initSelectedTab();
			updateViewStatus(false);
		}
		
		public boolean isConfigurationChanged() {
			// Changed means the name text differs from the copy's name or the copy's content has
			// changed.
			if (!cfgCopy.getName().equals(txtName.getText())) {
				return true;
			} else return cfgCopy.isContentChanged();
		}
		
		public boolean isValid() {
			// A name error makes the page invalid before any tab is asked; after that, every tab
			// of the type must accept the copy.
			if (checkSpecifiedConfigName() != null) {
				return false;
			}
			for (LaunchConfigurationTab tab : cfgCopy.getType().getConfigurationUITabs()) {
				if (!tab.isValid(cfgCopy)) {
					return false;
				}
			}
			return true;
		}
		
		public String getSpecifiedName() {
			return txtName.getText();
		}
		
		/**
		 * setText fires a Modify event, so modifyText runs updateViewStatus again after the reset.
		 */
		private void resetChangedConfig() {
			cfgCopy.resetChangedData();
			txtName.setText(cfgCopy.getName());
		}
		
		private void performRevert() {
			resetChangedConfig();
			initSelectedTab();
			updateViewStatus(false);
		}
		
		private void performApply() {
			// Order matters: the selected tab's values go into the copy, the copy is saved and its
			// change flags cleared, and only then is a differing name passed to the repository and
			// the tree refreshed to show it.
			updateConfigurationCopy();
			dlg.getRepository().saveConfigurationItem(cfgCopy);
			cfgCopy.resetChangedData();
			if (!cfgCopy.getName().equals(txtName.getText())) {
				dlg.getRepository().updateConfigurationName(cfgCopy, txtName.getText());
				dlg.refreshTreeView();
			}
			updateViewStatus(false);
		}
		
		private void updateConfigurationCopy() {
			// Only the tab at the remembered index, which is the selected one, writes its values
			// into the copy.
			cfgCopy.getType().getConfigurationUITabs()[getDefaultIndex(cfgCopy.getType())].performApply(cfgCopy);
		}
		
		private void initSelectedTab() {
			cfgCopy.getType().getConfigurationUITabs()[getDefaultIndex(cfgCopy.getType())].initializeFrom(cfgCopy);
		}
		
		/*
		 * Implementation of LaunchConfigurationTabViewMessanger
		 */
		@Override
		public void sendMessage(String msg) {
			// Messages go to the dialog's title area; passing null to sendErrorMessage clears the
			// error.
			dlg.setMessage(msg);
		}

		@Override
		public void sendErrorMessage(String msg) {
			dlg.setErrorMessage(msg);
		}

		@Override
		public void sendInfoMessage(String msg) {
			dlg.setMessage(msg, IMessageProvider.INFORMATION);
		}

		@Override
		public void sendWarningMessage(String msg) {
			dlg.setMessage(msg, IMessageProvider.WARNING);
		}
		
		@Override
		public void updateViewStatus() {
			// Tabs call this after their own edits, so the selected tab's values are first pulled
			// into the copy.
			updateViewStatus(true);
		}
		
		/**
		 * Example: stored name "A" and text "B" not taken gives Run on, Revert on and Apply on
		 * only if valid; empty text shows the error and turns Apply and Run off and Revert on;
		 * text "A" leaves Run on, and Apply and Revert depend only on content changes.
		 */
		private void updateViewStatus(boolean withCfgCopyUpdate) {
			if (withCfgCopyUpdate) {
				updateConfigurationCopy();
			}
			// Clears any earlier error first, so the message disappears once the name is fixed.
			sendErrorMessage(null);
			if (!cfgCopy.getName().equals(txtName.getText())) {
				String error = checkSpecifiedConfigName();
				if (error != null) {
					sendErrorMessage(error);
					butApply.setEnabled(false);
					butRevert.setEnabled(true);	
					dlg.setRunEnabled(false);
					return;
				} else {
					this.butApply.setEnabled(isValid());
					butRevert.setEnabled(true);
					dlg.setRunEnabled(true);
					return;
				}
			}
			dlg.setRunEnabled(true);
			if (cfgCopy.isContentChanged()) {
				butApply.setEnabled(isValid());
				butRevert.setEnabled(true);
			} else {
				butApply.setEnabled(false);
				butRevert.setEnabled(false);
			}
		}
		
		private String checkSpecifiedConfigName() {
			if (!cfgCopy.getName().equals(txtName.getText())) {
				// Checked only when the name was edited: blank or whitespace-only text such as "
				// " needs a name, and a configuration of the same type already named the text is a
				// duplicate. An unchanged name always passes.
				if (txtName.getText() == null || txtName.getText().trim().equals("")) {
					return I18n._s("Name required for profiling configuration.");
				}
				for (LaunchConfiguration tmpNode : dlg.getRepository().getConfigurationItems(cfgCopy.getType())) {
					if (tmpNode.getName().equals(txtName.getText())) {
						// Besides returning the message, a duplicate also disables Apply and Run
						// here, including when this is called from isValid.
						butApply.setEnabled(false);
						butRevert.setEnabled(true);
						dlg.setRunEnabled(false);
						return I18n._s("Launch configuration already exists with the same name!");
					}
				}
			}
			return null;
		}
		
		/*
		 * Implementation of ModifyListener
		 */
		@Override
		public void modifyText(ModifyEvent e) {
			// Name edits never touch the tabs, so the copy is not updated from them.
			updateViewStatus(false);
		}
		
		
		/**
		 * Initializes font metrics to use for computing the pixel sizes of controls and text.
		 */
		protected void initializeDialogUnits(Control control) {
			// Compute and store a font metric
			GC gc = new GC(control);
			gc.setFont(JFaceResources.getDialogFont());
			fontMetrics = gc.getFontMetrics();
			gc.dispose();
		}
		
		/**
		 * Sets the layout data of the given button to a new <code>GridData</code>
		 * with an appropriate width.
		 * 
		 * @param button
		 *          the button to configure
		 */
		protected void setButtonLayoutData(final Button button) {
			// The width hint is the larger of the standard button width converted from dialog
			// units and the button's natural width; if the standard width converts to 75 pixels
			// and the label needs 40, the hint is 75.
			GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			// Compute the minimum width
			int widthHint = Dialog.convertVerticalDLUsToPixels(fontMetrics, IDialogConstants.BUTTON_WIDTH);
			Point minSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
			data.widthHint = Math.max(widthHint, minSize.x);
			button.setLayoutData(data);
		}
	}

}
