/*
 * Forms the resource names for a statistic of blocking calling threads identified by thread id,
 * presented as a TypedTableModel. The calling name appends a FilterByBlockingThreadId element,
 * built from both the selected thread ids and the selected thread names, to the base name. The
 * called name adds SwitchToCalled to that calling name, so both views filter on the same threads.
 * The model name is the base name plus a thread-id provider element and then
 * CreateTypedTableModel.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockingCallingThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockingCallingThreadIdStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockingThreadId;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

/**
 * {@link BlockingCallingThreadIdStatisticController} implementation.
 */
public final class BlockingCallingThreadIdStatisticControllerImpl extends AbstractCallingController<BlockingCallingThreadIdStatisticController, TypedTableModel> implements BlockingCallingThreadIdStatisticController
{   
    /**
     * @param name The resource name on which this controller is based on.
     * @param progressReporter The progress reporter.
     * @throws IOException If the underlying model cannot be obtained.
     */
    public BlockingCallingThreadIdStatisticControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException
    {
        // Forwards the name and reporter to AbstractCallingController; the declared IOException
        // comes from there.
        super(name, progressReporter);
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCallingController#getSelectedCalledNameTotal()
     */
    @Override
    protected ResourceName getSelectedCalledNameTotal()
    {
        ResourceName baseName = getSelectedCallingNameTotal();
        // The called view repeats the thread filter of the calling view and only switches the
        // direction.
        return baseName.addElement(new SwitchToCalled());
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCallingController#getSelectedCallingNameTotal()
     */
    @Override
    protected ResourceName getSelectedCallingNameTotal()
    {
        // Both the selected ids and the selected names go into the filter, read at the moment this
        // name is built.
        FilterByBlockingThreadId filterByBlockingThreadId = new FilterByBlockingThreadId(getSelectedThreadIds(), getSelectedThreadNames());
        ResourceName baseName = getBaseName();
        return baseName.addElement(filterByBlockingThreadId);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCallingController#getModelName()
     */
    @Override
    protected ResourceName getModelName()
    {
        ResourceName baseName = getBaseName();
        
        // The thread-id provider element comes before CreateTypedTableModel, and no thread
        // selection enters this name.
        return baseName.addElement(new CreateBlockingCallingThreadIdStatisticProvider()).addElement(new CreateTypedTableModel());
    }
}
