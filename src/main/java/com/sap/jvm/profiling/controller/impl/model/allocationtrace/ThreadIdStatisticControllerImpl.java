/*
 * Supplies the thread-id statistic table and the names for selected threads, which
 * AbstractCalledController uses. The called name filters by the selected thread ids together with
 * the selected thread names. The calling name adds top-of-stack roots and then switches to the
 * calling view.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.ThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateThreadIdStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByThreadId;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class ThreadIdStatisticControllerImpl extends AbstractCalledController<ThreadIdStatisticController, TypedTableModel> implements ThreadIdStatisticController {

    public ThreadIdStatisticControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
        // Passes false as the third constructor argument, like the class and other thread
        // statistics.
        super(resourceName, progressReporter, false);
    }


    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Both the selected ids and the selected names go into one filter element, unlike the
        // thread-name controller, which passes names only.
        final FilterByThreadId filterElement = new FilterByThreadId(getSelectedThreadIds(), getSelectedThreadNames());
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
        // The table name is built from the base name, so it does not change with the thread
        // selection.
        return getBaseName().addElement(new CreateThreadIdStatisticProvider()).addElement(new CreateTypedTableModel());
    }

}
