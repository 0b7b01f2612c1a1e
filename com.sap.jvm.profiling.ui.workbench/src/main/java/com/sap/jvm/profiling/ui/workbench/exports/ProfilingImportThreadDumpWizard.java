/*
 * Eclipse import wizard for thread dumps: the constructor ties it to a dialog-settings section
 * kept by the profiling runtime, addPages creates its one page, and finishing hands the import to
 * that page.
 */
package com.sap.jvm.profiling.ui.workbench.exports;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Profiling thread dump import wizard.
 */
public class ProfilingImportThreadDumpWizard extends Wizard implements IImportWizard {

	/**
	 * Set only in addPages, so performFinish relies on the pages having been added first.
	 */
	private ThreadDumpImportPage page;

	/**
	 * Import thread dump wizard.
	 */
	public ProfilingImportThreadDumpWizard() {
		IDialogSettings workbenchSettings = ProfilingRuntime.getRuntime().getDialogSettings();
		// Reuses the named section if it exists and creates it otherwise, so the page's stored
		// settings carry over between openings.
		IDialogSettings section = workbenchSettings.getSection("ProfilingImportThreadDumpWizard");
		if (section == null) {
			section = workbenchSettings.addNewSection("ProfilingImportThreadDumpWizard");
		}
		setDialogSettings(section);
	}

	/**
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() {
		super.addPages();
		addPage(this.page = new ThreadDumpImportPage());
	}

	/**
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish() {
		// A false result keeps the wizard open.
		return this.page.performImport();
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
	 *      org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(I18n._s("Import Thread Dumps"));
	}
}
