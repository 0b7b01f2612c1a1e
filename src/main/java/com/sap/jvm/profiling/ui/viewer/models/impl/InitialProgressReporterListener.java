/*
 * Shows a centred label, progress bar and Cancel button in the given composite while a
 * ProgressReporter works. The widgets are built lazily by the first update that reaches the
 * display thread, and they are disposed when the work finishes. report reads the reporter's values
 * on the calling thread and posts the widget update with asyncExec. The canceled flag is set by
 * the button on the display thread and read from other threads. notifyFinished blocks in syncExec
 * until the widgets are removed.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ProgressReporterListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

public class InitialProgressReporterListener implements ProgressReporterListener {
  private final Composite parent;

  private ProgressBar progressBar;
  private Button cancelButton;
  /**
   * Null until the first posted update runs createProgressBar, so it marks whether the widgets
   * exist.
   */
  private Label progressBarLabel;
  /**
   * Volatile because it is written on the display thread and read by report and shouldCancel
   * elsewhere; once set, it is never reset.
   */
  private volatile boolean canceled;
  
  private final Display display;

  public InitialProgressReporterListener(Composite parent) {
    this.parent = parent;
    this.display = parent.getDisplay();
  }

  /**
   * Replaces the parent's layout with a one-column grid. The label is bottom-aligned in a
   * vertically grabbing cell and the button takes the rest, so the group sits near the middle.
   * Must run on the display thread.
   */
  private void createProgressBar() {
    parent.setLayout(new GridLayout(1, true));
    
    progressBarLabel = new Label(parent, SWT.CENTER);
    progressBarLabel.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, false, true));
    
    progressBar = new ProgressBar(parent, SWT.NONE);
    GridData gridData = new GridData(SWT.CENTER, SWT.TOP, true, false);
    gridData.widthHint = 1000000;
    progressBar.setLayoutData(gridData);
    
    cancelButton = new Button(parent, SWT.PUSH);
    cancelButton.setText(I18n._s("&Cancel"));
    cancelButton.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true));
    cancelButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent event) {
        canceled = true;
      }
    });
    // Lays out again so the new children appear at once.
    parent.layout();
  }

  @Override
  public boolean report(final ProgressReporter reporter) {
    // Once canceled or disposed, report returns false and posts no further updates.
    if (canceled) {
      return false;
    }
    if (parent.isDisposed()) {
      return false;
    }

    // The values are copied before posting, so the runnable shows this snapshot and not later
    // reporter state.
    final long actualProgress = reporter.getActualWork();
    final long maxProgress = reporter.getMaximumWork();
    final String message = reporter.getActualMessage();
    display.asyncExec(new Runnable() {
      @Override
      public void run() {
        // The composite may be disposed between posting and running, so it is checked again on the
        // display thread.
        if (parent.isDisposed()) {
          return;
        }
        
        if (progressBarLabel == null) {
          createProgressBar();
        }
        if (progressBar.isDisposed()) {
          return;
        }

        progressBar.setMaximum(1000);
        // Scales progress to a fixed 0..1000 range. For example, 250 of 2000 gives 125. With a
        // maximum of 0, Math.max makes the divisor 1.
        progressBar.setSelection((int) (1000 * actualProgress / Math.max(1L, maxProgress)));
        progressBarLabel.setText(message);
        parent.layout();
      }
    });

    return true;
  }

  @Override
  public void notifyFinished(ProgressReporter reporter) {
    if (parent.isDisposed()) {
      return;
    }
    
    // syncExec makes the caller wait until the widgets have been disposed.
    display.syncExec(new Runnable() {
      @Override
      public void run() {
        if (parent.isDisposed()) {
          return;
        }
        
        // The widgets exist only if some posted update has already run createProgressBar.
        if (progressBarLabel != null) {
          progressBarLabel.dispose();
          progressBar.dispose();
          cancelButton.dispose();
        }
      }
    });
  }

  @Override
  public boolean shouldCancel() {
    // Disposing the composite also counts as a cancel, even if the button was never pressed.
    return canceled || parent.isDisposed();
  }
}
