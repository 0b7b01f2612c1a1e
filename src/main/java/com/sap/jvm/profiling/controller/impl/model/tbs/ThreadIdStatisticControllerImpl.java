package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.ThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Implementation of the {@link ThreadIdStatisticController} interface.
 */
public final class ThreadIdStatisticControllerImpl extends AbstractCalledController<ThreadIdStatisticController, TypedTableModel>
                                                   implements ThreadIdStatisticController {

    /**
     * Creates a new <code>ThreadIdStatisticControllerImpl</code> for the given resource with the given progress
     * reporter.
     *
     * @param name
     *            The {@link ResourceName} describing the resource.
     * @param reporter
     *            A non null {@link ProgressReporter} to log progress to.
     * @throws IOException
     *             If the {@link ProfilingSession} corresponding to the given resource name is not available anymore.
     */
    public ThreadIdStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name, reporter, false);
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Calling view: the same thread id filter as the called view, then top of stack as called
        // roots, then switch to calling.
        return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Both the selected ids and the selected names go into one filter element, so one
        // selection narrows by both.
        ThreadElements.FilterByThreadId filterElement = new ThreadElements.FilterByThreadId(
            getModel().getSelectedThreadIds(), getModel().getSelectedThreadNames());
        return getBaseName().addElement(filterElement);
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
        return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateThreadIdStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }
}
