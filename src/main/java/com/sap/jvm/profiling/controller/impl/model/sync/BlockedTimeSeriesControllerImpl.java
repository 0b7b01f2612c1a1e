/*
 * Builds resource names for a time series of blocked time, and the names that narrow the snapshot
 * to the part the user selects in the time series. Unlike the table controllers, the called name
 * gets no filter element of its own. It delegates to the inherited narrowSnapshot helper, which
 * takes the model and the base name. The calling name is then derived from the narrowed called
 * name with stack-top roots and a switch to calling.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedTimeSeriesController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public class BlockedTimeSeriesControllerImpl extends
		AbstractCalledController<BlockedTimeSeriesController, TypedTimeSeriesModel> implements
		BlockedTimeSeriesController {
	public BlockedTimeSeriesControllerImpl(ResourceName name, ProgressReporter reporter)
			throws IOException {
		super(name, reporter, false);
	}

	@Override
	protected ResourceName getModelName() {
		// The provider element comes first, and the typed time-series element after it builds the
		// model from that provider.
		return getBaseName()
				.addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedTimeSeriesProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTimeSeriesModel());
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The narrowing is left to the inherited helper, which receives the current model, so the
		// result follows its current state.
		return narrowSnapshot(getModel(), getBaseName());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The roots are set before the switch, so the calling view starts from the stack tops of
		// the narrowed samples.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots())
				.addElement(new SwitchToCalling());
	}
}
