/*
 * Shows the blocking-called method statistic as a package tree, with the called defaults and the
 * grouping variants. Unlike the table variants, it adds no inlining group.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * <p>
 * Widget for blocking-called-method-statistic-by-package-tree.
 * </p>
 */
public final class BlockingCalledMethodStatisticByPackageTreeWidget extends TreeModelWidgetBase<BlockingCalledActionProvider> {

  public BlockingCalledMethodStatisticByPackageTreeWidget(Composite parent, BlockingCalledMethodStatisticByPackageTreeController controller) {
    super(controller, parent, SWT.MULTI, new BlockingCalledActionProvider());
    add(actions.GROUP_DEFAULT_CALLED);
    add(actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS);
    // Runs after the variant group is added, so the switch to this same view is dropped.
    remove(actions.AS_CALLED_METHOD_STATISTIC_BY_PACKAGE_TREE);
  }
}
