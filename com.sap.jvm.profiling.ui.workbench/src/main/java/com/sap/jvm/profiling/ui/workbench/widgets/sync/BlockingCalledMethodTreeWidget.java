/*
 * Shows the blocking-called method tree with multi-selection, using the default called actions
 * plus the blocked calling method tree.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * <p>
 * Widget for blocking-called-method-tree.
 * </p>
 */
public final class BlockingCalledMethodTreeWidget extends TreeModelWidgetBase<BlockingCalledActionProvider> {

  public BlockingCalledMethodTreeWidget(Composite parent, BlockingCalledMethodTreeController controller) {
    super(controller, parent, SWT.MULTI, new BlockingCalledActionProvider());
    add(actions.GROUP_DEFAULT_CALLED);
    add(actions.GET_SELECTED_BLOCKED_CALLING_METHOD_TREE);
  }
}
