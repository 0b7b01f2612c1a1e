/*
 * Drives a flat table of blocking statistics grouped by package on the calling side. The model
 * name is the base resource name plus a provider element and a typed table model element. Selected
 * package names, with two filters built from them, become a UsePackagesAsCallingRoots element, and
 * the called-side name appends SwitchToCalled to that calling name, so both directions share the
 * same packages.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * <p>Implements the blocking method statistic view by package.</p>
 */
public final class BlockingCallingMethodStatisticByPackageControllerImpl extends AbstractCallingController<BlockingCallingMethodStatisticByPackageController, TypedTableModel> implements BlockingCallingMethodStatisticByPackageController {

    public BlockingCallingMethodStatisticByPackageControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
        super(resourceName, progressReporter);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Built on the calling name, so the called view follows any change to how packages become
        // roots.
        return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        PackageName[] packageNames = getModel().getSelectedPackages();
        // One filter from getFilterForPackages and one from getFilterForInlinedPackages are both
        // built from the same package array.
        MethodFilter packageFilter = getFilterForPackages(packageNames);
        MethodFilter inlinedPackageFilter = getFilterForInlinedPackages(packageNames);
        return getBaseName().
            addElement(new UsePackagesAsCallingRoots(packageNames, packageFilter, inlinedPackageFilter));
    }

    @Override
    protected ResourceName getModelName() {
        // The provider element is added before the table model element on top of the base name.
        return getBaseName().
            addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingCallingMethodStatisticByPackageProvider()).
            addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

}
