/*
 * Supplies the resource names behind an allocation-trace tree of calling methods grouped by
 * package. The selection side matches the flat package table: the selected packages become calling
 * roots with a method filter and an inline filter, and the called side appends SwitchToCalled.
 * Only the model name differs, appending the tree provider and CreateTypedTreeModel, so the result
 * is a TypedTreeModel rather than a table.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.CallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateCallingMethodStatisticByPackageTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Controller for <code>CallingMethodStatisticByPackageTree</code> based on
 * allocation traces.
 */
public final class CallingMethodStatisticByPackageTreeControllerImpl
        extends
        AbstractCallingController<CallingMethodStatisticByPackageTreeController, TypedTreeModel>
        implements CallingMethodStatisticByPackageTreeController {

    public CallingMethodStatisticByPackageTreeControllerImpl(
            ResourceName resourceName, ProgressReporter progressReporter)
            throws IOException {
        super(resourceName, progressReporter);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Depends on getSelectedCallingNameTotal, so any change to how roots or filters are built
        // there carries over to the called direction.
        return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        PackageName[] selectedPackages = getSelectedPackages();
        // The inline filter is built from the same package array as the method filter, keeping
        // both in step with the roots element below.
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
            new CreateCallingMethodStatisticByPackageTreeProvider())
            .addElement(new CreateTypedTreeModel());
    }
}
