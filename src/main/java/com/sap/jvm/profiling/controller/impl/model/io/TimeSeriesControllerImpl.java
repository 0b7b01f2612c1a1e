/*
 * Controller for a time-series chart over an I/O trace. Its model name appends a time-series
 * provider and a typed time-series model to the base name. The selection is applied by the
 * inherited narrowSnapshot, using the current model. The calling view is derived from that
 * narrowed name.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.TimeSeriesController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public class TimeSeriesControllerImpl extends AbstractCalledController<TimeSeriesController, TypedTimeSeriesModel>
	implements TimeSeriesController
{
	public TimeSeriesControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException
	{
		super(name, reporter, false);
	}
	
	@Override
	protected ResourceName getModelName()
	{
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateTimeSeriesProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTimeSeriesModel());
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal()
	{
		// The selection comes from the time-series model through narrowSnapshot, not from a row
		// filter as in the thread statistics.
		return narrowSnapshot(getModel(), getBaseName());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() 
	{
		// Top-of-stack roots are set before the switch to calling, in the same order as the thread
		// statistic controllers.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
	}
}
