/*
 * Shows blocking-called time per thread name in a table, with the called defaults, a switch to the
 * thread id view and the blocked called thread group.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCalledThreadNameStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * <p>
 * Widget for blocking-called-thread-name-statistic.
 * </p>
 */
public final class BlockingCalledThreadNameStatisticWidget extends TableModelWidgetBase<BlockingCalledActionProvider> {

  public BlockingCalledThreadNameStatisticWidget(Composite parent, BlockingCalledThreadNameStatisticController controller) {
    super(controller, parent, SWT.MULTI, new BlockingCalledActionProvider());
    add(actions.GROUP_DEFAULT_CALLED);
    add(actions.AS_CALLED_THREAD_ID_STATISTIC);
    add(actions.GROUP_BLOCKED_THREADS_CALLED);
  }
}
