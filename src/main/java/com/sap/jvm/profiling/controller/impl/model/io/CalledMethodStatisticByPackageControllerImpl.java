/*
 * Builds the resource names for a called-method statistic grouped by package and shown as a table.
 * The model name is the base name plus a package statistic provider and a table transformer.
 * Selecting packages in that table yields a new name whose called roots are those packages,
 * narrowed by the method and inline filters the base class derives from them. The calling name is
 * that result with SwitchToCalling appended.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * This is the class implementation for providing an Called Method
 * statistic by package.
 *
 */
public final class CalledMethodStatisticByPackageControllerImpl
    extends
    AbstractCalledController<CalledMethodStatisticByPackageController, TypedTableModel>
    implements
    CalledMethodStatisticByPackageController
{
    // Constructors
    /**
     * The Constructor.
     * @param name the name.
     * @param progress the progress reporter.
     * @throws IOException IO exceptions.
     */
    public CalledMethodStatisticByPackageControllerImpl(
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
        // Packages are read from the current selection on each call; the same array drives both
        // filters and UsePackagesAsCalledRoots, so they cannot disagree.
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
        // Depends on the called name, so both views change together whenever the selection does.
        return this.getSelectedCalledNameTotal()
                   .addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        return this.getBaseName()
                   // provider
                   .addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCalledMethodStatisticByPackageProvider())
                   // transformer
                   .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }
}
