/*
 * Task manager for table viewers; it only narrows the constructor to an SWTTableModelViewer.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl;

import com.sap.jvm.profiling.ui.viewer.models.SWTTableModelViewer;

public class TableModelViewerTaskManager extends SWTModelViewerTaskManager {

  public TableModelViewerTaskManager(SWTTableModelViewer viewer) {
    super(viewer);
  }

}
