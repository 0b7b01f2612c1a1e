/*
 * Shows blocking-called time per thread id in a table, with the called defaults, a switch to the
 * thread name view and the blocked called thread group.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCalledThreadIdStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * <p>
 * Widget for blocking-called-thread-id-statistic.
 * </p>
 */
public final class BlockingCalledThreadIdStatisticWidget extends TableModelWidgetBase<BlockingCalledActionProvider> {

  public BlockingCalledThreadIdStatisticWidget(Composite parent, BlockingCalledThreadIdStatisticController controller) {
    super(controller, parent, SWT.MULTI, new BlockingCalledActionProvider());
    add(actions.GROUP_DEFAULT_CALLED);
    add(actions.AS_CALLED_THREAD_NAME_STATISTIC);
    add(actions.GROUP_BLOCKED_THREADS_CALLED);
  }
}
