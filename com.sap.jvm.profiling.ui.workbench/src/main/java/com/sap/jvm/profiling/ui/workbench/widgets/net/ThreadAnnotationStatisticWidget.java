package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Widget showing thread annotation statistics.
 */
public final class ThreadAnnotationStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

  /**
   * Creates a new instance of {@link ThreadAnnotationStatisticWidget}
   * 
   * @param parent parent
   * @param controller controller
   */
  public ThreadAnnotationStatisticWidget(Composite parent, ThreadAnnotationStatisticController controller) {
    super(controller, parent, 2, new CalledActionProvider());
    
    add(actions.GROUP_DEFAULT);
    // Annotation actions are removed only for the slot this controller shows, so the other
    // annotation statistics stay reachable from it.
    removeBySlot(controller.getSlot(), actions.GROUP_ANNOTATIONS);
  }
}
