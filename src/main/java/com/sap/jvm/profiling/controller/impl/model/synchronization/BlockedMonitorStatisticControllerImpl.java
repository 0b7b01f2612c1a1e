/*
 * Builds resource names for the blocked statistic grouped by monitor, with the called side as the
 * starting point. The called selection is the base name filtered by the selected monitors. The
 * calling selection extends that name with top-of-stack called roots and then a switch to the
 * calling direction. The table model name is built without the selection, from a monitor statistic
 * provider and a typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockedMonitorStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedMonitorStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByMonitor;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class BlockedMonitorStatisticControllerImpl extends AbstractCalledController<BlockedMonitorStatisticController, TypedTableModel> implements BlockedMonitorStatisticController {

    public BlockedMonitorStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name, reporter, false);
    }

    protected ResourceName getSelectedCalledNameTotal() {
        FilterByMonitor filterElement = new FilterByMonitor(getSelectedMonitors());
        return getBaseName().addElement(filterElement);
    }

    protected ResourceName getSelectedCallingNameTotal() {
        // Builds on getSelectedCalledNameTotal, so the calling view always carries the same
        // monitor filter; the roots element must come before the switch.
        return getSelectedCalledNameTotal().
               addElement(new UseTopOfStackAsCalledRoots()).
               addElement(new SwitchToCalling());
    }

    protected ResourceName getModelName() {
        return
        getBaseName().
        addElement(new CreateBlockedMonitorStatisticProvider()).
        addElement(new CreateTypedTableModel());
    }
}
