/*
 * Builds the resource names for a called statistic grouped by thread id and shown as a table. The
 * model comes from a thread id statistic provider and a table transformer. A selection in that
 * table becomes a FilterByThreadId element on the base name. The calling name then appends
 * UseTopOfStackAsCalledRoots and SwitchToCalling, in that order, since the filter element adds no
 * called roots itself.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * This is the class implementation for providing an Called Thread Id
 * statistic.
 *
 */
public final class CalledThreadIdStatisticControllerImpl
    extends
    AbstractCalledController<CalledThreadIdStatisticController, TypedTableModel>
    implements
    CalledThreadIdStatisticController
{
    // Constructors
    /**
     * The Constructor.
     * @param name the name.
     * @param progress the progress reporter.
     * @throws IOException IO problems.
     */
    public CalledThreadIdStatisticControllerImpl(ResourceName name, ProgressReporter progress)
    throws IOException {
        super(name, progress, true);
    }

    // Helper Methods
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Both the selected ids and the selected thread names are passed, so the filter element
        // carries the names alongside the ids.
        ThreadElements.FilterByThreadId filterElement = new ThreadElements.FilterByThreadId(this.getModel()
                                                                  .getSelectedThreadIds(),
            this.getModel()
                .getSelectedThreadNames());

        return this.getBaseName()
                   .addElement(filterElement);
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // The two elements are appended in this order; reversing them produces a different
        // resource name.
        ResourceName name = this.getSelectedCalledNameTotal()
                                .addElement(new UseTopOfStackAsCalledRoots())
                                .addElement(new SwitchToCalling());

        return name;
    }

    @Override
    protected ResourceName getModelName() {
        return this.getBaseName()
                   // provider
                   .addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCalledThreadIdStatisticProvider())
                   // transformer
                   .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }
}
