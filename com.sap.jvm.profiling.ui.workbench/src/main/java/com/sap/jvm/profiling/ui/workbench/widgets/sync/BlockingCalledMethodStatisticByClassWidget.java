/*
 * Shows the blocking-called method statistic grouped by class in a multi-selection table, with the
 * called defaults, inlining and the other grouping variants.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticByClassController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * <p>
 * Widget for blocking-called-method-statistic-by-class.
 * </p>
 */
public final class BlockingCalledMethodStatisticByClassWidget extends TableModelWidgetBase<BlockingCalledActionProvider> {

  public BlockingCalledMethodStatisticByClassWidget(Composite parent, BlockingCalledMethodStatisticByClassController controller) {
    super(controller, parent, SWT.MULTI, new BlockingCalledActionProvider());
    add(actions.GROUP_DEFAULT_CALLED);
    add(actions.GROUP_INLINING);
    add(actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS);
    // Must follow the add of the variant group; otherwise the switch to this same view would stay
    // in the menu.
    remove(actions.AS_CALLED_METHOD_STATISTIC_BY_CLASS);
  }
}
