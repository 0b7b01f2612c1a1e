/*
 * Drives the called-side time series of blocking events. The model comes from the base resource
 * name plus a provider element and a typed time-series model element. The called selection is
 * narrowed from the current model by the inherited narrowSnapshot helper.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCalledTimeSeriesController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * <p>Implements the controller for the 'called and caller of blocking' time series</p>.
 */
public class BlockingCalledTimeSeriesControllerImpl extends AbstractCalledController<BlockingCalledTimeSeriesController, TypedTimeSeriesModel> implements BlockingCalledTimeSeriesController {

    public BlockingCalledTimeSeriesControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
        // Passes true as the third argument, where the event and monitor statistic controllers
        // pass false.
        super(resourceName, progressReporter, true);
    }

    @Override
    protected ResourceName getModelName() {
        return getBaseName().
            addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingCalledTimeSeriesProvider()).
            addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTimeSeriesModel());
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // The selection is derived from the model currently shown, on top of the base name, rather
        // than from an explicit list of selected items.
        return narrowSnapshot(getModel(), getBaseName());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Builds on the called name and then appends UseTopOfStackAsCalledRoots before
        // SwitchToCalling, so the calling view starts from the same narrowed selection.
        return getSelectedCalledNameTotal().
            addElement(new UseTopOfStackAsCalledRoots()).
            addElement(new SwitchToCalling());
    }

}
