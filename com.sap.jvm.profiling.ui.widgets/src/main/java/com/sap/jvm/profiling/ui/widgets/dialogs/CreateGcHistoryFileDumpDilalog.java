package com.sap.jvm.profiling.ui.widgets.dialogs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** dialog for fetching a GC history file. */
public class CreateGcHistoryFileDumpDilalog extends WorkbenchTitleAreaDialog {

  // user input
  private String name;

  // controls
  private Text txtName;

  /**
   * Creates a new instance of the class
   *
   * @param parentShell shell to be parent of the new instance
   * @param name default file name
   */
  public CreateGcHistoryFileDumpDilalog(Shell parentShell, String name) {
    super(parentShell);
    // Returned unchanged by getName if the dialog is cancelled.
    this.name = name;
    setHelpAvailable(false);
    setTitleAreaColor(new RGB(255, 255, 255));
    setShellStyle(getShellStyle() | SWT.RESIZE);
  }

  /** {@inheritDoc} */
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(I18n._s("Fetch GC History File"));
    // Lower bound in pixels (width 250, height 70) for resizing.
    newShell.setMinimumSize(250, 70);
  }

  /** {@inheritDoc} */
  protected Control createDialogArea(Composite parent) {
    // create the control
    Composite control = new Composite((Composite) super.createDialogArea(parent), SWT.NONE);
    control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    // set the title
    setTitle(I18n._s("Fetch GC History File"));
    setTitleImage(ProfilingIconsPlugin.getImage("profiling/gc_history_wiz.png")); // $NON-NLS-1$
    setMessage(I18n._s("Specify a file name..."));

    // layout the control
    control.setLayout(new GridLayout(2, false));

    Label lblName = new Label(control, SWT.NONE);
    // Empty label spanning both columns acts as a spacer row above the name field.
    lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

    lblName = new Label(control, SWT.NONE);
    lblName.setText(I18n._s("Name:"));
    lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

    txtName = new Text(control, SWT.BORDER);
    txtName.setText(name);
    txtName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    txtName.selectAll();

    // add modify listener for disabling/enabling the ok button
    txtName.addModifyListener(new ModifyListener() {
      // Only edits reach this listener. The initial text is set before it is added, so an empty
      // default leaves OK enabled.
      public void modifyText(ModifyEvent e) {
        // A name made only of whitespace disables OK.
        getButton(OK).setEnabled(txtName.getText().trim().length() != 0);
      }
    });

    // Trailing filler cell in a new row below the name field.
    lblName = new Label(control, SWT.NONE);
    lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

    return control;
  }

  /** {@inheritDoc} */
  protected void okPressed() {
    // set name
    if (txtName.getText() != null) {
      // Trimmed before storing, so "  dump  " becomes "dump".
      this.name = txtName.getText().trim();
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

}
