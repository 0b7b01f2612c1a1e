/*
 * Table widget for blocked calling-method statistics grouped by class loader, typed on
 * BlockedCallingActionProvider. It enables the default calling, inlining and calling-variant sets,
 * then removes the action matching its own grouping.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockedCallingMethodStatisticByClassLoaderWidget extends TableModelWidgetBase<BlockedCallingActionProvider> {

	public BlockedCallingMethodStatisticByClassLoaderWidget(Composite parent, BlockedCallingMethodStatisticByClassLoaderController controller) {
		super(controller, parent, 2, new BlockedCallingActionProvider());
		add(actions.GROUP_DEFAULT_CALLING);
		add(actions.GROUP_INLINING);
		add(actions.GROUP_CALLING_METHOD_STATISTIC_VARIANTS);
		remove(actions.AS_CALLING_METHOD_STATISTIC_BY_CLASS_LOADER);
	}
}
