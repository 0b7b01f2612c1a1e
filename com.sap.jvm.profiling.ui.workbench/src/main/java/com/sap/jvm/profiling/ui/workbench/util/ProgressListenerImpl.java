/*
 * Forwards progress from a ProgressReporter to an Eclipse progress monitor. The first report
 * starts the monitor's task, and later reports pass on work increments, scaled down so that totals
 * fit in an int. Cancelling the monitor makes report return false.
 */
package com.sap.jvm.profiling.ui.workbench.util;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ProgressReporterListener;

import org.eclipse.core.runtime.IProgressMonitor;

public final class ProgressListenerImpl implements ProgressReporterListener {
  private IProgressMonitor monitor;
  private long lastActualWork;
  private boolean maxWorkInit;
  private String taskName;
  private double scaleFactor;

  public ProgressListenerImpl(IProgressMonitor monitor, String taskName) {
    this.monitor = monitor;
    this.taskName = taskName;
  }

  public void notifyFinished(ProgressReporter reporter) {
    // Do nothing
  }

  public boolean report(ProgressReporter reporter) {
    if (shouldCancel()) {
      return false;
    }
    if (!maxWorkInit) {
      // Above Integer.MAX_VALUE the factor shrinks the total to fit: a maximum of 4,294,967,294
      // gives exactly 0.5 and a task of 2,147,483,647 units.
      scaleFactor = reporter.getMaximumWork() > Integer.MAX_VALUE ? ((double) Integer.MAX_VALUE) / (reporter.getMaximumWork())
          : 1.0d;
      monitor.beginTask(taskName, (int) (reporter.getMaximumWork() * scaleFactor));
      maxWorkInit = true;
    }
    long actualWorked = reporter.getActualWork();
    // Passes only the increase since the previous report, scaled by the same factor, because
    // worked expects increments.
    monitor.worked((int) (scaleFactor * (actualWorked - lastActualWork)));

    lastActualWork = actualWorked;

    return true;
  }

  public boolean shouldCancel() {
    return monitor.isCanceled();
  }
}
