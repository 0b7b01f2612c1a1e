/*
 * Controller over a typed table of per-thread-name statistics, built from the base name through a
 * thread-name statistic provider and a typed table model. The selection name narrows the base name
 * to the thread names picked in the model. The calling name appends top-of-stack roots and a
 * switch to the calling view.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.controller.model.mpt.ThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class ThreadNameStatisticControllerImpl extends AbstractCalledController<ThreadNameStatisticController, TypedTableModel> implements ThreadNameStatisticController {

    public ThreadNameStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name, reporter, false);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Only the selected names are passed to the filter, with no thread ids, unlike the
        // thread-id controller.
        final ThreadElements.FilterByThreadName filterElement = new ThreadElements.FilterByThreadName(getModel().getSelectedThreadNames());
        return getBaseName().addElement(filterElement);
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.mpt.Elements.CreateThreadNameStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }
}
