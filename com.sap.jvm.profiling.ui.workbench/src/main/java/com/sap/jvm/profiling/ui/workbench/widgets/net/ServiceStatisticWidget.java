package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.ServiceStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Statistic widget for {@link ServiceStatisticController}
 */
public final class ServiceStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

  /**
   * Creates a new instance of {@link ServiceStatisticWidget}.
   * 
   * @param parent parent
   * @param controller controller
   */
  public ServiceStatisticWidget(Composite parent, ServiceStatisticController controller) {
    super(controller, parent, 2, new CalledActionProvider());

    add(actions.GROUP_DEFAULT);
    add(actions.GET_SELECTED_DETAILED_SOCKET_STATISTIC);
    add(actions.GET_SELECTED_SOCKET_LATENCY_STATISTIC);
    // Done last, after the default group has been added, so the group cannot bring it back. A
    // service statistic offers no action that opens a service statistic for its own selection.
    remove(actions.GET_SELECTED_SERVICE_STATISTIC);
  }
}
