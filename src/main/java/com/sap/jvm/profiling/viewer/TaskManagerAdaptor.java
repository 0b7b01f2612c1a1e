package com.sap.jvm.profiling.viewer;

import com.sap.jvm.profiling.resource.ProgressReporter;

/**
 * Runs every task synchronously on the calling thread and starts no threads.
 */
public class TaskManagerAdaptor implements TaskManager {
  /**
   * @return a new progress reporter for the creation of a node.
   */
  public ProgressReporter getNodeCreationProgressReporter() {
    return new ProgressReporter();
  }

  /**
   * @return a new progress reporter for the creation of a root.
   */
  public ProgressReporter getRootCreationProgressReporter() {
    return new ProgressReporter();
  }
  
  /**
   * Runs the task immediately on the calling thread.
   * @param runnable - the task to perform.
   */
  public void performBackgroundTask(Runnable runnable) {
    runnable.run();
  }

  public void performForegroundTask(Runnable runnable) {
    // The monitor serializes foreground tasks across threads. Because it is reentrant, a nested
    // call on the same thread runs without deadlock.
    synchronized (this) {
      runnable.run();
    }
  }
}
