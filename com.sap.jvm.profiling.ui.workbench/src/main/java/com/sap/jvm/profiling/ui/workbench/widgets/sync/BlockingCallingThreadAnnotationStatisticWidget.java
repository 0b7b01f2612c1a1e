package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * This class is used to visualize the calling threads that were annotated with
 * the respective annotation.
 * 
 * 
 */
public final class BlockingCallingThreadAnnotationStatisticWidget extends
		TableModelWidgetBase<BlockingCallingActionProvider> {

	/**
	 * The calling annotation group is already in the default set. Adding it again and then
	 * dropping the entry for the controller's own slot keeps this view from offering itself.
	 */
	public BlockingCallingThreadAnnotationStatisticWidget(
			final Composite parent,
			final BlockingCallingThreadAnnotationStatisticController controller) {
		super(controller, parent, 2,
				new BlockingCallingActionProvider());
		// default
		add(actions.GROUP_DEFAULT_CALLING);
		// annotations
		add(actions.GROUP_ANNOTATIONS_CALLING);
		// remove selected
		removeBySlot(controller.getSlot(), actions.GROUP_ANNOTATIONS_CALLING);
	}

}
