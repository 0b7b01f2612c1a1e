/*
 * Supplies the thread-name statistic table and the names for selected thread names, which
 * AbstractCalledController uses. The called name filters by the selected names alone. The calling
 * name adds top-of-stack roots and then switches to the calling view.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.ThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateThreadNameStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByThreadName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class ThreadNameStatisticControllerImpl extends AbstractCalledController<ThreadNameStatisticController, TypedTableModel> implements ThreadNameStatisticController {

    public ThreadNameStatisticControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
        // Passes false as the third constructor argument, like the class and other thread
        // statistics.
        super(resourceName, progressReporter, false);
    }
    
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Only thread names go into the filter, with no thread ids, unlike
        // ThreadIdStatisticControllerImpl.
        final FilterByThreadName filterElement = new FilterByThreadName(getSelectedThreadNames());
        return getBaseName().addElement(filterElement);
    }
    
    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // The calling name extends the filtered called name, with UseTopOfStackAsCalledRoots
        // placed before SwitchToCalling.
        return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // The table name is built from the base name, so it does not change with the selected
        // names.
        return getBaseName().addElement(new CreateThreadNameStatisticProvider()).addElement(new CreateTypedTableModel());
    }

}
