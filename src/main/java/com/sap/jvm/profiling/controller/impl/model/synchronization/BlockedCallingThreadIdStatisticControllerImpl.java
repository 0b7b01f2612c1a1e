/*
 * Builds resource names for the blocked-calling statistic grouped by thread id. Selection names
 * filter the base name by the selected thread ids together with the selected thread names. The
 * called variant appends SwitchToCalled to that filtered name. getModelName does not use the
 * selection: it chains a thread-id statistic provider and a typed table model onto the base name.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockedCallingThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedCallingThreadIdStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockedThreadId;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

public class BlockedCallingThreadIdStatisticControllerImpl extends AbstractCallingController<BlockedCallingThreadIdStatisticController, TypedTableModel> implements BlockedCallingThreadIdStatisticController {

    public BlockedCallingThreadIdStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name, reporter);
    }

    protected ResourceName getSelectedCalledNameTotal() {
        return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
    }

    protected ResourceName getSelectedCallingNameTotal() {
        // The filter takes the selected names as well as the selected ids, and both are read from
        // the base class each time this is called.
        FilterByBlockedThreadId filterElement = new FilterByBlockedThreadId(getSelectedThreadIds(), getSelectedThreadNames());
        return getBaseName().addElement(filterElement);
    }

    protected ResourceName getModelName() {
        return
        getBaseName().
        addElement(new CreateBlockedCallingThreadIdStatisticProvider()).
        addElement(new CreateTypedTableModel());
    }
}
