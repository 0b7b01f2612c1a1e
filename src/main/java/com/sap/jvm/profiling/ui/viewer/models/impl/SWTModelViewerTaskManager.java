package com.sap.jvm.profiling.ui.viewer.models.impl;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.ui.viewer.models.SWTAbstractModelViewer;
import com.sap.jvm.profiling.viewer.TaskManager;
import com.sap.jvm.util.threads.ThreadRunner;

import org.eclipse.swt.widgets.Display;

/**
 * This class defines the standard ways of performing tasks for a SWT model viewer:
 * background tasks run in a separate thread, foreground tasks run synchronously
 * in the viewer's display thread.
 */
public class SWTModelViewerTaskManager implements TaskManager {

  private final Display display;
  private final SWTAbstractModelViewer viewer;
  
  public SWTModelViewerTaskManager(SWTAbstractModelViewer viewer) {
    this.viewer = viewer;
    this.display = viewer.getDisplay();
  }
  
  @Override
  public ProgressReporter getNodeCreationProgressReporter() {
    // Fails the assertion when assertions are enabled, otherwise returns null; subclasses that
    // report node creation override it.
    assert false; /* can only be overridden */
    return null; 
  }

  @Override
  public ProgressReporter getRootCreationProgressReporter() {
    ProgressReporter result = new ProgressReporter();
    // Root creation progress is drawn inside the viewer composite itself.
    result.addListener(new InitialProgressReporterListener(viewer));
    return result;
  }

  @Override
  public void performBackgroundTask(Runnable runnable) {
    ThreadRunner.runAndLog(runnable);
  }

  @Override
  public void performForegroundTask(Runnable runnable) {
    // Blocks the caller until the runnable has finished on the display thread.
    display.syncExec(runnable);
  }

}
