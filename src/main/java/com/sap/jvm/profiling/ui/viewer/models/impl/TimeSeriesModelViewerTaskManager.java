/*
 * Task manager for time series viewers; it only narrows the constructor to an
 * SWTTimeSeriesModelViewer.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl;

import com.sap.jvm.profiling.ui.viewer.models.SWTTimeSeriesModelViewer;

public class TimeSeriesModelViewerTaskManager extends SWTModelViewerTaskManager {

  public TimeSeriesModelViewerTaskManager(SWTTimeSeriesModelViewer viewer) {
    super(viewer);
  }

}
