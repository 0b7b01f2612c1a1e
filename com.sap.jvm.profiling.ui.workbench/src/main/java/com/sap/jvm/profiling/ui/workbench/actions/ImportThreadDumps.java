/*
 * Workbench window action that opens a wizard dialog on the default display's active shell,
 * holding a single thread dump import page. Finishing the wizard delegates to the page's
 * performImport, whose result decides whether the wizard may close. The init, selectionChanged and
 * dispose hooks do nothing.
 */
package com.sap.jvm.profiling.ui.workbench.actions;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.workbench.exports.ThreadDumpImportPage;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * An action opening the thread dump import wizard
 *
 */

public class ImportThreadDumps implements IWorkbenchWindowActionDelegate{

  public void init(IWorkbenchWindow window) {
  }

  public void run(IAction action) {
    WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(),new ImportWizard());

    dialog.open();
    
  }

  private static class ImportWizard extends Wizard {
    /**
     * Built with the wizard, so each run of the action gets a fresh page.
     */
    ThreadDumpImportPage page = new ThreadDumpImportPage();

    @Override
    public void addPages() {
      this.addPage(page);
      this.setWindowTitle(I18n._s("Import Thread Dump"));
    }

    @Override
    public boolean performFinish() {
     return page.performImport();
    }
    
  }

  public void selectionChanged(IAction action, ISelection selection) {
  }

  public void dispose() {
  }

}
