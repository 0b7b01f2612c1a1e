/*
 * Controller over a typed table of statistics for one thread-annotation slot. The slot is read
 * once, from the last element of its resource name, and kept in a field. The key and description
 * for that slot come from the session. Selection names extend the base name with a filter on the
 * annotation key and the annotation values selected in the model. Calling names add top-of-stack
 * roots and a switch to the calling view.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.controller.model.mpt.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Implementation for {@link ThreadAnnotationStatisticController}.
 */
public final class ThreadAnnotationStatisticControllerImpl extends AbstractCalledController<ThreadAnnotationStatisticController, TypedTableModel> implements ThreadAnnotationStatisticController {

    /**
     * Set only in the constructor, so it always matches the slot stored in the resource name.
     */
    private int annotationSlot;

    public ThreadAnnotationStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name, reporter, false);
        // Needs getResourceName to work once the superclass constructor has returned. A resource
        // name whose last element is not the create-controller element fails here with a
        // ClassCastException.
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
        // The filter pairs this slot's key with the annotation values selected in the model at
        // call time, so a later selection yields a different name.
        final ThreadElements.FilterByThreadAnnotation filterElement = new ThreadElements.FilterByThreadAnnotation(getKey(), getModel().getSelectedThreadAnnotations());
        return getBaseName().addElement(filterElement);
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // Reads the slot again from the resource name instead of the field. Both give the same
        // value because the field is never reassigned.
        final int slot = this.getAnnotationSlot();
        return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.mpt.Elements.CreateThreadAnnotationStatisticProvider(slot)).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

    private int getAnnotationSlot() {
        final Elements.CreateThreadAnnotationStatisticController createController = (Elements.CreateThreadAnnotationStatisticController) getResourceName().getLastElement();
        return createController.getAnnotationSlot();
    }
}
