/*
 * Workbench export wizard with a single FiltersExportPage; finishing delegates to that page's
 * performExport. Its dialog settings live in a section named after the wizard, which is created on
 * first use.
 */
package com.sap.jvm.profiling.ui.workbench.exports;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard that allows for exporting profiling filters to a file
 */
public class ProfilingExportFiltersWizard extends Wizard implements IExportWizard {

	private static final String SECTION_NAME = "ProfilingExportFiltersWizard";
	private FiltersExportPage page;
	
	/**
	 * Reuses an existing settings section, so stored values carry over between openings of the
	 * wizard.
	 */
	public ProfilingExportFiltersWizard() {
		IDialogSettings workbenchSettings = ProfilingRuntime.getRuntime().getDialogSettings();
		IDialogSettings section = workbenchSettings.getSection(SECTION_NAME);
		if (section == null) {
			section = workbenchSettings.addNewSection(SECTION_NAME);
		}
		setDialogSettings(section);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(I18n._s("Export Profiling Filters"));
	}
	
	@Override
	public void addPages() {
		super.addPages();
		// The page reference is kept because performFinish delegates to it.
		addPage(page = new FiltersExportPage());
	}

	@Override
	public boolean performFinish() {
		// A false result, such as after a declined overwrite or a write error, keeps the wizard
		// open.
		return page.performExport();
	}

}
