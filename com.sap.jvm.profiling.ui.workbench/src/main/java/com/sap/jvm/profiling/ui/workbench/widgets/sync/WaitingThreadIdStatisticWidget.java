/*
 * Shows a waiting thread-ID statistic in a multi-selection table with a new
 * BlockedCalledActionProvider.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.WaitingThreadIdStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public final class WaitingThreadIdStatisticWidget extends TableModelWidgetBase<BlockedCalledActionProvider> {

  public WaitingThreadIdStatisticWidget(Composite parent, WaitingThreadIdStatisticController controller) {
    // No actions are registered here, so none of the provider's action groups are added.
    super(controller, parent, SWT.MULTI, new BlockedCalledActionProvider());
  }
  
}
