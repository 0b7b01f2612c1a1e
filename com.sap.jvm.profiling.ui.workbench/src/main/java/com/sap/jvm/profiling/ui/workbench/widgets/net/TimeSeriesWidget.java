package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.TimeSeriesController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TimeSeriesModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Widget presenting {@link TimeSeriesController}
 */
public class TimeSeriesWidget extends TimeSeriesModelWidgetBase<CalledActionProvider> {

  /**
   * Initializes a new {@link TimeSeriesWidget}.
   * 
   * @param parent parent
   * @param controller controller
   */
  public TimeSeriesWidget(Composite parent, TimeSeriesController controller) {
    // Builds on the time series base instead of the table base, but shares the called action
    // provider and its default group with the table widgets.
    super(controller, parent, 2, new CalledActionProvider());

    add(actions.GROUP_DEFAULT);
  }
}
