package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.ThreadNameStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Widget showing thread name statistics.
 */
public final class ThreadNameStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

  /**
   * Creates a new instance of {@link ThreadNameStatisticWidget}.
   * 
   * @param parent parent
   * @param controller controller
   */
  public ThreadNameStatisticWidget(Composite parent, ThreadNameStatisticController controller) {
    super(controller, parent, 2, new CalledActionProvider());
    
    add(actions.GROUP_DEFAULT);
    // Lets the same data be regrouped by thread id. ThreadIdStatisticWidget offers the reverse
    // action.
    add(actions.AS_THREAD_ID_STATISTIC);
  }
}
