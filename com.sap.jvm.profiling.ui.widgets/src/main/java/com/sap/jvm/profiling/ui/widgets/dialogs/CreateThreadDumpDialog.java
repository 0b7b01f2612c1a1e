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

/** dialog for creating thread dumps. */
public class CreateThreadDumpDialog extends WorkbenchTitleAreaDialog {

  // user input and the text controls holding it
  private String snapshotName;
  private Text nameText;
  /**
   * Count of dumps; the text field is parsed into this only when OK is pressed.
   */
  private int numThreadDumps;
  private Text numThreadDumpsText;
  /**
   * Time between two dumps, in milliseconds.
   */
  private long period;
  private Text periodText;
  /**
   * Wait before the first dump, in milliseconds.
   */
  private long delay;
  private Text delayText;

  /**
   * Creates a new instance of the class
   *
   * @param parentShell shell to be parent of the new instance
   * @param name default snapshot name
   * @param numThreadDumps number of thread dumps
   * @param period period of time between two thread dumps (in ms)
   * @param delay delay of the first thread dump (in ms)
   */
  public CreateThreadDumpDialog(Shell parentShell, String name, int numThreadDumps, long period, long delay) {
    super(parentShell);
    this.snapshotName = name;
    // All four values come back unchanged from the getters if the dialog is cancelled.
    this.numThreadDumps = numThreadDumps;
    this.period = period;
    this.delay = delay;
    setHelpAvailable(false);
    setTitleAreaColor(new RGB(255, 255, 255));
    setShellStyle(getShellStyle() | SWT.RESIZE);
  }

  /** {@inheritDoc} */
  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(I18n._s("Create Thread Dump(s)"));
    newShell.setMinimumSize(250, 70);
  }

  /** {@inheritDoc} */
  @Override
  protected Control createDialogArea(Composite parent) {
    // create the control
    Composite control = new Composite((Composite) super.createDialogArea(parent), SWT.NONE);
    control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    // set the title
    setTitle(I18n._s("Create Thread Dump(s)"));
    setTitleImage(ProfilingIconsPlugin.getImage("profiling/thread_dump.png"));
    setMessage(I18n._s("Specify how many thread dumps will be triggered..."));

    // layout the control
    control.setLayout(new GridLayout(2, false));

    Label lblName = new Label(control, SWT.NONE);
    // Empty label spanning both columns acts as a spacer row.
    lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

    lblName = new Label(control, SWT.NONE);
    lblName.setText(I18n._s("Snapshot Name:"));
    lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

    nameText = new Text(control, SWT.BORDER);
    nameText.setText(snapshotName);
    nameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    nameText.selectAll();

    // add modify listener for disabling/enabling the ok button
    nameText.addModifyListener(new ModifyListener() {
      // Only the name field is checked here. The numeric fields are not validated until OK is
      // pressed.
      @Override
      public void modifyText(ModifyEvent e) {
        getButton(OK).setEnabled(nameText.getText().trim().length() != 0);
      }
    });

    lblName = new Label(control, SWT.NONE);
    lblName.setText(I18n._s("Number of thread dumps:"));
    lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

    // Free text. Nothing restricts input to digits while typing.
    numThreadDumpsText = new Text(control, SWT.BORDER);
    numThreadDumpsText.setText(String.valueOf(numThreadDumps));
    numThreadDumpsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    lblName = new Label(control, SWT.NONE);
    lblName.setText(I18n._s("Period of time between two thread dumps [ms]:"));
    lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

    periodText = new Text(control, SWT.BORDER);
    periodText.setText(String.valueOf(period));
    periodText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    lblName = new Label(control, SWT.NONE);
    lblName.setText(I18n._s("Delay of first thread dump [ms]:"));
    lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

    delayText = new Text(control, SWT.BORDER);
    delayText.setText(String.valueOf(delay));
    delayText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    // Trailing filler cell below the last field.
    lblName = new Label(control, SWT.NONE);
    lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

    return control;
  }

  /** {@inheritDoc} */
  @Override
  protected void okPressed() {
    // take over the values entered by the user
    int newNumThreadDumps = this.numThreadDumps;
    long newPeriod = this.period;
    long newDelay = this.delay;
    try {
      if (numThreadDumpsText.getText() != null) {
        // Empty, non-numeric or space-padded text, or values beyond int range such as
        // "3000000000", are rejected below. Zero and negative numbers pass unchecked.
        newNumThreadDumps = Integer.parseInt(numThreadDumpsText.getText());
      }

      if (periodText.getText() != null) {
        newPeriod = Long.parseLong(periodText.getText());
      }
      if (delayText.getText() != null) {
        newDelay = Long.parseLong(delayText.getText());
      }
    } catch (NumberFormatException e) {
      // The dialog stays open and takes over nothing, so a later cancel returns the old values.
      setErrorMessage(I18n._s("Enter a valid number!"));
      return;
    }
    if (nameText.getText() != null) {
      // Stored untrimmed, unlike the parsed numbers.
      this.snapshotName = nameText.getText();
    }
    this.numThreadDumps = newNumThreadDumps;
    this.period = newPeriod;
    this.delay = newDelay;


    // super call
    super.okPressed();
  }

  /**
   * Returns the snapshot name which was set during the dialog call.
   *
   * @return snapshot name
   */
  public String getSnapshotName() {
    return snapshotName;
  }

  /**
   * Returns the nr. of thread dumps.
   *
   * @return nr. of thread dumps to be triggered
   */
  public int getNumThreadDumps() {
    return numThreadDumps;
  }

  /**
   * Returns the period of time between two thread dumps.
   *
   * @return period [ms]
   */
  public long getPeriodTime() {
    return period;
  }

  /**
   * Returns the delay of the first thread dump.
   *
   * @return delay [ms]
   */
  public long getDelayTime() {
    return delay;
  }

}
