/*
 * Supplies the resource names behind an allocation-trace table of calling methods for a selection
 * of methods. Each name grows from getBaseName(). The calling selection roots the data at the
 * selected methods with a method filter and an inline filter. The called selection appends
 * SwitchToCalled to that, and the model name appends a statistic provider and a typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.CallingMethodStatisticController;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateCallingMethodStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseMethodsAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Controller for <code>CallingMethodStatistic</code> based on allocation traces.
 */
public final class CallingMethodStatisticControllerImpl
        extends
        AbstractCallingController<CallingMethodStatisticController, TypedTableModel>
        implements CallingMethodStatisticController {

    public CallingMethodStatisticControllerImpl(ResourceName resourceName,
            ProgressReporter progressReporter) throws IOException {
        super(resourceName, progressReporter);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Extends the calling name by one element, so both directions use the same method roots
        // and filters.
        return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // selectedMethods feeds both getFilterForMethods and UseMethodsAsCallingRoots, so the
        // roots and the method filter cover the same methods.
        MethodObject[] selectedMethods = getSelectedMethods();
        MethodFilter methodFilter = getFilterForMethods(selectedMethods);
        MethodFilter inlineFilter =
            getFilterForInlinedMethods(getSelectedMethods());
        return getBaseName().addElement(
            new UseMethodsAsCallingRoots(selectedMethods, methodFilter,
                inlineFilter));
    }

    @Override
    protected ResourceName getModelName() {
        return getBaseName().addElement(
            new CreateCallingMethodStatisticProvider()).addElement(
            new CreateTypedTableModel());
    }
}
