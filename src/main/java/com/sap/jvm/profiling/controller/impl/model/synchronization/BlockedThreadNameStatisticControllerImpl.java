/*
 * Builds resource names for the blocked statistic grouped by thread name, starting from the called
 * side. The called selection is a FilterByBlockedThreadName over the selected names on the base
 * name. The calling selection reuses that filtered name, adds top-of-stack called roots, and then
 * switches to the calling direction. getModelName ignores the selection and chains a thread-name
 * statistic provider with a typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockedThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedThreadNameStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockedThreadName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class BlockedThreadNameStatisticControllerImpl extends AbstractCalledController<BlockedThreadNameStatisticController, TypedTableModel> implements BlockedThreadNameStatisticController {

    public BlockedThreadNameStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name, reporter, false);
    }

    protected ResourceName getSelectedCalledNameTotal() {
        // Only the selected names are passed to the filter, unlike the thread-id controller, which
        // also passes ids.
        FilterByBlockedThreadName filterElement = new FilterByBlockedThreadName(getSelectedThreadNames());
        return getBaseName().addElement(filterElement);
    }

    protected ResourceName getSelectedCallingNameTotal() {
        // The calling name is derived from the called name, so it carries the same name filter;
        // the roots must be set before the switch.
        return getSelectedCalledNameTotal().
               addElement(new UseTopOfStackAsCalledRoots()).
               addElement(new SwitchToCalling());
    }

    protected ResourceName getModelName() {
        return
        getBaseName().
        addElement(new CreateBlockedThreadNameStatisticProvider()).
        addElement(new CreateTypedTableModel());
    }
}
