/*
 * Supplies the resource names behind an allocation-trace table of calling statistics grouped by
 * thread id. The calling selection filters the base name by the selected thread ids and thread
 * names. The called selection appends SwitchToCalled to that chain, and the model name appends a
 * statistic provider and then a typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.CallingThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateCallingThreadIdStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByThreadId;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

/**
 * Controller for <code>CallingThreadIdStatistic</code> based on
 * allocation traces.
 */
public final class CallingThreadIdStatisticControllerImpl
        extends
        AbstractCallingController<CallingThreadIdStatisticController, TypedTableModel>
        implements CallingThreadIdStatisticController {

    public CallingThreadIdStatisticControllerImpl(ResourceName resourceName,
            ProgressReporter progressReporter) throws IOException {
        super(resourceName, progressReporter);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Both the selected ids and the selected names go into one FilterByThreadId element, so
        // the filter receives the thread-name selection as well as the ids.
        FilterByThreadId filterElement =
            new FilterByThreadId(getSelectedThreadIds(), getSelectedThreadNames());
        return getBaseName().addElement(filterElement);
    }

    @Override
    protected ResourceName getModelName() {
        return getBaseName().addElement(
            new CreateCallingThreadIdStatisticProvider()).addElement(
            new CreateTypedTableModel());
    }
}
