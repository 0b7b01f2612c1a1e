/*
 * Builds the resource names for a statistic of blocking calling threads grouped by one thread
 * annotation, shown as a TypedTableModel. The annotation slot is read once in the constructor from
 * the last element of the controller's own resource name. That element must be a
 * CreateBlockingCallingThreadAnnotationStatisticController, or the cast fails. The slot then
 * drives the key and description lookups in the session. The calling name filters by that key and
 * the selected annotation values, and the called name appends SwitchToCalled to it.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockingCallingThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockingThreadAnnotation;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

/**
 * {@link BlockingCallingThreadAnnotationStatisticController} implementation.
 */
public final class BlockingCallingThreadAnnotationStatisticControllerImpl extends AbstractCallingController<BlockingCallingThreadAnnotationStatisticController, TypedTableModel> implements BlockingCallingThreadAnnotationStatisticController
{
    /**
     * The slot index, which is set once in the constructor and read by getSlot, getKey and
     * getDescription.
     */
    private int annotationSlot;
    
    /**
     * @param name The resource name on which this controller is based on.
     * @param progressReporter The progress reporter.
     * @throws IOException If the underlying model cannot be obtained.
     */
    public BlockingCallingThreadAnnotationStatisticControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException
    {
        super(name, progressReporter);
        // The slot can only be read after super(...) has run, since getAnnotationSlot depends on
        // getResourceName() from the superclass.
        annotationSlot = getAnnotationSlot();
    }

    public int getSlot()
    {
        return annotationSlot;
    }
    
    /**
     * The key text comes from the session attached to this controller's name, looked up with the
     * slot stored at construction.
     */
    public String getKey()
    {
        return getName().getSession().getAnnotationKey(annotationSlot).toString();
    }
    
    /**
     * It is looked up the same way as getKey, but returns the session's description for the stored
     * slot as a string.
     */
    public String getDescription()
    {
        return getName().getSession().getAnnotationDescription(annotationSlot).toString();
    }
    

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCallingController#getSelectedCalledNameTotal()
     */
    @Override
    protected ResourceName getSelectedCalledNameTotal()
    {
        ResourceName baseName = getSelectedCallingNameTotal();
        return baseName.addElement(new SwitchToCalled());
     }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCallingController#getSelectedCallingNameTotal()
     */
    @Override
    protected ResourceName getSelectedCallingNameTotal()
    {
        // The filter combines the annotation key of this slot with the annotation values currently
        // selected. This ties the calling view to one annotation and its chosen values.
        FilterByBlockingThreadAnnotation filterByBlockingThreadAnnotation = new FilterByBlockingThreadAnnotation(getKey(), getSelectedThreadAnnotations());
        ResourceName baseName = getBaseName();
        return baseName.addElement(filterByBlockingThreadAnnotation);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.synchronization.AbstractCallingController#getModelName()
     */
    @Override
    protected ResourceName getModelName()
    {
        // The provider element receives the slot, so the table is built for this annotation. The
        // slot is read again from the resource name here rather than taken from the field.
        return getBaseName().addElement(new CreateBlockingCallingThreadAnnotationStatisticProvider(getAnnotationSlot())).addElement(new CreateTypedTableModel());
    }
    
    /**
     * @return Returns the slot used to store the thread annotation.
     */
    private int getAnnotationSlot()
    {
        // The last element of the resource name is cast without a check. A name ending in any
        // other element type raises ClassCastException, which in the constructor stops creation.
        CreateBlockingCallingThreadAnnotationStatisticController createBlockingCallingThreadAnnotationStatisticController = (CreateBlockingCallingThreadAnnotationStatisticController)getResourceName().getLastElement();
        return createBlockingCallingThreadAnnotationStatisticController.getAnnotationSlot();
    }
}
