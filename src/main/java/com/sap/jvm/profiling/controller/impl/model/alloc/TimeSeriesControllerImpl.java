package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.TimeSeriesController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Implementation for {@link TimeSeriesController}.
 * 
 */
public class TimeSeriesControllerImpl extends
        AbstractCalledController<TimeSeriesController, TypedTimeSeriesModel> implements
        TimeSeriesController {

    /**
     * Creates an {@link TimeSeriesControllerImpl}.
     * 
     * @param resourceName
     *            The validated resource name for the controller.
     * @param progress
     *            Should be used to report progress.
     * @throws IOException
     *             In case of an {@link IOException} during obtaining the
     *             model.
     */
    public TimeSeriesControllerImpl(ResourceName resourceName, ProgressReporter progress)
            throws IOException {
        // Passes false, like the thread-based controllers.
        super(resourceName, progress, false);
    }

    @Override
    protected ResourceName getModelName() {
        // Builds a typed time series model rather than a table model from the provider.
        return getBaseName()
                .addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateTimeSeriesProvider())
                .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTimeSeriesModel());
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // The selection is applied by narrowing the base name according to the current model.
        return narrowSnapshot(getModel(), getBaseName());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Makes the top of stack the called roots before switching to the calling view.
        return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(
                new SwitchToCalling());
    }
}
