/*
 * Shows a blocking-called filter tree with multi-selection and a new BlockingCalledActionProvider,
 * offering only the reduced filter action set.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCalledFilterTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * <p>
 * Widget for blocking-called-filter-tree.
 * </p>
 */
public final class BlockingCalledFilterTreeWidget extends TreeModelWidgetBase<BlockingCalledActionProvider> {

  public BlockingCalledFilterTreeWidget(Composite parent, BlockingCalledFilterTreeController controller) {
    super(controller, parent, SWT.MULTI, new BlockingCalledActionProvider());
    add(actions.GROUP_DEFAULT_FILTER);
  }
}
