/*
 * Builds the resource names for a called-method statistic by package, presented as a tree rather
 * than a table. The model is produced by a package tree provider followed by CreateTypedTreeModel.
 * Packages selected in that tree become called roots through UsePackagesAsCalledRoots, together
 * with the method and inline filters the base class derives from the same packages. The calling
 * name is that name with SwitchToCalling appended.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * This is the class implementation for providing an Called Method
 * statistic by package tree.
 *
 */
public final class CalledMethodStatisticByPackageTreeControllerImpl
    extends
    AbstractCalledController<CalledMethodStatisticByPackageTreeController, TypedTreeModel>
    implements
    CalledMethodStatisticByPackageTreeController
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
    public CalledMethodStatisticByPackageTreeControllerImpl(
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
        // Each call reads the selection anew and uses the one array for both filters and the root
        // element; this logic matches the package table controller, and only the model type and
        // provider differ.
        PackageName[] packages = this.getModel()
                                     .getSelectedPackages();
        MethodFilter methodFilter = this.getFilterForPackages(packages);
        MethodFilter inlineFilter = this.getFilterForInlinedPackages(packages);

        return this.getBaseName()
                   .addElement(
                       new UsePackagesAsCalledRoots(packages, methodFilter, inlineFilter)
                   );
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Built from the called name, so roots and filters stay identical in both directions.
        return this.getSelectedCalledNameTotal()
                   .addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        return this.getBaseName()
                   // provider
                   .addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCalledMethodStatisticByPackageTreeProvider())
                   // transformer
                   .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
    }
}
