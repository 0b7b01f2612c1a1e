/*
 * Table widget for blocked-called statistics by thread annotation. It enables the default called
 * set, then drops the called-method-tree action and, for the controller's slot, entries of the
 * called annotation group.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockedCalledThreadAnnotationStatisticWidget extends TableModelWidgetBase<BlockedCalledActionProvider> {

	public BlockedCalledThreadAnnotationStatisticWidget(Composite parent, BlockedCalledThreadAnnotationStatisticController controller) {
		super(controller, parent, 2, new BlockedCalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
		remove(actions.GET_SELECTED_CALLED_METHOD_TREE);
		// Which annotation actions go depends on the slot this widget's controller reports.
		removeBySlot(controller.getSlot(), actions.GROUP_ANNOTATIONS_CALLED);
	}
}
