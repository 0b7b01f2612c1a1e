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

/** dialog for creating class statistics. */
public class CreateClassStatisticsDialog extends WorkbenchTitleAreaDialog {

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
   * @param forceGc flag for triggering a GC before class statistic start
   */
  public CreateClassStatisticsDialog(Shell parentShell, String name, boolean forceGc) {
    // The given name and flag are the results returned when the dialog is cancelled; okPressed
    // overwrites them.
    super(parentShell);
    this.forceGc = forceGc;
    this.name = name;
    setHelpAvailable(false);
    setTitleAreaColor(new RGB(255, 255, 255));
    // Adds resizing to the inherited shell style without dropping its other bits.
    setShellStyle(getShellStyle() | SWT.RESIZE);
  }

  /** {@inheritDoc} */
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(I18n._s("Create Class Statistic"));
    // Lower bound in pixels (width 250, height 70) that the user cannot resize below.
    newShell.setMinimumSize(250, 70);
  }

  /** {@inheritDoc} */
  protected Control createDialogArea(Composite parent) {
    // create the control
    Composite control = new Composite((Composite) super.createDialogArea(parent), SWT.NONE);
    control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    // set the title
    setTitle(I18n._s("Create Class Statistic"));
    setTitleImage(ProfilingIconsPlugin.getImage("profiling/heap_dump.png")); // $NON-NLS-1$
    setMessage(I18n._s("Specify a new snapshot name..."));

    // layout the control
    control.setLayout(new GridLayout(2, false));

    // Empty label spanning both grid columns, used as a spacer row above the name field.
    Label lblName = new Label(control, SWT.NONE);
    lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

    lblName = new Label(control, SWT.NONE);
    lblName.setText(I18n._s("Snapshot Name:"));
    lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

    // The initial name is selected so that typing replaces it.
    txtName = new Text(control, SWT.BORDER);
    txtName.setText(name);
    txtName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    txtName.selectAll();

    // add modify listener for disabling/enabling the ok button
    txtName.addModifyListener(new ModifyListener() {
      // Runs only on edits. The name given to the constructor is set before this listener is
      // added, so an initially empty name leaves OK enabled.
      public void modifyText(ModifyEvent e) {
        // Whitespace-only names such as "  " disable OK.
        getButton(OK).setEnabled(txtName.getText().trim().length() != 0);
      }
    });

    // Empty label fills the first column so the checkbox lines up under the text field.
    lblName = new Label(control, SWT.NONE);
    lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

    butGc = new Button(control, SWT.CHECK);
    butGc.setText(I18n._s("Force GC"));
    butGc.setSelection(forceGc);
    butGc.setToolTipText(I18n._s("If checked triggers a GC before the class statistic is created"));
    butGc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    return control;
  }

  /** {@inheritDoc} */
  protected void okPressed() {
    // set name and GC flag
    if (txtName.getText() != null) {
      // Stored as typed, surrounding whitespace included.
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
   * Checkbox state at OK time, or the constructor value if the dialog was cancelled.
   */
  public boolean forceGc() {
    return forceGc;
  }

}
