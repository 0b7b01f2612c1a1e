/*
 * Builds a table widget over a BlockedThreadAnnotationStatisticController with a new
 * BlockedCalledActionProvider, adding the default action group.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedThreadAnnotationStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockedThreadAnnotationStatisticWidget extends TableModelWidgetBase<BlockedCalledActionProvider> {

	public BlockedThreadAnnotationStatisticWidget(Composite parent, final BlockedThreadAnnotationStatisticController controller) {
		super(controller, parent, 2, new BlockedCalledActionProvider());

		add(actions.GROUP_DEFAULT);

		// Removal is keyed by the controller's slot within the annotations group, and is made
		// after the default group is added.
		removeBySlot(controller.getSlot(), actions.GROUP_ANNOTATIONS);

	}
	
}
