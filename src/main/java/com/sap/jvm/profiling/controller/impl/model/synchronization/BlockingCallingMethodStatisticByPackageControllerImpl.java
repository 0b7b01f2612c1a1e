/*
 * Assembles the resource names for a statistic of blocking calling methods grouped by package, as
 * a TypedTableModel. All three names extend getBaseName(). The model name adds a package provider
 * element followed by a table-model element. The calling name adds a UsePackagesAsCallingRoots
 * element made from the selected packages and the two filters derived from them. The called name
 * appends SwitchToCalled to the calling name, so both selection names depend on the package
 * selection at call time.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockingCallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockingCallingMethodStatisticByPackageProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * {@link BlockingCallingMethodStatisticByPackageController} implementation.
 */
public final class BlockingCallingMethodStatisticByPackageControllerImpl extends AbstractCallingController<BlockingCallingMethodStatisticByPackageController, TypedTableModel> implements BlockingCallingMethodStatisticByPackageController
{
    
    /**
     * @param name The resource name on which this controller is based on.
     * @param progressReporter The progress reporter.
     * @throws IOException If the underlying model cannot be obtained.
     */
    public BlockingCallingMethodStatisticByPackageControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException
    {
        // Forwards both arguments to AbstractCallingController without change. That constructor is
        // where the declared IOException can arise.
        super(name, progressReporter);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCallingController#getSelectedCalledNameTotal()
     */
    @Override
    protected ResourceName getSelectedCalledNameTotal()
    {
        // Building on getSelectedCallingNameTotal() means a change to the package roots or filters
        // there also changes this called name.
        ResourceName baseName = getSelectedCallingNameTotal();
        return baseName.addElement(new SwitchToCalled());
     }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCallingController#getSelectedCallingNameTotal()
     */
    @Override
    protected ResourceName getSelectedCallingNameTotal()
    {
        PackageName[] packages = getSelectedPackages();
        // Both filters come from the same packages array read once above. The method filter and
        // inline filter therefore always describe one selection.
        MethodFilter methodFilter = getFilterForPackages(packages);
        MethodFilter inlineFilter = getFilterForInlinedPackages(packages);
        // The selected packages, method filter and inline filter are combined into the single
        // element that marks the calling roots.
        UsePackagesAsCallingRoots callingRoots = new UsePackagesAsCallingRoots(packages, methodFilter, inlineFilter);
        ResourceName baseName = getBaseName();
        return baseName.addElement(callingRoots);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCallingController#getModelName()
     */
    @Override
    protected ResourceName getModelName()
    {
        ResourceName baseName = getBaseName();
        
        // The model name is selection-independent. It is the base name, then the by-package
        // provider element, then CreateTypedTableModel as the last element.
        return baseName.addElement(new CreateBlockingCallingMethodStatisticByPackageProvider()).addElement(new CreateTypedTableModel());
    }
}
