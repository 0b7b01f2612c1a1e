/*
 * Builds the resource names for a statistic of blocking monitors, as a TypedTableModel, on top of
 * AbstractCalledController. The called name is the base name plus a FilterByMonitor element with
 * the selected monitors. The calling name reuses that called name and appends
 * UseTopOfStackAsCalledRoots followed by SwitchToCalling, so the monitor filter applies in both
 * directions. The model name is the base name with a monitor provider element and then
 * CreateTypedTableModel.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockingMonitorStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockingMonitorStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByMonitor;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * {@link BlockingMonitorStatisticController} implementation.
 */
public final class BlockingMonitorStatisticControllerImpl extends AbstractCalledController<BlockingMonitorStatisticController, TypedTableModel> implements BlockingMonitorStatisticController
{   
    /**
     * @param name The resource name on which this controller is based on.
     * @param progressReporter The progress reporter.
     * @throws IOException If the underlying model cannot be obtained.
     */
    public BlockingMonitorStatisticControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException
    {
        // Hands the name, reporter and a false flag to AbstractCalledController. Any IOException
        // comes from that constructor.
        super(name, progressReporter, false);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCalledController#getSelectedCalledNameTotal()
     */
    @Override
    protected ResourceName getSelectedCalledNameTotal()
    {
        ResourceName baseName = getBaseName();
        // The monitor filter is built from the current monitor selection and appended directly to
        // the base name.
        return baseName.addElement(new FilterByMonitor(getSelectedMonitors()));
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCalledController#getSelectedCallingNameTotal()
     */
    @Override
    protected ResourceName getSelectedCallingNameTotal()
    {
        ResourceName baseName = getSelectedCalledNameTotal();
        // Built on the called name, this name inherits the monitor filter. It then sets
        // top-of-stack called roots before switching to the calling direction.
        return baseName.addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCalledController#getModelName()
     */
    @Override
    protected ResourceName getModelName()
    {
        ResourceName baseName = getBaseName();
        
        // The monitor provider element precedes CreateTypedTableModel; the model name carries no
        // monitor selection.
        return baseName.addElement(new CreateBlockingMonitorStatisticProvider()).addElement(new CreateTypedTableModel());
    }
}
