/*
 * Shows a waiting thread-name statistic in a multi-selection table with a new
 * BlockedCalledActionProvider.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.WaitingThreadNameStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public final class WaitingThreadNameStatisticWidget extends TableModelWidgetBase<BlockedCalledActionProvider> {
  
  public WaitingThreadNameStatisticWidget(Composite parent, WaitingThreadNameStatisticController controller) {
    // As in the thread-ID variant, the constructor registers no actions after building the table.
    super(controller, parent, SWT.MULTI, new BlockedCalledActionProvider());
  }

}
