/*
 * Builds the resource names for a blocking method statistic grouped by package and shown as a
 * tree, not a table. Selection handling is identical to the flat package controller. The selected
 * packages, a package filter and an inlined-method filter form UsePackagesAsCalledRoots. The
 * calling view appends SwitchToCalling to that total name. Only the model differs: a tree provider
 * wrapped in a typed tree model.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingCalledMethodStatisticByPackageTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class BlockingCalledMethodStatisticByPackageTreeControllerImpl extends AbstractCalledController<BlockingCalledMethodStatisticByPackageTreeController, TypedTreeModel>
      implements BlockingCalledMethodStatisticByPackageTreeController {

    public BlockingCalledMethodStatisticByPackageTreeControllerImpl(ResourceName baseName, ProgressReporter progressReporter) throws IOException {
        super(baseName, progressReporter, true);
    }

    /**
     * The selected packages are read once, so the roots and both filters match the same selection
     * even though the view is a tree.
     */
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        PackageName[] selectedPackages = getModel().getSelectedPackages();
        MethodFilter methodFilter = getFilterForPackages(selectedPackages);
        // Methods inlined from the selected packages get their own filter, passed as the refined
        // filter beside the plain one.
        MethodFilter refinedFilter = getFilterForInlinedPackages(selectedPackages);
        return getBaseName().addElement(new UsePackagesAsCalledRoots(selectedPackages, methodFilter, refinedFilter));
    }

    /**
     * Starts from the total called name, so the caller view is rooted at the same packages.
     */
    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // The tree provider needs no arguments, and CreateTypedTreeModel is what makes this a tree
        // model instead of the table model of the flat variant.
        return getBaseName()
              .addElement(new CreateBlockingCalledMethodStatisticByPackageTreeProvider())
              .addElement(new CreateTypedTreeModel());
    }

}
