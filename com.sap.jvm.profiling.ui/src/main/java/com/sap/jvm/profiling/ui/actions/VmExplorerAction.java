/*
 * Shows the VM explorer editor in the active page, reusing an open editor that matches a new
 * VmExplorerInput or opening one otherwise.
 */
package com.sap.jvm.profiling.ui.actions;

import com.sap.jvm.profiling.ui.workbench.views.vmexplorer.VmExplorerInput;
import com.sap.jvm.tracing.Trace;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class VmExplorerAction implements IWorkbenchWindowActionDelegate {

  public VmExplorerAction() {
  }

  @Override
  public void dispose() {

  }

  @Override
  public void init(IWorkbenchWindow window) {

  }

  @Override
  public void run(IAction action) {

    IWorkbenchPage page;
    try {
      page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

      VmExplorerInput vmExplorerInput = new VmExplorerInput();
      // findEditor matches open editors by input, so reuse depends on how VmExplorerInput compares
      // with earlier instances.
      IEditorPart editor = page.findEditor(vmExplorerInput);
      if (editor == null) {
        // Opens with the fixed editor id of the VM explorer editor.
        page.openEditor(vmExplorerInput, "com.sap.jvm.profiling.ui.workbench.VmExplorerEditor");
      }
      else {
        page.bringToTop(editor);
      }

    }
    catch (Exception e) {
      // Any failure, such as no active window or page, is only traced; the user sees nothing.
      Trace.error(e.getMessage(),e);
    }

  }

  @Override
  public void selectionChanged(IAction action, ISelection selection) {

  }

}
