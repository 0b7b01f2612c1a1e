/*
 * Builds a time-series widget over a BlockedTimeSeriesController with a new
 * BlockedCalledActionProvider, adding only the default action group with no removals.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedTimeSeriesController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TimeSeriesModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public class BlockedTimeSeriesWidget extends TimeSeriesModelWidgetBase<BlockedCalledActionProvider> {

	public BlockedTimeSeriesWidget(Composite parent, final BlockedTimeSeriesController controller) {
		super(controller, parent, 2, new BlockedCalledActionProvider());

		add(actions.GROUP_DEFAULT);

	}
	
}
