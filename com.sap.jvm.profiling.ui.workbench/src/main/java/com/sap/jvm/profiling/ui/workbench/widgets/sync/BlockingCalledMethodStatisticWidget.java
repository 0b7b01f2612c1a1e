/*
 * Shows the ungrouped blocking-called method statistic in a table. It has the broadest action list
 * here: the called defaults, inlining, the grouping variants, method filtering and the blocked
 * calling method tree.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * <p>
 * Widget for blocking-called-method-statistic.
 * </p>
 */
public final class BlockingCalledMethodStatisticWidget extends TableModelWidgetBase<BlockingCalledActionProvider> {

  public BlockingCalledMethodStatisticWidget(Composite parent, BlockingCalledMethodStatisticController controller) {
    super(controller, parent, SWT.MULTI, new BlockingCalledActionProvider());
    add(actions.GROUP_DEFAULT_CALLED);
    add(actions.GROUP_INLINING);
    add(actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS);
    add(actions.FILTER_BY_METHOD);
    // Comes after the variant group is added, so the switch back to this same view is taken out
    // again.
    remove(actions.AS_CALLED_METHOD_STATISTIC);
    add(actions.GET_SELECTED_BLOCKED_CALLING_METHOD_TREE);
  }
}
