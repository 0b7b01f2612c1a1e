/*
 * Drives the table of blocking statistics per monitor, starting on the called side. The selected
 * monitors become a FilterByMonitor element on the base name. The calling-side name appends
 * UseTopOfStackAsCalledRoots and then SwitchToCalling to that filtered name, so both directions
 * cover the same monitors.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingMonitorStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByMonitor;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * <p>Implements the blocking monitor statistic controller.</p>
 */
public final class BlockingMonitorStatisticControllerImpl extends AbstractCalledController<BlockingMonitorStatisticController, TypedTableModel> implements BlockingMonitorStatisticController {

    public BlockingMonitorStatisticControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
        // Passes false as the third argument, as the event statistic controller does.
        super(resourceName, progressReporter, false);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Monitors are read from the model on each call, so the name always reflects the current
        // selection.
        FilterByMonitor filterElement = new FilterByMonitor(getModel().getSelectedMonitors());
        return getBaseName().
            addElement(filterElement);
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Extends the called name, keeping the monitor filter before the two direction elements.
        return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        return getBaseName().
            addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingMonitorStatisticProvider()).
            addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }
    
}
