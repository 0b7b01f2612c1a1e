/*
 * Builds a table widget over a BlockedCallingThreadAnnotationStatisticController with a new
 * BlockedCallingActionProvider, adding the default calling and calling-annotation groups.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockedCallingThreadAnnotationStatisticWidget extends TableModelWidgetBase<BlockedCallingActionProvider> {

	public BlockedCallingThreadAnnotationStatisticWidget(Composite parent, final BlockedCallingThreadAnnotationStatisticController controller) {
		super(controller, parent, 2, new BlockedCallingActionProvider());

		add(actions.GROUP_DEFAULT_CALLING);

		add(actions.GROUP_ANNOTATIONS_CALLING);

		// Removal is keyed by the controller's slot within the annotation group, so it has to
		// follow the add of that group above.
		removeBySlot(controller.getSlot(), actions.GROUP_ANNOTATIONS_CALLING);

	}
	
}
