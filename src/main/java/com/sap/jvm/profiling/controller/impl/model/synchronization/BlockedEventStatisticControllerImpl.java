/*
 * Builds resource names for the blocked statistic grouped by synchronization event, working from
 * the called side. The called selection filters the base name by the selected events. The calling
 * selection takes that filtered name, makes the top of each stack the called roots, then switches
 * to the calling direction. The model name chains an event statistic provider and a typed table
 * model onto the base name.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockedEventStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedEventStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockedEvent;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class BlockedEventStatisticControllerImpl extends AbstractCalledController<BlockedEventStatisticController, TypedTableModel> implements BlockedEventStatisticController {

    public BlockedEventStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name, reporter, false);
    }

    protected ResourceName getSelectedCalledNameTotal() {
        FilterByBlockedEvent filterElement = new FilterByBlockedEvent(getSelectedSynchronizationEvents());
        return getBaseName().addElement(filterElement);
    }

    protected ResourceName getSelectedCallingNameTotal() {
        // UseTopOfStackAsCalledRoots goes before SwitchToCalling, so the switch applies to a name
        // that already carries both the event filter and the top-of-stack roots.
        return getSelectedCalledNameTotal().
               addElement(new UseTopOfStackAsCalledRoots()).
               addElement(new SwitchToCalling());
    }

    protected ResourceName getModelName() {
        return
        getBaseName().
        addElement(new CreateBlockedEventStatisticProvider()).
        addElement(new CreateTypedTableModel());
    }
}
