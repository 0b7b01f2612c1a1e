/*
 * Builds resource names for the blocked-calling statistic grouped by thread name. The selected
 * thread names become a FilterByBlockedThreadName on the base name. The called variant adds
 * SwitchToCalled after that filter, so it keeps the same selection. The table model name does not
 * depend on the selection: it is the base name plus a thread-name statistic provider and a typed
 * table model.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockedCallingThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedCallingThreadNameStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockedThreadName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

public class BlockedCallingThreadNameStatisticControllerImpl extends AbstractCallingController<BlockedCallingThreadNameStatisticController, TypedTableModel> implements BlockedCallingThreadNameStatisticController {

    public BlockedCallingThreadNameStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name, reporter);
    }

    protected ResourceName getSelectedCalledNameTotal() {
        return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
    }

    protected ResourceName getSelectedCallingNameTotal() {
        // Unlike the thread-id controller, this filter is given only the selected names.
        FilterByBlockedThreadName filterElement = new FilterByBlockedThreadName(getSelectedThreadNames());
        return getBaseName().addElement(filterElement);
    }

    protected ResourceName getModelName() {
        return
        getBaseName().
        addElement(new CreateBlockedCallingThreadNameStatisticProvider()).
        addElement(new CreateTypedTableModel());
    }
}
