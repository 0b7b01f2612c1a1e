/*
 * Creates the resource names for a statistic of blocking calling threads grouped by thread name,
 * presented as a TypedTableModel. The calling name is the base name plus a
 * FilterByBlockingThreadName element holding the selected thread names. The called name adds
 * SwitchToCalled to that calling name, keeping both directions on the same names. The model name
 * appends a thread-name provider element and then CreateTypedTableModel to the base name.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockingCallingThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockingCallingThreadNameStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockingThreadName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

/**
 * {@link BlockingCallingThreadNameStatisticController} implementation.
 */
public final class BlockingCallingThreadNameStatisticControllerImpl extends AbstractCallingController<BlockingCallingThreadNameStatisticController, TypedTableModel> implements BlockingCallingThreadNameStatisticController
{   
    /**
     * @param name The resource name on which this controller is based on.
     * @param progressReporter The progress reporter.
     * @throws IOException If the underlying model cannot be obtained.
     */
    public BlockingCallingThreadNameStatisticControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException
    {
        // Delegates to the AbstractCallingController constructor, which is where the declared
        // IOException can be thrown.
        super(name, progressReporter);
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCallingController#getSelectedCalledNameTotal()
     */
    @Override
    protected ResourceName getSelectedCalledNameTotal()
    {
        ResourceName baseName = getSelectedCallingNameTotal();
        // Since this starts from the calling name, the called view keeps the same name filter and
        // only changes direction.
        return baseName.addElement(new SwitchToCalled());
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCallingController#getSelectedCallingNameTotal()
     */
    @Override
    protected ResourceName getSelectedCallingNameTotal()
    {
        // Only thread names are used here, unlike the thread-id controller, which passes both ids
        // and names to its filter.
        FilterByBlockingThreadName filterByBlockingThreadName = new FilterByBlockingThreadName(getSelectedThreadNames());
        ResourceName baseName = getBaseName();
        return baseName.addElement(filterByBlockingThreadName);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCallingController#getModelName()
     */
    @Override
    protected ResourceName getModelName()
    {
        ResourceName baseName = getBaseName();
        
        // The thread-name provider element precedes CreateTypedTableModel; the model name does not
        // depend on the selection.
        return baseName.addElement(new CreateBlockingCallingThreadNameStatisticProvider()).addElement(new CreateTypedTableModel());
    }
}
