/*
 * Builds the resource names for a called statistic grouped by thread name and shown as a table.
 * The model is named by a thread name statistic provider followed by a table transformer. Thread
 * names selected in that table become a FilterByThreadName element appended to the base name. The
 * calling name extends that filtered name with UseTopOfStackAsCalledRoots and then
 * SwitchToCalling, since the filter element adds no called roots itself.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * This is the class implementation for providing an Called Thread name
 * statistic.
 *
 */
public final class CalledThreadNameStatisticControllerImpl
    extends
    AbstractCalledController<CalledThreadNameStatisticController, TypedTableModel>
    implements
    CalledThreadNameStatisticController
{
    // Constructors
    /**
     * The Constructor.
     * @param name the name.
     * @param progress the progress reporter.
     * @throws IOException IO problems.
     */
    public CalledThreadNameStatisticControllerImpl(ResourceName name, ProgressReporter progress)
    throws IOException {
        super(name, progress, true);
    }

    // Helper Methods
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Only names are passed here, while the thread id controller also passes ids; the
        // selection is read on every call.
        ThreadElements.FilterByThreadName filterElement = new ThreadElements.FilterByThreadName(this.getModel()
                                                                      .getSelectedThreadNames());

        return this.getBaseName()
                   .addElement(filterElement);
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Reusing the called name keeps the same thread filter in the calling view.
        ResourceName name = this.getSelectedCalledNameTotal()
                                .addElement(new UseTopOfStackAsCalledRoots())
                                .addElement(new SwitchToCalling());

        return name;
    }

    @Override
    protected ResourceName getModelName() {
        return this.getBaseName()
                   // provider
                   .addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCalledThreadNameStatisticProvider())
                   // transformer
                   .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }
}
