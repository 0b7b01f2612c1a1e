/*
 * Controls a time series view of the network snapshot, backed by a time series provider and a
 * typed time series model rather than a table. It adds no filter element of its own; the selection
 * is turned into a name by the inherited narrowSnapshot.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.TimeSeriesController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Not declared final, unlike the other network controllers here.
 */
public class TimeSeriesControllerImpl extends AbstractCalledController<TimeSeriesController, TypedTimeSeriesModel> implements TimeSeriesController {

	public TimeSeriesControllerImpl(final ResourceName name, final ProgressReporter reporter) throws IOException {

		super(name, reporter, false);
		
	}

	/**
	 * Uses CreateTypedTimeSeriesModel where the table controllers use CreateTypedTableModel.
	 */
	@Override
	protected ResourceName getModelName() {
		
		return this.getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateTimeSeriesProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTimeSeriesModel());

	}

	/**
	 * Passes the current model and the base name to narrowSnapshot and returns its result
	 * unchanged.
	 */
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		
		return this.narrowSnapshot(this.getModel(), this.getBaseName());

	}

	/**
	 * Adds the top-of-stack roots and the switch to calling on top of whatever name narrowSnapshot
	 * returned.
	 */
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
	
		return this.getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());

	}

}
