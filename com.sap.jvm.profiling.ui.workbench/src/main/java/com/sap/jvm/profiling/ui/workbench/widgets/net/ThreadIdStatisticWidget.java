package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.ThreadIdStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Widget showing thread id statistics.
 */
public final class ThreadIdStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

  /**
   * Creates a new instance of {@link ThreadIdStatisticWidget}.
   * 
   * @param parent parent
   * @param controller controller
   */
  public ThreadIdStatisticWidget(Composite parent, ThreadIdStatisticController controller) {
    super(controller, parent, 2, new CalledActionProvider());
    
    add(actions.GROUP_DEFAULT);
    // Lets the same data be regrouped by thread name. ThreadNameStatisticWidget offers the reverse
    // action.
    add(actions.AS_THREAD_NAME_STATISTIC);
  }
}
