package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.SocketLatencyStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Widget showing statistics for a {@link SocketLatencyStatisticController}
 */
public final class SocketLatencyStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {
  /**
   * Creates a new instance of {@link SocketLatencyStatisticWidget}.
   * 
   * @param parent parent
   * @param controller controller
   */
  public SocketLatencyStatisticWidget(Composite parent, SocketLatencyStatisticController controller) {
    // Unlike the other widgets here, this one adds and removes no actions. It offers only what the
    // base class sets up with the provider.
    super(controller, parent, 2, new CalledActionProvider());
  }
}
