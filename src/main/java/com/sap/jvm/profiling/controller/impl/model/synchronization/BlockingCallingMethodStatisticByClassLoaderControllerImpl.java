/*
 * Produces the resource names for a statistic of blocking calling methods grouped by class loader,
 * presented as a TypedTableModel. Each name is the base name with elements appended in a fixed
 * order. getModelName adds a class-loader provider element and then a table-model element.
 * getSelectedCallingNameTotal adds calling roots built from the selected class loaders and two
 * method filters. getSelectedCalledNameTotal reuses that calling name and appends SwitchToCalled,
 * so the calling and called views always share one loader selection.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockingCallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockingCallingMethodStatisticByClassLoaderProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * {@link BlockingCallingMethodStatisticByClassLoaderController} implementation.
 */
public final class BlockingCallingMethodStatisticByClassLoaderControllerImpl extends AbstractCallingController<BlockingCallingMethodStatisticByClassLoaderController, TypedTableModel> implements BlockingCallingMethodStatisticByClassLoaderController
{
    
    /**
     * Hands the resource name and progress reporter straight to AbstractCallingController. Any
     * IOException from there propagates as declared.
     */
    public BlockingCallingMethodStatisticByClassLoaderControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException
    {
        super(resourceName, progressReporter);
    }
   
    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCallingController#getSelectedCalledNameTotal()
     */
    @Override
    protected ResourceName getSelectedCalledNameTotal()
    {
        // The called name is derived from the calling name rather than from the base name. This
        // way the same loader roots and filters apply, followed by the switch to the called
        // direction.
        ResourceName baseName = getSelectedCallingNameTotal();
        return baseName.addElement(new SwitchToCalled());
     }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCallingController#getSelectedCallingNameTotal()
     */
    @Override
    protected ResourceName getSelectedCallingNameTotal()
    {
        ClassLoaderObject[] classLoaders = getSelectedClassLoaders();
        // The method filter is derived from the loaders just read. The inline filter on the next
        // line comes from a second read of the loader selection.
        MethodFilter methodFilter = getFilterForClassLoaders(classLoaders);
        MethodFilter inlineFilter = getFilterForInlinedClassLoaders(getSelectedClassLoaders());
        // The loaders and both filters travel together in one roots element, which the next steps
        // append to the base name.
        UseLoadersAsCallingRoots callingRoots = new UseLoadersAsCallingRoots(classLoaders, methodFilter, inlineFilter);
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
        
        // The loader provider element is appended before CreateTypedTableModel. The model name
        // uses only the base name and no current selection.
        return baseName.addElement(new CreateBlockingCallingMethodStatisticByClassLoaderProvider()).addElement(new CreateTypedTableModel());
    }
}
