/*
 * Controller over a typed table of per-thread-id statistics, built from the base name through a
 * thread-id statistic provider and a typed table model. The selection name narrows the base name
 * to the threads picked in the model. The calling name builds on it by taking top-of-stack frames
 * as roots and switching to the calling view.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.controller.model.mpt.ThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class ThreadIdStatisticControllerImpl extends AbstractCalledController<ThreadIdStatisticController, TypedTableModel> implements ThreadIdStatisticController {

    public ThreadIdStatisticControllerImpl(ResourceName resourceName, ProgressReporter reporter) throws IOException {
        super(resourceName, reporter, false);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Both the selected ids and the selected names go into the filter. They are read from the
        // model at each call, so a new selection gives a new name.
        final ThreadElements.FilterByThreadId filterElement = new ThreadElements.FilterByThreadId(getModel().getSelectedThreadIds(), getModel().getSelectedThreadNames());
        return getBaseName().addElement(filterElement);
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.mpt.Elements.CreateThreadIdStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }
}
