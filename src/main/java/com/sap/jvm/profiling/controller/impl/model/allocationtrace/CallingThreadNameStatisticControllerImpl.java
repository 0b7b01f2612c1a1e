/*
 * Supplies the resource names behind an allocation-trace table of calling statistics grouped by
 * thread name. The calling selection filters the base name by the selected thread names alone. The
 * called selection appends SwitchToCalled to that chain, and the model name appends a statistic
 * provider and then a typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateCallingThreadNameStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByThreadName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

/**
 * Controller for <code>CallingThreadNameStatistic</code> based on
 * allocation traces.
 */
public final class CallingThreadNameStatisticControllerImpl
        extends
        AbstractCallingController<CallingThreadNameStatisticController, TypedTableModel>
        implements CallingThreadNameStatisticController {

    public CallingThreadNameStatisticControllerImpl(ResourceName resourceName,
            ProgressReporter progressReporter) throws IOException {
        super(resourceName, progressReporter);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Starting from the calling name keeps the thread-name filter the same in both directions;
        // only SwitchToCalled is added.
        return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        FilterByThreadName filterElement =
            new FilterByThreadName(getSelectedThreadNames());
        return getBaseName().addElement(filterElement);
    }

    @Override
    protected ResourceName getModelName() {
        // Unlike the selection names, this chain carries no FilterByThreadName element.
        return getBaseName().addElement(
            new CreateCallingThreadNameStatisticProvider()).addElement(
            new CreateTypedTableModel());
    }
}
