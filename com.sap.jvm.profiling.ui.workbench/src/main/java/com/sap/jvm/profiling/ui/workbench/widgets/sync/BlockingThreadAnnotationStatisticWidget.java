package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * This class is used to visualize the blocking threads grouped by the
 * respective annotation.
 * 
 * 
 */
public final class BlockingThreadAnnotationStatisticWidget extends
		TableModelWidgetBase<BlockingCalledActionProvider> {

	/**
	 * Starts from the called default set and drops the annotation action matching the controller's
	 * own slot, so the view does not list itself.
	 */
	public BlockingThreadAnnotationStatisticWidget(
			final Composite parent,
			final BlockingThreadAnnotationStatisticController controller) {
		super(controller, parent, 2,
				new BlockingCalledActionProvider());
		// default
		add(actions.GROUP_DEFAULT);
		// remove selected annotation
		removeBySlot(controller.getSlot(), actions.GROUP_ANNOTATIONS);
	}

}
