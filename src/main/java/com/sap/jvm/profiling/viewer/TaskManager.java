package com.sap.jvm.profiling.viewer;

import com.sap.jvm.profiling.resource.ProgressReporter;

/**
 * Coordinates background and foreground tasks.
 */
public interface TaskManager {
  /**
   * Queues the task to be executed in the background.
   * @param runnable - the task to perform.
   */
  void performBackgroundTask(Runnable runnable);
  
  /**
   * Performs the given task in the foreground. This might not be executed before a previously
   * submitted foreground task has finished execution.
   * @param runnable - the task to perform.
   */
  void performForegroundTask(Runnable runnable);
  
  /**
   * @return a progress reporter for the creation of a root.
   */
  ProgressReporter getRootCreationProgressReporter();
  
  /**
   * @return a progress reporter for the creation of a node.
   */
  ProgressReporter getNodeCreationProgressReporter();
}
