package com.sap.jvm.profiling.ui.workbench.widgets.mpt;

import com.sap.jvm.profiling.controller.model.mpt.TimeSeriesController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TimeSeriesModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Viewer for the time series.
 */
public class TimeSeriesWidget extends TimeSeriesModelWidgetBase<CalledActionProvider> {
  /**
   * Constructor.
   * 
   * @param parent The parent widget.
   * @param controller The edit controller to display.
   */
  public TimeSeriesWidget(Composite parent, TimeSeriesController controller) {
    super(controller, parent, 2, new CalledActionProvider());
    // Only the shared group is registered. This page adds no drill-down of its own.
    this.add(actions.GROUP_DEFAULT);
  }
}
