/*
 * Builds resource names for the blocked statistic grouped by thread id, starting from the called
 * side. The called selection filters the base name by the selected thread ids along with the
 * selected thread names. The calling selection extends that filtered name with top-of-stack called
 * roots and then a switch to calling. The model name does not use the selection and chains a
 * thread-id statistic provider with a typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockedThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedThreadIdStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockedThreadId;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class BlockedThreadIdStatisticControllerImpl extends AbstractCalledController<BlockedThreadIdStatisticController, TypedTableModel> implements BlockedThreadIdStatisticController {

    public BlockedThreadIdStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name, reporter, false);
    }

    protected ResourceName getSelectedCalledNameTotal() {
        // Both the selected ids and the selected names are passed to the filter, each read from
        // the base class at call time.
        FilterByBlockedThreadId filterElement = new FilterByBlockedThreadId(getSelectedThreadIds(), getSelectedThreadNames());
        return getBaseName().addElement(filterElement);
    }

    protected ResourceName getSelectedCallingNameTotal() {
        // The roots element is added before SwitchToCalling, so the switch works on the filtered
        // name that already has its roots set.
        return getSelectedCalledNameTotal().
               addElement(new UseTopOfStackAsCalledRoots()).
               addElement(new SwitchToCalling());
    }

    protected ResourceName getModelName() {
        return
        getBaseName().
        addElement(new CreateBlockedThreadIdStatisticProvider()).
        addElement(new CreateTypedTableModel());
    }
}
