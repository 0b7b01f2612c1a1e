/*
 * Shows a blocking-called thread annotation statistic in a table, with the called defaults minus
 * the called method tree.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * <p>
 * Widget for blocking-called-thread-annotation-statistic.
 * </p>
 */
public final class BlockingCalledThreadAnnotationStatisticWidget extends TableModelWidgetBase<BlockingCalledActionProvider> {

  public BlockingCalledThreadAnnotationStatisticWidget(Composite parent, BlockingCalledThreadAnnotationStatisticController controller) {
    super(controller, parent, SWT.MULTI, new BlockingCalledActionProvider());
    add(actions.GROUP_DEFAULT_CALLED);
    remove(actions.GET_SELECTED_CALLED_METHOD_TREE);
    // The controller's slot picks which entry of the called annotation group is removed, so each
    // instance keeps a different set of annotation actions.
    removeBySlot(controller.getSlot(), actions.GROUP_ANNOTATIONS_CALLED);
  }
}
