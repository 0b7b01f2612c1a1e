/*
 * Builds the resource names for a called-method statistic listed per method in a table.
 * getModelName names the table through a method statistic provider and a table transformer.
 * Selecting methods in that table yields a name that uses exactly those methods as called roots,
 * restricted by the method and inline filters the base class builds from them, and the calling
 * name appends SwitchToCalling to it.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticController;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseMethodsAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * This is the class implementation for providing an Called Method
 * statistic by method name.
 *
 */
public final class CalledMethodStatisticControllerImpl
    extends
    AbstractCalledController<CalledMethodStatisticController, TypedTableModel>
    implements
    CalledMethodStatisticController
{
    // Constructors
    /**
     * The Constructor.
     * @param name the name.
     * @param progress the progress reporter.
     * @throws IOException IO problems.
     */
    public CalledMethodStatisticControllerImpl(ResourceName name, ProgressReporter progress)
    throws IOException {
        super(name, progress, true);
    }

    // Helper Methods
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // The selected methods are read on each call and shared by both filter helpers and
        // UseMethodsAsCalledRoots, so roots and filters always refer to the same methods.
        MethodObject[] methods = this.getModel()
                                     .getSelectedMethods();
        MethodFilter methodFilter = this.getFilterForMethods(methods);
        MethodFilter inlineFilter = this.getFilterForInlinedMethods(methods);

        return this.getBaseName()
                   .addElement(
                       new UseMethodsAsCalledRoots(methods, methodFilter, inlineFilter)
                   );
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Derived from the called name rather than rebuilt, which keeps both directions
        // consistent.
        return this.getSelectedCalledNameTotal()
                   .addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        return this.getBaseName()
                   // provider
                   .addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCalledMethodStatisticProvider())
                   // transformer
                   .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }
}
