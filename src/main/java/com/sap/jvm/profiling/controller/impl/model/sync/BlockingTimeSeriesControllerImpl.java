/*
 * Controls a time series of blocking events. Its model is named by appending a blocking
 * time-series provider and a typed time-series model to the base name. The called view does not
 * come from a per-item filter; it comes from narrowSnapshot applied to the current model and the
 * base name. The calling view appends top-of-stack roots and a switch to calling to that result.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingTimeSeriesController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public class BlockingTimeSeriesControllerImpl
	extends AbstractCalledController<BlockingTimeSeriesController, TypedTimeSeriesModel> 
	implements BlockingTimeSeriesController {

	public BlockingTimeSeriesControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, false);
	}

	@Override
	protected ResourceName getModelName() {
		return this.getBaseName()
			.addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingTimeSeriesProvider())
			.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTimeSeriesModel());
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The name is recomputed from the model's current state on every call.
		return narrowSnapshot(this.getModel(), this.getBaseName());
	}


	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The roots are taken from the top of the stack before the switch to calling, on top of
		// the narrowed name.
		return this.getSelectedCalledNameTotal()
			.addElement(new UseTopOfStackAsCalledRoots())
			.addElement(new SwitchToCalling());
	}
}
