/*
 * Controls a statistic of thread annotations for one annotation slot, shown as a typed table. The
 * slot is read from the creation element at the end of this controller's resource name and cached
 * in a field, and the key and description are looked up in the session by that slot. The called
 * view filters the base name by the annotation key and the annotations selected in the model. The
 * calling view adds top-of-stack roots to that name and then switches to calling.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

final public class ThreadAnnotationStatisticControllerImpl extends
        AbstractCalledController<ThreadAnnotationStatisticController, TypedTableModel> implements
        ThreadAnnotationStatisticController {

    /**
     * Field initializers run right after the superclass constructor returns, so getResourceName()
     * already answers here; the field is not reassigned anywhere in this class.
     */
    private int annotationSlot = getAnnotationSlot();

    public ThreadAnnotationStatisticControllerImpl(ResourceName name, ProgressReporter progressReporter)
            throws IOException {
        // false here, where the method-parameter controller passes true.
        super(name, progressReporter, false);
    }

    public int getSlot() {
        return annotationSlot;
    }

    public String getKey() {
        // Key and description are fetched from the session on every call and converted with
        // toString(), so a null entry for the slot throws NullPointerException.
        return getSession().getAnnotationKey(annotationSlot).toString();
    }

    public String getDescription() {
        return getSession().getAnnotationDescription(annotationSlot).toString();
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // The filter is keyed by the annotation key string, not the slot number, together with the
        // selected annotation values from the model.
        com.sap.jvm.profiling.snapshot.elements.ThreadElements.FilterByThreadAnnotation filterElement = new ThreadElements.FilterByThreadAnnotation(getKey(), getModel().getSelectedThreadAnnotations());
        return getBaseName().addElement(filterElement);
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Unlike the method-parameter controller, the calling view first makes the top of stack
        // the called roots and only then switches to calling.
        return getSelectedCalledNameTotal().addElement(
                new UseTopOfStackAsCalledRoots()).addElement(
                new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // Reads the slot again from the resource name instead of using the cached field; both come
        // from the same last element.
        int slot = getAnnotationSlot();
        return getBaseName().addElement(
                new CreateThreadAnnotationStatisticProvider(slot)).addElement(
                new CreateTypedTableModel());
    }

    // The slot is taken from the element that created this controller.
    private int getAnnotationSlot() {
        // Any last element other than a CreateThreadAnnotationStatisticController makes this cast
        // throw ClassCastException, and because the field initializer calls this method, that
        // happens during construction.
        Elements.CreateThreadAnnotationStatisticController createController =
            (Elements.CreateThreadAnnotationStatisticController) getResourceName().getLastElement();
        return createController.getAnnotationSlot();
    }

}
