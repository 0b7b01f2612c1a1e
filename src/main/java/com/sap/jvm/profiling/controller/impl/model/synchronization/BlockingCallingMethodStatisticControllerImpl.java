/*
 * Derives the resource names for a statistic of blocking calling methods, using individually
 * selected methods as roots and a TypedTableModel for display. Names are formed by appending
 * elements to getBaseName(). The model name uses a method-statistic provider element and a
 * table-model element. The calling name uses UseMethodsAsCallingRoots with the selected methods
 * and two filters. The called name adds SwitchToCalled to the calling name, so both selection
 * names follow the method selection current at call time.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockingCallingMethodStatisticController;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockingCallingMethodStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseMethodsAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * {@link BlockingCallingMethodStatisticController} implementation.
 */
public final class BlockingCallingMethodStatisticControllerImpl extends AbstractCallingController<BlockingCallingMethodStatisticController, TypedTableModel> implements BlockingCallingMethodStatisticController
{   
    /**
     * @param name The resource name on which this controller is based on.
     * @param progressReporter The progress reporter.
     * @throws IOException If the underlying model cannot be obtained.
     */
    public BlockingCallingMethodStatisticControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException
    {
        // Delegates entirely to the AbstractCallingController constructor. The declared
        // IOException originates there.
        super(name, progressReporter);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCallingController#getSelectedCalledNameTotal()
     */
    @Override
    protected ResourceName getSelectedCalledNameTotal()
    {
        // The called name inherits the method roots and filters from the calling name, and the
        // direction switch is the last element appended.
        ResourceName baseName = getSelectedCallingNameTotal();
        return baseName.addElement(new SwitchToCalled());
     }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCallingController#getSelectedCallingNameTotal()
     */
    @Override
    protected ResourceName getSelectedCallingNameTotal()
    {
        MethodObject[] methods = getSelectedMethods();
        // The method filter comes from the methods array read above. The inline filter on the next
        // line is built from a second call to getSelectedMethods().
        MethodFilter methodFilter = getFilterForMethods(methods);
        MethodFilter inlineFilter = getFilterForInlinedMethods(getSelectedMethods());
        // The selected methods and both filters are bundled into one calling-roots element, which
        // is then appended to the base name.
        UseMethodsAsCallingRoots callingRoots = new UseMethodsAsCallingRoots(methods, methodFilter, inlineFilter);
        ResourceName baseName = getBaseName();
        return baseName.addElement(callingRoots);
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCallingController#getModelName()
     */
    @Override
    protected ResourceName getModelName()
    {
        ResourceName baseName = getBaseName();
        
        // No selection enters the model name. It is the base name with the method-statistic
        // provider element and then CreateTypedTableModel.
        return baseName.addElement(new CreateBlockingCallingMethodStatisticProvider()).addElement(new CreateTypedTableModel());
    }
}
