package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.SocketStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Widget showing socket statistics.
 */
public final class SocketStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

  /**
   * Creates a new instance of {@link SocketStatisticWidget} 
   * 
   * @param parent parent
   * @param controller controller
   */
  public SocketStatisticWidget(Composite parent, SocketStatisticController controller) {
    super(controller, parent, 2, new CalledActionProvider());
    
    add(actions.GROUP_DEFAULT);
    // Kept after adding the default group, whose actions it trims. A socket statistic does not
    // offer itself again, but it does offer the detailed and latency views.
    remove(actions.GET_SELECTED_SOCKET_STATISTIC);
    add(actions.GET_SELECTED_DETAILED_SOCKET_STATISTIC);
    add(actions.GET_SELECTED_SOCKET_LATENCY_STATISTIC);
  }
}
