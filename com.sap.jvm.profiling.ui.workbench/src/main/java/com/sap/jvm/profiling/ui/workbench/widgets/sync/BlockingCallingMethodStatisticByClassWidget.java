/*
 * Shows blocking calling method statistics grouped by class as a table, using a
 * BlockingCallingActionProvider whose actions are set in the constructor.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticByClassController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * This class is used to visualize the structure of the System.
 * 
 * 
 */
public final class BlockingCallingMethodStatisticByClassWidget extends
		TableModelWidgetBase<BlockingCallingActionProvider> {

	public BlockingCallingMethodStatisticByClassWidget(
			final Composite parent,
			final BlockingCallingMethodStatisticByClassController controller) {
		super(controller, parent, 2,
				new BlockingCallingActionProvider());
		// default
		add(actions.GROUP_DEFAULT_CALLING);
		// inlining
		add(actions.GROUP_INLINING);
		// variants
		add(actions.GROUP_CALLING_METHOD_STATISTIC_VARIANTS);
		// This follows the add of the variants group, so the action for the class grouping already
		// shown is taken out even if the group included it.
		remove(actions.AS_CALLING_METHOD_STATISTIC_BY_CLASS);
	}
	

}
