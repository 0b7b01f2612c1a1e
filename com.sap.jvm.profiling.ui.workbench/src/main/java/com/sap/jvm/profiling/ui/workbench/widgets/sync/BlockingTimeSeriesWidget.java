/*
 * Shows a blocking time series from its controller in a multi-selection time-series widget, with a
 * new BlockingCalledActionProvider.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingTimeSeriesController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TimeSeriesModelWidgetBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class BlockingTimeSeriesWidget extends TimeSeriesModelWidgetBase<BlockingCalledActionProvider> {
  
  public BlockingTimeSeriesWidget(Composite parent, BlockingTimeSeriesController controller) {
    super(controller, parent, SWT.MULTI, new BlockingCalledActionProvider());
    // Only the default action group is registered here, unlike the table widgets for blocking
    // threads.
    add(actions.GROUP_DEFAULT);
  }

}
