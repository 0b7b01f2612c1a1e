/*
 * Supplies the resource names for a package-tree view of blocking calling methods, backed by a
 * TypedTreeModel. The selection names are built exactly as in the flat package statistic: calling
 * roots come from the selected packages plus two filters derived from them, and the called name
 * adds SwitchToCalled on top of the calling name. The model name differs: it appends a
 * package-tree provider element and then CreateTypedTreeModel to the base name, yielding a tree.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockingCallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockingCallingMethodStatisticByPackageTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * {@link BlockingCallingMethodStatisticByPackageTreeController} implementation.
 */
public final class BlockingCallingMethodStatisticByPackageTreeControllerImpl extends AbstractCallingController<BlockingCallingMethodStatisticByPackageTreeController, TypedTreeModel> implements BlockingCallingMethodStatisticByPackageTreeController
{
    
    /**
     * @param name The resource name on which this controller is based on.
     * @param progressReporter The progress reporter.
     * @throws IOException If the underlying model cannot be obtained.
     */
    public BlockingCallingMethodStatisticByPackageTreeControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException
    {
        // Passes the name and reporter on to AbstractCallingController. IOException from that
        // constructor is not caught here.
        super(name, progressReporter);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCallingController#getSelectedCalledNameTotal()
     */
    @Override
    protected ResourceName getSelectedCalledNameTotal()
    {
        // Chaining from the calling name keeps the package roots and filters identical in both
        // directions; only SwitchToCalled is added.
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
        // Reading the selection once into packages ensures both filters and the roots element
        // below use the same packages.
        MethodFilter methodFilter = getFilterForPackages(packages);
        MethodFilter inlineFilter = getFilterForInlinedPackages(packages);
        // The roots element holds the selected packages with their method filter and inline
        // filter. It is the only element added to the base name for the calling view.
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
        
        // The tree provider element must precede CreateTypedTreeModel. That final element is the
        // one that makes this a tree model rather than a table model.
        return baseName.addElement(new CreateBlockingCallingMethodStatisticByPackageTreeProvider()).addElement(new CreateTypedTreeModel());
    }
}
