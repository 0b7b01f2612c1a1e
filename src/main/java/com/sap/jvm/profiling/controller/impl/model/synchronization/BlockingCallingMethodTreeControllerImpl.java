/*
 * Provides the resource names for a tree of blocking calling methods shown through a
 * TypedTreeModel. Unlike the statistic controllers, it selects by method paths: the calling name
 * appends a ShiftByCallingMethodPath element holding the selected paths. The called name appends
 * SwitchToCalled to that calling name. The per-method calling name appends ShiftCallingRoots to
 * it. All three selection names therefore share the same path element, and the model name is the
 * base name plus a tree provider element and CreateTypedTreeModel.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockingCallingMethodTreeController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockingCallingMethodTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCallingMethodPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftCallingRoots;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

/**
 * {@link BlockingCallingMethodTreeController} implementation.
 */
public final class BlockingCallingMethodTreeControllerImpl extends AbstractCallingController<BlockingCallingMethodTreeController, TypedTreeModel> implements BlockingCallingMethodTreeController
{
    /**
     * Hands both arguments to AbstractCallingController unchanged, where the declared IOException
     * can occur.
     */
    public BlockingCallingMethodTreeControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException
    {
        super(resourceName, progressReporter);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCallingController#getSelectedCalledNameTotal()
     */
    @Override
    protected ResourceName getSelectedCalledNameTotal()
    {
        // The called name is the path-based calling name followed by SwitchToCalled, so both
        // directions use the same selected paths.
        ResourceName baseName = getSelectedCallingNameTotal();
        return baseName.addElement(new SwitchToCalled());
     }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCallingController#getSelectedCallingNameTotal()
     */
    @Override
    protected ResourceName getSelectedCallingNameTotal()
    {
        // The selected method paths, not single methods, define the shift. Nothing is filtered
        // here by class, package or loader.
        ShiftByCallingMethodPath shiftByCallingMethodPath = new ShiftByCallingMethodPath(getSelectedMethodPaths());
        ResourceName baseName = getBaseName();
        return baseName.addElement(shiftByCallingMethodPath);
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCallingController#getSelectedCallingNameForMethodsTotal()
     */
    @Override
    protected ResourceName getSelectedCallingNameForMethodsTotal()
    {
        // Overrides the inherited per-method calling name. It appends ShiftCallingRoots after the
        // path shift, so this name always extends the total calling name by exactly one element.
        return getSelectedCallingNameTotal().addElement(new ShiftCallingRoots());
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCallingController#getModelName()
     */
    @Override
    protected ResourceName getModelName()
    {
        ResourceName baseName = getBaseName();
        
        // The tree provider element comes before CreateTypedTreeModel. This model name is
        // independent of the path selection.
        return baseName.addElement(new CreateBlockingCallingMethodTreeProvider()).addElement(new CreateTypedTreeModel());
    }
}
