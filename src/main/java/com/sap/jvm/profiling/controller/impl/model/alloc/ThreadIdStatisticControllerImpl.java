/*
 * Shows allocation statistics per thread id and narrows the trace to the threads selected in its
 * table. The model is the base name plus a thread-id provider and a typed-table element. The
 * selection becomes a thread-id filter on the base name, and the calling view adds top-of-stack
 * roots and then SwitchToCalling.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.ThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Implementation for {@link ThreadIdStatisticController}.
 * 
 */
public final class ThreadIdStatisticControllerImpl extends
        AbstractCalledController<ThreadIdStatisticController, TypedTableModel> implements
        ThreadIdStatisticController {

    /**
     * Creates an {@link ThreadIdStatisticControllerImpl}.
     * 
     * @param resourceName
     *            The validated resource name for the controller.
     * @param progress
     *            Should be used to report progress.
     * @throws IOException
     *             In case of an {@link IOException} during obtaining the
     *             model.
     */
    public ThreadIdStatisticControllerImpl(ResourceName resourceName, ProgressReporter progress)
            throws IOException {
        // Passes false, like the other thread-based controllers here.
        super(resourceName, progress, false);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Both the selected ids and the selected names are taken from the model and passed
        // together, so the filter element gets the names along with the ids.
        ThreadElements.FilterByThreadId filterElement =
                new ThreadElements.FilterByThreadId(getModel().getSelectedThreadIds(), getModel().getSelectedThreadNames());
        return getBaseName().addElement(filterElement);
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Top-of-stack roots come before SwitchToCalling, so the calling view starts from the
        // frames where the allocations happened.
        return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(
                new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // Provider then typed-table element, as in the other table controllers.
        return getBaseName()
                .addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateThreadIdStatisticProvider())
                .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }
}
