/*
 * Table widget for a blocked-called filter statistic: the table base receives the controller, the
 * parent composite, the value 2 and a new BlockedCalledActionProvider, and only the default filter
 * action set is enabled.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCalledFilterStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockedCalledFilterStatisticWidget extends TableModelWidgetBase<BlockedCalledActionProvider> {
	
	public BlockedCalledFilterStatisticWidget(Composite parent,
			BlockedCalledFilterStatisticController controller) {
		
		super(controller, parent, 2, new BlockedCalledActionProvider());
		add(actions.GROUP_DEFAULT_FILTER);
	}
}
