/*
 * Backs a table of per-annotation thread statistics for one annotation slot, and builds the
 * resource names for the table and for the selections made in it. The slot comes from the last
 * element of the controller's own resource name, which must be a
 * CreateThreadAnnotationStatisticController. The session turns that slot into the annotation's key
 * and description. Selections become a filter on the base name, built from the key and the model's
 * chosen values, and the calling view is derived from that filtered name.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Implementation of {@link ThreadAnnotationStatisticController}
 */
public final class ThreadAnnotationStatisticControllerImpl extends AbstractCalledController<ThreadAnnotationStatisticController, TypedTableModel> implements ThreadAnnotationStatisticController {


    private int annotationSlot;


    /**
     * Creates a new <code>ThreadAnnotationStatisticControllerImpl</code> for the given resource with
     * the given progress reporter.
     *
     * @param name The {@link ResourceName} describing the resource.
     * @param reporter A non null {@link ProgressReporter} to log progress to.
     * @throws IOException If the {@link ProfilingSession} corresponding to the given resource name
     * is not available anymore.
     */
    public ThreadAnnotationStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name, reporter, false);
        // Cached so that getSlot, getKey and getDescription do not repeat the cast of the last
        // name element on every call.
        annotationSlot = getAnnotationSlot();
    }


    @Override
    public int getSlot() {
        return annotationSlot;
    }


    @Override
    public String getKey() {
        // The key text is looked up in the session on each call, so it follows whatever the
        // session holds for this slot.
        return getSession().getAnnotationKey(annotationSlot).toString();
    }


    @Override
    public String getDescription() {
        return getSession().getAnnotationDescription(annotationSlot).toString();
    }


    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // The calling view reuses the called filter, then treats top-of-stack frames as called
        // roots and switches to calling.
        return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
    }


    @Override
    protected ResourceName getModelName() {
        // Reads the slot from the resource name rather than the field, so the result does not
        // depend on the constructor having already assigned annotationSlot.
        int slot = getAnnotationSlot();
        return getBaseName()
            .addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateThreadAnnotationStatisticProvider(slot))
            .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }


    private int getAnnotationSlot() {
        // Throws ClassCastException if the name does not end in a
        // CreateThreadAnnotationStatisticController element.
        Elements.CreateThreadAnnotationStatisticController createController =
            (Elements.CreateThreadAnnotationStatisticController) (getResourceName().getLastElement());
        return createController.getAnnotationSlot();
    }


    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Needs a loaded model; the filter pairs the session key with the annotation values
        // currently selected in the table.
        ThreadElements.FilterByThreadAnnotation filterElement =
            new ThreadElements.FilterByThreadAnnotation(getKey(), getModel().getSelectedThreadAnnotations());
        return getBaseName().addElement(filterElement);
    }

}
