/*
 * Supplies the resource names behind an allocation-trace table of calling methods grouped by
 * package. Each name grows from getBaseName() by appended elements. The calling selection roots
 * the data at the selected packages with a method filter and an inline filter. The called
 * selection appends SwitchToCalled to that chain, and the model name appends a statistic provider
 * and then a typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.CallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateCallingMethodStatisticByPackageProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Controller for <code>CallingMethodStatisticByPackage</code> based on
 * allocation traces.
 */
public final class CallingMethodStatisticByPackageControllerImpl
        extends
        AbstractCallingController<CallingMethodStatisticByPackageController, TypedTableModel>
        implements CallingMethodStatisticByPackageController {

    public CallingMethodStatisticByPackageControllerImpl(
            ResourceName resourceName, ProgressReporter progressReporter)
            throws IOException {
        super(resourceName, progressReporter);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Built on the calling name, so both directions share the same packages and filters and
        // differ only by the final SwitchToCalled.
        return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // One array feeds both filter builders and UsePackagesAsCallingRoots, so the roots, the
        // method filter and the inline filter cover the same packages.
        PackageName[] selectedPackages = getSelectedPackages();
        MethodFilter methodFilter = getFilterForPackages(selectedPackages);
        MethodFilter inlineFilter =
            getFilterForInlinedPackages(selectedPackages);
        return getBaseName().addElement(
            new UsePackagesAsCallingRoots(selectedPackages, methodFilter,
                inlineFilter));
    }

    @Override
    protected ResourceName getModelName() {
        return getBaseName().addElement(
            new CreateCallingMethodStatisticByPackageProvider()).addElement(
            new CreateTypedTableModel());
    }
}
