/*
 * Shows allocation statistics grouped by the value of one thread annotation slot. The slot comes
 * from the CreateThreadAnnotationStatisticController element that must end this controller's
 * resource name. It is cached in a field and resolved through the session into a key and a
 * description. A selection becomes a filter on that key and the chosen annotation values. The
 * calling view also takes the top of stack as called roots before switching to calling.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Implementation for {@link ThreadAnnotationStatisticController}.
 * 
 */
public final class ThreadAnnotationStatisticControllerImpl extends
        AbstractCalledController<ThreadAnnotationStatisticController, TypedTableModel> implements
        ThreadAnnotationStatisticController {

    /**
     * Set once in the constructor from the resource name; it is the session index used by getKey
     * and getDescription.
     */
    private int annotationSlot;

    /**
     * Creates an {@link ThreadAnnotationStatisticControllerImpl}.
     * 
     * @param resourceName
     *            The validated resource name for the controller.
     * @param progress
     *            Should be used to report progress.
     * @throws IOException
     *             In case of an {@link IOException} during obtaining the
     *             model.
     */
    public ThreadAnnotationStatisticControllerImpl(ResourceName resourceName, ProgressReporter progress)
            throws IOException {
        // Passes false, like the other thread-based controllers here.
        super(resourceName, progress, false);
        // Runs after super so getResourceName() is available; a name ending in any other element
        // type fails the cast in getAnnotationSlot().
        this.annotationSlot = getAnnotationSlot();
    }

    @Override
    public int getSlot() {
        return annotationSlot;
    }

    @Override
    public String getKey() {
        // The session maps the slot to its key object, and the filter below uses the key's string
        // rather than the slot number.
        return getSession().getAnnotationKey(annotationSlot).toString();
    }

    @Override
    public String getDescription() {
        return getSession().getAnnotationDescription(annotationSlot).toString();
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Combines the slot's key with the annotation values selected in the model, so only
        // allocations from threads with those values remain.
        ThreadElements.FilterByThreadAnnotation filterElement =
                new ThreadElements.FilterByThreadAnnotation(getKey(), getModel().getSelectedThreadAnnotations());
        return getBaseName().addElement(filterElement);
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Top-of-stack roots are set before SwitchToCalling; the method-based controllers switch
        // without this step.
        return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(
                new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // Reads the slot from the resource name rather than the field, so the result does not
        // depend on whether the constructor has already assigned annotationSlot.
        int slot = getAnnotationSlot();
        return getBaseName()
                .addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateThreadAnnotationStatisticProvider(slot))
                .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

    /**
     * Precondition: the last element of the resource name is the unprefixed
     * CreateThreadAnnotationStatisticController; the called and calling variants are different
     * classes and would fail this cast.
     */
    private int getAnnotationSlot() {
        Elements.CreateThreadAnnotationStatisticController createController =
                (Elements.CreateThreadAnnotationStatisticController) getResourceName().getLastElement();
        return createController.getAnnotationSlot();
    }

}
