package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.OpenSocketStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Widget showing open socket statistics.
 */
public final class OpenSocketStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

  /**
   * Creates a new instance of {@link OpenSocketStatisticWidget}
   * 
   * @param parent parent
   * @param controller controller
   */
  public OpenSocketStatisticWidget(Composite parent, OpenSocketStatisticController controller) {
    super(controller, parent, 2, new CalledActionProvider());
    
    add(actions.GROUP_DEFAULT);
    // Kept after adding the default group, whose actions these lines trim. An open socket
    // statistic offers no socket or open socket drill-down on itself, but it does offer the
    // detailed and latency views.
    remove(actions.GET_SELECTED_SOCKET_STATISTIC);
    remove(actions.GET_SELECTED_OPEN_SOCKET_STATISTIC);
    add(actions.GET_SELECTED_DETAILED_SOCKET_STATISTIC);
    add(actions.GET_SELECTED_SOCKET_LATENCY_STATISTIC);
  }
}
