/*
 * Shows a blocking-called filter statistic as a multi-selection table backed by a new
 * BlockingCalledActionProvider, and offers only the filter method group and snapshot creation.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCalledFilterStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * <p>
 * Widget for blocking-called-filter-statistic.
 * </p>
 */
public final class BlockingCalledFilterStatisticWidget extends TableModelWidgetBase<BlockingCalledActionProvider> {

  public BlockingCalledFilterStatisticWidget(Composite parent, BlockingCalledFilterStatisticController controller) {
    super(controller, parent, SWT.MULTI, new BlockingCalledActionProvider());
    add(actions.GROUP_DEFAULT_FILTER);
  }
}
