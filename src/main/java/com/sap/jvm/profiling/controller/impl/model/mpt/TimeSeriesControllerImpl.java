/*
 * Controller over a typed time-series model, built from the base name through a time-series
 * provider. Its selection name comes from the inherited narrowSnapshot applied to the current
 * model. The calling name appends top-of-stack roots and a switch to the calling view to that
 * selection.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.controller.model.mpt.TimeSeriesController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public class TimeSeriesControllerImpl extends AbstractCalledController<TimeSeriesController, TypedTimeSeriesModel> implements TimeSeriesController {

    public TimeSeriesControllerImpl(final ResourceName name, final ProgressReporter reporter) throws IOException {
        super(name, reporter, false);
    }

    @Override
    protected ResourceName getModelName() {
        return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.mpt.Elements.CreateTimeSeriesProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTimeSeriesModel());
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Selection here is not a thread filter. narrowSnapshot derives the name from the model
        // and the base name, both read at call time.
        return narrowSnapshot(this.getModel(), this.getBaseName());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
    }    
}
