/*
 * Controller for a statistic table that groups profiling data by thread id. The model name is the
 * base name plus a thread id provider and a typed table element. The called side is selected by
 * filtering the base name on the selected thread ids together with the selected thread names, and
 * the calling side is derived from that filtered name.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.model.performance.ThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateThreadIdStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByThreadId;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * implementation of the <code>ThreadIdStatisticController</code> interface
 */
public final class ThreadIdStatisticControllerImpl extends AbstractCalledController<ThreadIdStatisticController,TypedTableModel> implements ThreadIdStatisticController {

    //-------------------------------------- constructor --------------------------------------//

    public ThreadIdStatisticControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
        super(resourceName,progressReporter,false);
    }

    //-------------------------------------- internal functions --------------------------------------//

    protected ResourceName getSelectedCallingNameTotal() {
        // Builds on the filtered called-side name, so both sides see the same thread selection.
        // SwitchToCalling stays last, which makes a last-switch scan such as
        // ValueSetUtils.isCalled report a calling view.
        return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
    }

    protected ResourceName getSelectedCalledNameTotal() {
        // Both the selected ids and the selected names go into one filter element appended to the
        // unfiltered base name.
        final FilterByThreadId filterElement = new FilterByThreadId(getSelectedThreadIds(), getSelectedThreadNames());
        return getBaseName().addElement(filterElement);
    }

    protected ResourceName getModelName() {
        return
        getBaseName().
                addElement(new CreateThreadIdStatisticProvider()).
                addElement(new CreateTypedTableModel());
    }
}
