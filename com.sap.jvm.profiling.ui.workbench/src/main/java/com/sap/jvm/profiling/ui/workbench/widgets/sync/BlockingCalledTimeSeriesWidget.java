package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCalledTimeSeriesController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TimeSeriesModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * The BlockingCalledTimeSeriesWidget is used to visualize the structure of the
 * called threads with respect to the blocked time.
 * 
 * 
 */
public class BlockingCalledTimeSeriesWidget extends
		TimeSeriesModelWidgetBase<BlockingCalledActionProvider> {

	/**
	 * Time series view for the called side. It uses the called action provider and only its
	 * GROUP_DEFAULT_CALLED set, with no extra actions.
	 */
	public BlockingCalledTimeSeriesWidget(final Composite parent,
			final BlockingCalledTimeSeriesController controller) {
		super(controller, parent, 2,
				new BlockingCalledActionProvider());
		// default
		add(actions.GROUP_DEFAULT_CALLED);
	}

}
