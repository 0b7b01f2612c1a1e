/*
 * Time-series widget for blocked-called data with only the default called action set enabled.
 * Unlike its sibling widgets, the class is not final, so it can be subclassed.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCalledTimeSeriesController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TimeSeriesModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public class BlockedCalledTimeSeriesWidget extends TimeSeriesModelWidgetBase<BlockedCalledActionProvider> {

	public BlockedCalledTimeSeriesWidget(Composite parent, BlockedCalledTimeSeriesController controller) {
		super(controller, parent, 2, new BlockedCalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
	}
}
