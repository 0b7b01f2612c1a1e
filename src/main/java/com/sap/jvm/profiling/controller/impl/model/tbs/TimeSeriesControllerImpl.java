package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.TimeSeriesController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Implementation of TimeSeriesController interface.
 */
public class TimeSeriesControllerImpl extends AbstractCalledController<TimeSeriesController, TypedTimeSeriesModel>
    implements TimeSeriesController {


    /**
     * Creates a new <code>TimeSeriesControllerImpl</code> for the given resource with the given
     * progress reporter.
     *
     * @param name The {@link ResourceName} describing the resource.
     * @param reporter A non null {@link ProgressReporter} to log progress to.
     * @throws IOException If the {@link ProfilingSession} corresponding to the given resource name
     * is not available anymore.
     */
    public TimeSeriesControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name, reporter, false);
    }


    @Override
    protected ResourceName getModelName() {
        // The time series provider element comes before the typed time series model element that
        // consumes it.
        return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateTimeSeriesProvider()).addElement(
            new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTimeSeriesModel());
    }


    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // The selection is expressed by narrowSnapshot on the base name from the current model,
        // not by a thread filter element.
        return narrowSnapshot(getModel(), getBaseName());
    }


    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Calling view: the narrowed called name, then top of stack as called roots, then switch
        // to calling.
        return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(
            new SwitchToCalling());
    }

}
