package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledTimeSeriesController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Implementations of the interface {@link CalledTimeSeriesController}.
 */
public class CalledTimeSeriesControllerImpl 
	 extends AbstractCalledController<CalledTimeSeriesController, TypedTimeSeriesModel> 
	 implements CalledTimeSeriesController {
    
	/**
	 * Constructs a new CalledTimeSeries controller.
	 * @param name a resource name
	 * @param reporter a progress reporter
	 * @throws IOException in case of a previous IO error
	 */
	public CalledTimeSeriesControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, true);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ResourceName getModelName() {
		// The time series provider is paired with CreateTypedTimeSeriesModel to match the
		// TypedTimeSeriesModel type parameter.
		return getBaseName()
			.addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCalledTimeSeriesProvider())
			.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTimeSeriesModel());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The selection is applied to the base name through the inherited narrowSnapshot instead
		// of adding a roots element directly.
		return narrowSnapshot(getModel(), getBaseName());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Narrowing sets no called roots here, so the top of stack becomes the roots before
		// switching to the calling view.
		return getSelectedCalledNameTotal().
			addElement(new UseTopOfStackAsCalledRoots()).
			addElement(new SwitchToCalling());
	}
}
