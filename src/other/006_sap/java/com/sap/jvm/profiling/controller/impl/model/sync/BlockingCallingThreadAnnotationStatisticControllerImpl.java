/*
 * Serves a table model of statistics grouped by the values of one thread annotation slot, over
 * blocking-thread calling data. The slot comes from the last element of this controller's resource
 * name and is cached at construction. Key and description are then looked up in the session by
 * that slot. The selected-calling name filters the base name by the annotation key and the model's
 * selected annotation values, and the selected-called name is that same name switched to the
 * called direction, so both views share one filter.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;

import java.io.IOException;

public final class BlockingCallingThreadAnnotationStatisticControllerImpl extends AbstractCallingController<BlockingCallingThreadAnnotationStatisticController, TypedTableModel> implements
        BlockingCallingThreadAnnotationStatisticController {

    /**
     * Set once in the constructor and read by getSlot, getKey and getDescription.
     */
    private int annotationSlot;

    public BlockingCallingThreadAnnotationStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name, reporter);
        // Runs after the super constructor, since the slot is read through getResourceName.
        this.annotationSlot = getAnnotationSlot();
    }

    @Override
    public int getSlot() {
        return annotationSlot;
    }

    @Override
    public String getKey() {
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
        // Reads the model selection at call time, so each call reflects the currently selected
        // annotation values.
        ThreadElements.FilterByBlockingThreadAnnotation filterElement = new ThreadElements.FilterByBlockingThreadAnnotation(getKey(), getModel().getSelectedThreadAnnotations());
        return getBaseName().addElement(filterElement);
    }

    @Override
    protected ResourceName getModelName() {
        // Reads the slot from the resource name rather than the field, so the result does not
        // depend on the field having been assigned.
        int slot = getAnnotationSlot();
        return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingCallingThreadAnnotationStatisticProvider(slot))
                .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

    // The slot is carried by the element that created this controller.
    private int getAnnotationSlot() {
        // Precondition: the resource name must end with this creation element, otherwise the cast
        // throws ClassCastException.
        Elements.CreateBlockingCallingThreadAnnotationStatisticController createController = (Elements.CreateBlockingCallingThreadAnnotationStatisticController) getResourceName().getLastElement();
        return createController.getAnnotationSlot();
    }
}
