package com.sap.jvm.profiling.ui.widgets.dialogs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** dialog for creating heap dumps. */
public class CreateHeapDumpDialog extends WorkbenchTitleAreaDialog {

  // user input
  private String name;

  // boolean flags
  private boolean forceGc;

  // controls
  private Text txtName;
  private Button butGc;

  /**
   * Creates a new instance of the class
   *
   * @param parentShell shell to be parent of the new instance
   * @param name default snapshot name
   * @param forceGc flag for triggering a GC before heap dump creation
   */
  public CreateHeapDumpDialog(Shell parentShell, String name, boolean forceGc) {
    super(parentShell);
    // Kept as the results if the dialog is cancelled; okPressed replaces both on OK.
    this.name = name;
    this.forceGc = forceGc;
    setHelpAvailable(false);
    setTitleAreaColor(new RGB(255, 255, 255));
    // Adds resizing while keeping the inherited style bits.
    setShellStyle(getShellStyle() | SWT.RESIZE);
  }

  /** {@inheritDoc} */
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(I18n._s("Create Heap Dump"));
    newShell.setMinimumSize(250, 70);
  }

  /** {@inheritDoc} */
  protected Control createDialogArea(Composite parent) {
    // create the control
    Composite control = new Composite((Composite) super.createDialogArea(parent), SWT.NONE);
    control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    // set the title
    setTitle(I18n._s("Create Heap Dump"));
    setTitleImage(ProfilingIconsPlugin.getImage("profiling/heap_dump.png")); // $NON-NLS-1$
    setMessage(I18n._s("Specify a new snapshot name..."));

    // layout the control
    control.setLayout(new GridLayout(2, false));

    Label lblName = new Label(control, SWT.NONE);
    // Empty label spanning both columns acts as a spacer row.
    lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

    lblName = new Label(control, SWT.NONE);
    lblName.setText(I18n._s("Snapshot Name:"));
    lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

    txtName = new Text(control, SWT.BORDER);
    txtName.setText(name);
    txtName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    txtName.selectAll();

    // add modify listener for disabling/enabling the ok button
    txtName.addModifyListener(new ModifyListener() {
      // Fires only on edits. The initial name is set before registration, so an empty default does
      // not disable OK.
      public void modifyText(ModifyEvent e) {
        // Whitespace-only input counts as empty.
        getButton(OK).setEnabled(txtName.getText().trim().length() != 0);
      }
    });

    // Empty first-column cell so the checkbox sits under the text field.
    lblName = new Label(control, SWT.NONE);
    lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

    butGc = new Button(control, SWT.CHECK);
    butGc.setText(I18n._s("Force GC"));
    butGc.setSelection(forceGc);
    butGc.setToolTipText(I18n._s("If checked triggers a GC before the heap dump is created"));
    butGc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    return control;
  }

  /** {@inheritDoc} */
  protected void okPressed() {
    // set name and GC flag
    if (txtName.getText() != null) {
      // Stored untrimmed.
      this.name = txtName.getText();
      this.forceGc = butGc.getSelection();
    }

    // super call
    super.okPressed();
  }

  /**
   * Returns the name which was set during the dialog call.
   * 
   * @return name
   */
  public String getName() {
    return name;
  }

  /**
   * Checkbox state at OK time, or the constructor value after cancel.
   */
  public boolean forceGc() {
    return forceGc;
  }

}
