/*
 * Shows allocation statistics per thread name and narrows the trace to the names selected in its
 * table. The model name chains a thread-name provider and a typed-table element onto the base
 * name. A selection becomes a name filter, and the calling view adds top-of-stack roots and then
 * SwitchToCalling.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.ThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Implementation for {@link ThreadNameStatisticController}.
 * 
 */
public final class ThreadNameStatisticControllerImpl extends
        AbstractCalledController<ThreadNameStatisticController, TypedTableModel> implements
        ThreadNameStatisticController {

    /**
     * Creates an {@link ThreadNameStatisticControllerImpl}.
     * 
     * @param resourceName
     *            The validated resource name for the controller.
     * @param progress
     *            Should be used to report progress.
     * @throws IOException
     *             In case of an {@link IOException} during obtaining the
     *             model.
     */
    public ThreadNameStatisticControllerImpl(ResourceName resourceName, ProgressReporter progress)
            throws IOException {
        // Passes false, like the other thread-based controllers here.
        super(resourceName, progress, false);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Only names are passed, unlike the thread-id controller, so the filter works on names
        // alone.
        ThreadElements.FilterByThreadName filterElement =
                new ThreadElements.FilterByThreadName(getModel().getSelectedThreadNames());
        return getBaseName().addElement(filterElement);
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Same order as the other thread-based controllers: roots at the top of the stack, then
        // the switch to calling.
        return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(
                new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // Provider then typed-table element, matching the other table controllers.
        return getBaseName()
                .addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateThreadNameStatisticProvider())
                .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }
}
