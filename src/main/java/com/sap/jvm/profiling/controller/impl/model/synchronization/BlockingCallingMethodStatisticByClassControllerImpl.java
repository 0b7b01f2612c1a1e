/*
 * Builds the resource names for a statistic of blocking calling methods grouped by class, shown as
 * a TypedTableModel. Every name starts from getBaseName() and grows by appended elements. The
 * model name takes a provider element and then a table-model element. The calling name takes a
 * calling-roots element built from the selected classes. The called name is that calling name plus
 * a SwitchToCalled element, so it always reflects the class selection current at the time of the
 * call.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockingCallingMethodStatisticByClassController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockingCallingMethodStatisticByClassProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * {@link BlockingCallingMethodStatisticByClassController} implementation.
 */
public final class BlockingCallingMethodStatisticByClassControllerImpl extends AbstractCallingController<BlockingCallingMethodStatisticByClassController, TypedTableModel> implements BlockingCallingMethodStatisticByClassController
{
    
    /**
     * Passes both arguments unchanged to AbstractCallingController. An IOException raised there
     * reaches the caller as declared.
     */
    public BlockingCallingMethodStatisticByClassControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException
    {
        super (name, progressReporter);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCallingController#getSelectedCalledNameTotal()
     */
    @Override
    protected ResourceName getSelectedCalledNameTotal()
    {
        // Starting from the calling name keeps the called view bound to the same classes and
        // filters. Only the direction switch is appended at the end.
        ResourceName baseName = getSelectedCallingNameTotal();
        return baseName.addElement(new SwitchToCalled());
     }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCallingController#getSelectedCallingNameTotal()
     */
    @Override
    protected ResourceName getSelectedCallingNameTotal()
    {
        ClassObject[] selectedClasses = getSelectedClasses();
        // The method filter and the inline filter are both derived from the current class
        // selection. Together with the classes, they define the calling roots.
        MethodFilter methodFilter = getFilterForClasses(selectedClasses);
        MethodFilter inlineFilter = getFilterForInlinedClasses(getSelectedClasses());
        UseClassesAsCallingRoots callingRoots = new UseClassesAsCallingRoots(selectedClasses, methodFilter, inlineFilter);
        ResourceName baseName = getBaseName();
        // The roots element is appended to the base name, not to the model name, so this name
        // carries no provider or table-model element.
        return baseName.addElement(callingRoots);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCallingController#getModelName()
     */
    @Override
    protected ResourceName getModelName()
    {
        ResourceName baseName = getBaseName();
        
        // Order matters here: the by-class provider element comes first and CreateTypedTableModel
        // last. The name depends on no selection, only on the base name.
        return baseName.addElement(new CreateBlockingCallingMethodStatisticByClassProvider()).addElement(new CreateTypedTableModel());
    }
}
