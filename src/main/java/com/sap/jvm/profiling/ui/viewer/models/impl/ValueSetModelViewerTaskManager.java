/*
 * Task manager for value set viewers; it only narrows the constructor to an
 * SWTValueSetModelViewer.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl;

import com.sap.jvm.profiling.ui.viewer.models.SWTValueSetModelViewer;

public class ValueSetModelViewerTaskManager extends SWTModelViewerTaskManager {

  public ValueSetModelViewerTaskManager(SWTValueSetModelViewer viewer) {
    super(viewer);
  }

}
