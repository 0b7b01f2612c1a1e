/*
 * Builds the resource names behind a table of blocked, called-side statistics grouped by package.
 * The selected packages yield a method filter and an inliner filter, and UsePackagesAsCalledRoots
 * on the base name carries all three. The calling name appends SwitchToCalling to that. The model
 * name adds the by-package provider and a typed-table element. Only total variants are overridden
 * here.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedCalledMethodStatisticByPackageProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class BlockedCalledMethodStatisticByPackageControllerImpl extends
        AbstractCalledController<BlockedCalledMethodStatisticByPackageController, TypedTableModel> implements
        BlockedCalledMethodStatisticByPackageController {

    public BlockedCalledMethodStatisticByPackageControllerImpl(ResourceName resourceName, ProgressReporter reporter)
            throws IOException {
        super(resourceName, reporter, true);
    }

    /**
     * The packages are read from the model on each call, and both filters are derived from that
     * same array. This keeps the root element's packages, filter and inliner consistent.
     */
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        PackageName[] packages = getModel().getSelectedPackages();
        MethodFilter filter = getFilterForPackages(packages);
        MethodFilter inliner = getFilterForInlinedPackages(packages);
        return getBaseName().addElement(new UsePackagesAsCalledRoots(packages, filter, inliner));
    }

    /**
     * The total calling name is the total called name with SwitchToCalling appended, so it uses
     * the same package selection.
     */
    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
    }

    /**
     * The model name is built from the base name alone, without data from the selection or from
     * the resource name's last element.
     */
    @Override
    protected ResourceName getModelName() {
        return getBaseName().addElement(new CreateBlockedCalledMethodStatisticByPackageProvider()).addElement(
                new CreateTypedTableModel());
    }

}
