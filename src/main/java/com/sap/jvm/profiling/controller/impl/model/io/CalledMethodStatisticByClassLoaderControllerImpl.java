/*
 * Builds the resource names for a called-method statistic grouped by class loader and shown as a
 * table. The table's name comes from a fixed provider and transformer pair. Drill-down names are
 * taken from the classes selected in the model, not from loaders: those classes, plus the method
 * and inline filters the base class derives from them, become the called roots. The calling
 * variant appends SwitchToCalling to that same name.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * This is the class implementation for providing an Called Method
 * statistic by class loader.
 *
 */
public final class CalledMethodStatisticByClassLoaderControllerImpl
    extends
    AbstractCalledController<CalledMethodStatisticByClassLoaderController, TypedTableModel>
    implements
    CalledMethodStatisticByClassLoaderController
{
    // Constructors
    /**
     * The Constructor.
     * 
     * @param name
     *            the name.
     * @param progress
     *            the progress reporter.
     * @throws IOException IO exceptions.
     */
    public CalledMethodStatisticByClassLoaderControllerImpl(
        ResourceName name,
        ProgressReporter progress)
        throws
        IOException
    {
        super(name, progress, true);
    }

    // Helper Methods
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // The array is read once per call and passed unchanged to both filter helpers and to
        // UseClassesAsCalledRoots, which keeps roots and filters consistent.
        ClassObject[] classes = this.getModel()
                                    .getSelectedClasses();
        MethodFilter methodFilter = this.getFilterForClasses(classes);
        MethodFilter inlineFilter = this.getFilterForInlinedClasses(classes);

        return this.getBaseName()
                   .addElement(
                       new UseClassesAsCalledRoots(classes, methodFilter, inlineFilter)
                   );
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        return this.getSelectedCalledNameTotal()
                   .addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // Unlike the selected names, this reads neither the model nor the last element of the
        // resource name.
        return this.getBaseName()
                   // provider
                   .addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCalledMethodStatisticByClassLoaderProvider())
                   // transformer
                   .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }
}
