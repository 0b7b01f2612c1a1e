package com.sap.jvm.profiling.ui.widgets.dialogs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.cfg.CfgUIPage;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ProfilingTracesConfigurationDialog extends TitleAreaDialog {
	private CfgUIPage configPage;
	private String configurationName;
	
	/**
	 * Constructor.
	 * @param parentShell Parent shell used for creation of the new dialog.
	 * @param configurationName Name of the preset to load, may be null.
	 */
	public ProfilingTracesConfigurationDialog(Shell parentShell, String configurationName) {
		super(parentShell);
	    this.configurationName = configurationName;
		setHelpAvailable(false);
		// make the dialog resizable
		setShellStyle(getShellStyle() | SWT.RESIZE);
		setTitleAreaColor(new RGB(255, 255, 255));
	}

	/**
	 * Creates a new instance of the configuration dialog, opens it and saves the chosen configuration.
	 * @param shell Shell on which the dialog will be opened.
	 * @param configurationName Name of the preset to load and save.
	 * @return the configured trace items, or null if the dialog was cancelled.
	 */
	public static CfgUIPage.TraceItem[] showConfigurationDialog(Shell shell, String configurationName){
		
		ProfilingTracesConfigurationDialog dlg = new ProfilingTracesConfigurationDialog(shell, configurationName);
		// Cancelling returns null and saves nothing. Only OK saves the preset under
		// configurationName.
		if (dlg.open() == Dialog.CANCEL) return null;
		
		//save
		dlg.configPage.savePreset(configurationName, false);
		
		return dlg.configPage.getTraceItems();
	}

	/**
	 * Prepares the shell (sets title and minimum size).
	 * @param newShell The shell that is being prepared.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		// set title
		newShell.setText(I18n._ts(I18n.TextType.XGRP, "Analysis Start"));
		newShell.setMinimumSize(650, 550);
	}

	/**
	 * Creates the dialog content composite. Overwrite this method to create other dialog content,
	 * but please call super.createDialogArea(parent) to create the base content composite.
	 */
	protected Control createDialogArea(Composite parent) {

		// set title texts
		setTitle(I18n._ts(I18n.TextType.XGRP, "Profiling Analysis"));
		setMessage(I18n._s("Choose an analysis to start..."));
		setTitleImage(ProfilingIconsPlugin.getImage("profiling/profiling_wiz.gif"));
		
		// create the base composite, which is a child of the parent TitleAreaDialog's composite
		Composite mainArea = (Composite)super.createDialogArea(parent);
	
		final Composite content = new Composite(mainArea, SWT.NONE);
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		content.setLayout(new FillLayout());
		// after UI IS created , create content
		parent.getShell().getDisplay().asyncExec(new Runnable(){

			public void run() {
				configPage = new CfgUIPage(content, true, false);
				createConfiguration();
				configPage.addPropertyChangeListener(new PropertyChangeListener(){

					public void propertyChange(PropertyChangeEvent evt) {
						updateButtonState();						
					}});
				// The page is added after the first layout, so the content must be laid out again.
				content.layout();
				updateButtonState();
			}});		
		
		return content;
	}
	
	/**
	 * Creates the buttons and updates the enable state of the OK button.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// configPage is still null here, so this call returns early. The deferred page creation
		// sets the OK state once the page is filled, and later property changes update it.
		updateButtonState();
	}

	
	/**
	 * Fills the configuration page with the available profiling traces and the given preset.
	 */
	private void createConfiguration() {
        
		// The deferred creation may run after the dialog has already closed. Nothing is filled
		// then.
		if (getShell() == null || getShell().isDisposed()) return;
		configPage.removeAllItems();
		configPage.initAvailableProfilingTraces(null,null);
		if(configurationName != null){
			configPage.loadPreset(configurationName);
		}
		CfgUIPage.TraceItem [] items = configPage.getTraceItems();
		// In radio mode the first trace item is enabled and selected by default, so at least one
		// item must exist.
		if(configPage.isRadioSelectionMode()){
			items[0].setValue("KEY_ENABLEMENT", true);
			configPage.setSelection(items[0]);
		}
		
		configPage.refreshStates();
	}
	
	/**
	 * Updates the enable state of the OK button
	 * depending on whether a valid selection was made
	 * on the configuration page.
	 */
	private void updateButtonState() {
		if(getShell() == null || getShell().isDisposed() || configPage == null) return;
		// check first if the selection is valid
		getButton(IDialogConstants.OK_ID).setEnabled(configPage.isValidSelection());
		// A null message clears the error shown in the title area.
		setErrorMessage(configPage.getInvalidMessage());
	}
	
}
