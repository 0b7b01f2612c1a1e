/*
 * Embeds a VmExplorerHostsPage in this preference page: the hosts page builds its widgets in the
 * given parent, then a checkbox for showing jvmmond VMs is added inside the parent's first child
 * composite. Apply and OK both push the checkbox state to VmExplorerHostsPage's static setting and
 * call the hosts page's okPressed. Defaults reset the jvmmond key and the hosts page's local-VM
 * setting.
 */
package com.sap.jvm.profiling.ui.workbench.preferences;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.dialogs.VmExplorerHostsPage;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class VmExplorerPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

	private Button butShowJvmmonDs;
	
    public IPreferenceStore getPreferenceStore() {
        return ProfilingRuntime.getPreferenceStore();
    }

    public void init(IWorkbench workbench) {
    	setTitle(I18n._ts(I18n.TextType.XGRP, "VM Explorer Settings"));
    }
    
    VmExplorerHostsPage page = new VmExplorerHostsPage();
    
    @Override
    protected Control createContents(Composite parent) {
    	page.createContents(parent);
    	// Assumes page.createContents added a Composite as the parent's first child; otherwise the
    	// index or the cast fails.
    	butShowJvmmonDs = new Button((Composite) parent.getChildren()[0], SWT.CHECK);
    	butShowJvmmonDs.setText(I18n._ts(I18n.TextType.XCKL, "Show jvmmond VMs"));
    	butShowJvmmonDs.setSelection(VmExplorerHostsPage.isShowJvmmonDVms());
    	return parent;
    }
    
    @Override
    protected void performApply() {
    	VmExplorerHostsPage.enableShowJvmmonDVms(butShowJvmmonDs.getSelection());
    	page.okPressed();
    }
    
    @Override
    protected void performDefaults() {
        getPreferenceStore().setToDefault("KEY_VM_EXPLORER_JVMMOND");
        // After the key is reset, reading it back gives its default, which the checkbox then
        // shows.
        butShowJvmmonDs.setSelection(getPreferenceStore().getBoolean("KEY_VM_EXPLORER_JVMMOND"));
        page.setShowLocalVmsToDefault();
    	super.performDefaults();
    }
    
    @Override
    public boolean performOk() {
    	// Always returns true, so the dialog accepts OK whatever the hosts page did in okPressed.
    	performApply();
        return true;
    }
    
}
