/*
 * Shows blocking calling method statistics grouped by class loader as a table, using a
 * BlockingCallingActionProvider whose actions are registered in the constructor.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * This class is used to visualize the structure of the System.
 * 
 * 
 */
public final class BlockingCallingMethodStatisticByClassLoaderWidget extends
		TableModelWidgetBase<BlockingCallingActionProvider> {

	public BlockingCallingMethodStatisticByClassLoaderWidget(
			final Composite parent,
			final BlockingCallingMethodStatisticByClassLoaderController controller) {
		super(controller, parent, 2,
				new BlockingCallingActionProvider());
		// default
		add(actions.GROUP_DEFAULT_CALLING);
		// inlining
		add(actions.GROUP_INLINING);
		// variants
		add(actions.GROUP_CALLING_METHOD_STATISTIC_VARIANTS);
		// The remove comes after the variants group is added, so it drops the action for this same
		// grouping even if that group brought it in.
		remove(actions.AS_CALLING_METHOD_STATISTIC_BY_CLASS_LOADER);
	}

}
