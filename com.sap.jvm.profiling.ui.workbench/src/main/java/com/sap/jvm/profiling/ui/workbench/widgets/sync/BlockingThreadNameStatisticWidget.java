/*
 * Sets up a multi-selection table over a blocking thread-name statistic controller, using a new
 * BlockingCalledActionProvider.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingThreadNameStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public final class BlockingThreadNameStatisticWidget extends TableModelWidgetBase<BlockingCalledActionProvider> {

  public BlockingThreadNameStatisticWidget(Composite parent, BlockingThreadNameStatisticController controller) {
    super(controller, parent, SWT.MULTI, new BlockingCalledActionProvider());
    // Registers the default action group, the switch to the thread-ID statistic and the
    // blocked-threads group, in that order.
    add(actions.GROUP_DEFAULT);
    add(actions.AS_THREAD_ID_STATISTIC);
    add(actions.GROUP_BLOCKED_THREADS);
  }
  
}
