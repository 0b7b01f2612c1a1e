package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.ThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Implementation of the {@link ThreadNameStatisticController} interface.
 */
public final class ThreadNameStatisticControllerImpl extends AbstractCalledController<ThreadNameStatisticController, TypedTableModel>
                                                     implements ThreadNameStatisticController {

    /**
     * Creates a new <code>ThreadNameStatisticControllerImpl</code> for the given resource with the given progress
     * reporter.
     *
     * @param name
     *            The {@link ResourceName} describing the resource.
     * @param reporter
     *            A non null {@link ProgressReporter} to log progress to.
     * @throws IOException
     *             If the {@link ProfilingSession} corresponding to the given resource name is not available anymore.
     */
    public ThreadNameStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name, reporter, false);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Only the selected thread names are used here. Thread ids play no part, unlike the thread
        // id controller.
        ThreadElements.FilterByThreadName filterElement = new ThreadElements.FilterByThreadName(getModel().getSelectedThreadNames());
        return getBaseName().addElement(filterElement);
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Calling view: the same name filter as the called view, then top of stack as called
        // roots, then switch to calling.
        return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
    }

    /**
     * Returns the resource name for the model.
     *
     * @return The resource name for the model.
     */
    @Override
    protected ResourceName getModelName() {
        // The statistic provider element comes before the typed table model element, so the table
        // is built from that provider on the base name.
        return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateThreadNameStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }
}
