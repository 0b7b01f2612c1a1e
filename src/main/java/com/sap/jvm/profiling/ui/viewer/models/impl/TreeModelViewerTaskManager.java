package com.sap.jvm.profiling.ui.viewer.models.impl;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ProgressReporterListenerAdapter;
import com.sap.jvm.profiling.ui.viewer.models.SWTTreeModelViewer;

/**
 * Adds a node creation reporter that stops the work once the tree is disposed.
 */
public class TreeModelViewerTaskManager extends SWTModelViewerTaskManager {

  /**
   * Kept with its tree type so getTree is available.
   */
  private SWTTreeModelViewer viewer;

  public TreeModelViewerTaskManager(SWTTreeModelViewer viewer) {
    super(viewer);
    this.viewer = viewer;
  }

  @Override
  public ProgressReporter getNodeCreationProgressReporter() {
    ProgressReporter result = new ProgressReporter();
    /*
     * It makes sense to cancel the node creation as soon as the associated tree is disposed
     * since we cannot make a nice mark into it anymore anyway.
     */
    result.addListener(new ProgressReporterListenerAdapter() {
      @Override
      public boolean shouldCancel() {
        // This listener only answers cancellation; it shows no visible progress.
        return viewer.getTree().isDisposed();
      }
    });
    return result;
  }

}
