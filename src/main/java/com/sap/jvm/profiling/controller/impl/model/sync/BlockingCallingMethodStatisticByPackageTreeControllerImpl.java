/*
 * Drives the package-tree view of blocking statistics on the calling side, producing a typed tree
 * model instead of a table. Selections work as in the flat package view: selected package names
 * and two filters built from them form a UsePackagesAsCallingRoots element, and the called-side
 * name is that calling name followed by SwitchToCalled. Only the provider element and the tree
 * model element in the model name differ from the flat view.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * <p>Implements the blocking method statistic view by package tree.</p>
 */
public final class BlockingCallingMethodStatisticByPackageTreeControllerImpl extends AbstractCallingController<BlockingCallingMethodStatisticByPackageTreeController, TypedTreeModel> implements BlockingCallingMethodStatisticByPackageTreeController {

    public BlockingCallingMethodStatisticByPackageTreeControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
        super(resourceName, progressReporter);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Reuses the calling name, so the called view covers the same selected packages.
        return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Package names are read fresh from the tree model on each call.
        PackageName[] packageNames = getModel().getSelectedPackages();
        // Both filters are built from the same package array, one from getFilterForPackages and
        // one from getFilterForInlinedPackages.
        MethodFilter packageFilter = getFilterForPackages(packageNames);
        MethodFilter inlinedPackageFilter = getFilterForInlinedPackages(packageNames);
        return getBaseName().
            addElement(new UsePackagesAsCallingRoots(packageNames, packageFilter, inlinedPackageFilter));
    }

    @Override
    protected ResourceName getModelName() {
        // A tree provider element is followed by CreateTypedTreeModel, where the flat package view
        // uses a table model element.
        return getBaseName().
            addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingCallingMethodStatisticByPackageTreeProvider()).
            addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
    }

}
