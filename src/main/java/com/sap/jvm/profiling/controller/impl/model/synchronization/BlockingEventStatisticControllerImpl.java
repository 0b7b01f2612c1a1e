/*
 * Produces the resource names for a statistic of blocking events, displayed as a TypedTableModel,
 * on top of AbstractCalledController. Here the called name is primary: it appends a
 * FilterByBlockingEvent element with the selected synchronization events to the base name. The
 * calling name extends that called name with UseTopOfStackAsCalledRoots and then SwitchToCalling,
 * so both views share one event filter. The model name is the base name plus an event provider
 * element and CreateTypedTableModel.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockingEventStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockingEventStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockingEvent;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * {@link BlockingEventStatisticController} implementation.
 */
public final class BlockingEventStatisticControllerImpl extends AbstractCalledController<BlockingEventStatisticController, TypedTableModel> implements BlockingEventStatisticController
{   
    /**
     * @param name The resource name on which this controller is based on.
     * @param progressReporter The progress reporter.
     * @throws IOException If the underlying model cannot be obtained.
     */
    public BlockingEventStatisticControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException
    {
        // Passes the name, reporter and a false flag to AbstractCalledController, where the
        // declared IOException can arise.
        super(name, progressReporter, false);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCalledController#getSelectedCalledNameTotal()
     */
    @Override
    protected ResourceName getSelectedCalledNameTotal()
    {
        ResourceName baseName = getBaseName();
        // The filter holds the synchronization events selected at the time of the call, and it is
        // the only element added to the base name.
        return baseName.addElement(new FilterByBlockingEvent(getSelectedSynchronizationEvents()));
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCalledController#getSelectedCallingNameTotal()
     */
    @Override
    protected ResourceName getSelectedCallingNameTotal()
    {
        ResourceName baseName = getSelectedCalledNameTotal();
        // The top-of-stack roots element is appended before SwitchToCalling, so the calling view
        // starts from the same event filter as the called view.
        return baseName.addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCalledController#getModelName()
     */
    @Override
    protected ResourceName getModelName()
    {
        ResourceName baseName = getBaseName();
        
        // The event provider element comes first and CreateTypedTableModel last, with no selection
        // in this name.
        return baseName.addElement(new CreateBlockingEventStatisticProvider()).addElement(new CreateTypedTableModel());
    }
}
