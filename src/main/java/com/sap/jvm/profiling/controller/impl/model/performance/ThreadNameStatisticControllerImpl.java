/*
 * Controller for a statistic table that groups profiling data by thread name. The model name is
 * the base name plus a thread name provider and a typed table element. Selections are expressed as
 * extra name elements: the called side adds a filter on the selected thread names, and the calling
 * side extends that filtered name.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.model.performance.ThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateThreadNameStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByThreadName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * implementation of the <code>ThreadNameStatisticController</code> interface
 */
public final class ThreadNameStatisticControllerImpl extends AbstractCalledController<ThreadNameStatisticController,TypedTableModel> implements ThreadNameStatisticController {

    //-------------------------------------- constructor --------------------------------------//

    public ThreadNameStatisticControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
        super(resourceName,progressReporter,false);
    }

    //-------------------------------------- internal functions --------------------------------------//

    protected ResourceName getSelectedCalledNameTotal() {
        // Only the selected names drive this filter; unlike the thread id controller, no ids are
        // passed.
        final FilterByThreadName filterElement = new FilterByThreadName(getSelectedThreadNames());
        return getBaseName().addElement(filterElement);
    }

    protected ResourceName getSelectedCallingNameTotal() {
        // Reuses the called-side filter so both views cover the same threads, then adds the
        // top-of-stack root step and finally SwitchToCalling, which has to stay last for
        // ValueSetUtils.isCalled to see a calling view.
        return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
    }

    protected ResourceName getModelName() {
        return
                getBaseName().
                        addElement(new CreateThreadNameStatisticProvider()).
                        addElement(new CreateTypedTableModel());
    }

}
