/*
 * Shows GC details in a resizable dialog whose content, toolbar and keyboard commands all come
 * from a GcDetailsDialogContentHandler. createDialogArea builds a bordered ViewForm with a toolbar
 * on top and a fill-layout composite as content, and hands both to the handler. It then binds the
 * copy command and four navigation command ids to actions that call back into the handler. The
 * handler's initSize runs later on the UI thread, and its dispose runs when the dialog's shell is
 * disposed.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

public class GcDetailsDialog extends WorkbenchTitleAreaDialog {

  public static final int PREFERRED_WIDTH = 720;
  public static final int PREFERRED_HEIGHT = 720;

  private GcDetailsDialogContentHandler handler;

  /**
   * Adds SWT.RESIZE before open, because the shell style only takes effect when the shell is
   * created.
   */
  public static void openDialog(Shell parent, GcDetailsDialogContentHandler handler) {
    GcDetailsDialog dlg = new GcDetailsDialog(parent, handler);
    dlg.setShellStyle(dlg.getShellStyle() | SWT.RESIZE);
    dlg.open();
  }

  public GcDetailsDialog(Shell parentShell, GcDetailsDialogContentHandler handler) {
    super(parentShell);
    this.handler = handler;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(I18n._s("GC Details"));
    newShell.setImage(ProfilingIconsPlugin.getImage("profiling/gc_details.png"));
    newShell.setMinimumSize(660, 400);
    // The shell starts at 720x720, while the minimum set above keeps the user from shrinking it
    // below 660x400.
    newShell.setSize(PREFERRED_WIDTH, PREFERRED_HEIGHT);
    // Ties the handler's cleanup to the shell itself, so it runs however the dialog gets closed.
    newShell.addDisposeListener(new DisposeListener() {
      
      @Override
      public void widgetDisposed(DisposeEvent e) {
        handler.dispose();
      }
    });
  }

  @Override
  protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
    // Only the cancel button is skipped and null is returned for it; any other id, such as OK, is
    // created normally.
    if(id == CANCEL) {
      // do not create a cancel button
      return null;
    }
    return super.createButton(parent, id, label, defaultButton);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite mainArea = (Composite)super.createDialogArea(parent);

    ViewForm mainForm = new ViewForm(mainArea, SWT.BORDER | SWT.FLAT);
    mainForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    Composite content = new Composite(mainForm, SWT.NONE);
    content.setLayout(new FillLayout());
    mainForm.setContent(content);

    ToolBar toolbar = new ToolBar(mainForm, SWT.FLAT);
    toolbar.setBackground(mainForm.getBackground());
    ToolBarManager toolMgr = new ToolBarManager(toolbar);
    toolbar.setLayoutData(new GridData(GridData.FILL_BOTH));
    mainForm.setTopLeft(toolbar);
    mainForm.setTopCenterSeparate(true);

    // The handler must add its toolbar items first, because update(true) is what creates the
    // widgets for them.
    handler.createContents(toolMgr, content, this);
    toolMgr.update(true);
    
    Action action;

    action = new Action() {
      @Override
      public void run() {
        handler.copyToClipBoard();
      }
    };
    // Each action carries only a command id and is registered with the base dialog, so invoking
    // that command runs the matching handler method.
    action.setActionDefinitionId("org.eclipse.ui.edit.copy");
    registerGlobalAction(action);

    action = new Action() {
      @Override
      public void run() {
        handler.goNextSelected();
      }
    };
    action.setActionDefinitionId("com.sap.jvm.profiling.ui.workbench.navigate.next");
    registerGlobalAction(action);

    action = new Action() {
      @Override
      public void run() {
        handler.goPreviousSelected();
      }
    };
    action.setActionDefinitionId("com.sap.jvm.profiling.ui.workbench.navigate.previous");
    registerGlobalAction(action);

    action = new Action() {
      @Override
      public void run() {
        handler.nextGc();
      }
    };
    action.setActionDefinitionId("com.sap.jvm.profiling.ui.workbench.navigate.next.gc");
    registerGlobalAction(action);

    action = new Action() {
      @Override
      public void run() {
        handler.previousGc();
      }
    };
    action.setActionDefinitionId("com.sap.jvm.profiling.ui.workbench.navigate.previous.gc");
    registerGlobalAction(action);

    // Deferred with asyncExec so that initSize runs only after this method has returned and the
    // dialog area is fully built.
    getShell().getDisplay().asyncExec(new Runnable() {
      public void run() {
        handler.initSize();
      }
    });

    return parent;
  }

}
