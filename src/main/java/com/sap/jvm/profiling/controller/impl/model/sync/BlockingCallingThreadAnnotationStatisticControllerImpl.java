/*
 * Drives a table of blocking statistics grouped by the value of one thread annotation on the
 * calling side. The annotation is chosen by a slot number taken from the last element of the
 * controller's own resource name. The session turns that slot into a key and a description, and
 * the key together with the selected annotation values forms the filter element of the calling
 * selection.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;

import java.io.IOException;

/**
 * <p>Implementation of the blocking calling thread annotation statistic controller.</p>
 */
public final class BlockingCallingThreadAnnotationStatisticControllerImpl extends AbstractCallingController<BlockingCallingThreadAnnotationStatisticController, TypedTableModel> implements BlockingCallingThreadAnnotationStatisticController {

    /**
     * Set once in the constructor; getSlot, getKey and getDescription all use it.
     */
    private int annotationSlot;
    
    public BlockingCallingThreadAnnotationStatisticControllerImpl(ResourceName id, ProgressReporter reporter) throws IOException {
        super(id, reporter);
        // Read after super returns, from the resource name passed to the controller.
        this.annotationSlot = getAnnotationSlot();
    }

    @Override
    public int getSlot() {
        return annotationSlot;
    }

    @Override
    public String getKey() {
        // The session's key object is converted with toString; the calling filter is built from
        // this same string.
        return getSession().getAnnotationKey(annotationSlot).toString();
    }

    @Override
    public String getDescription() {
        return getSession().getAnnotationDescription(annotationSlot).toString();
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // The filter pairs the annotation key with the values selected in the table; the called
        // name reuses this filter and adds SwitchToCalled.
        ThreadElements.FilterByBlockingThreadAnnotation filterElement =
            new ThreadElements.FilterByBlockingThreadAnnotation(getKey(), getModel().getSelectedThreadAnnotations());
        return getBaseName().
            addElement(filterElement);
    }

    @Override
    protected ResourceName getModelName() {
        // Reads the slot from the resource name again rather than using the field; both come from
        // the same last element.
        int annotationSlot = getAnnotationSlot();
        return getBaseName().
            addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingCallingThreadAnnotationStatisticProvider(annotationSlot)).
            addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

    private int getAnnotationSlot() {
        Elements.CreateBlockingCallingThreadAnnotationStatisticController createController = 
            (Elements.CreateBlockingCallingThreadAnnotationStatisticController)(getResourceName().getLastElement());
        return createController.getAnnotationSlot();
    }
    
}
