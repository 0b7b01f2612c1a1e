/*
 * Shows the blocking-called method statistic grouped by package in a multi-selection table, with
 * the called defaults, inlining and the grouping variants.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * <p>
 * Widget for blocking-called-method-statistic-by-package.
 * </p>
 */
public final class BlockingCalledMethodStatisticByPackageWidget extends TableModelWidgetBase<BlockingCalledActionProvider> {

  public BlockingCalledMethodStatisticByPackageWidget(Composite parent, BlockingCalledMethodStatisticByPackageController controller) {
    super(controller, parent, SWT.MULTI, new BlockingCalledActionProvider());
    add(actions.GROUP_DEFAULT_CALLED);
    add(actions.GROUP_INLINING);
    add(actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS);
    // Placed after the variant group is added, so the entry that would reopen this same view is
    // removed.
    remove(actions.AS_CALLED_METHOD_STATISTIC_BY_PACKAGE);
  }
}
