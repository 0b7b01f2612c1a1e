/*
 * Supplies the statistic table for one thread annotation slot and the names for a selection of
 * annotation values. The slot is taken from the last element of the resource name, which must be a
 * CreateThreadAnnotationStatisticController. It is then used to look up the annotation key and
 * description in the session. The called name filters by that key and the selected values. The
 * calling name adds top-of-stack roots and then switches to the calling view.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByThreadAnnotation;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class ThreadAnnotationStatisticControllerImpl extends AbstractCalledController<ThreadAnnotationStatisticController, TypedTableModel> implements ThreadAnnotationStatisticController {

    /**
     * Set once in the constructor from the creation element at the end of the resource name.
     */
    private int annotationSlot;

    public ThreadAnnotationStatisticControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
        super(resourceName, progressReporter, false);
        // Read after super so the resource name is available; a last element of another type fails
        // with a ClassCastException.
        annotationSlot = getAnnotationSlot();
    }

    public int getSlot() {
        return annotationSlot;
    }

    /**
     * Resolved from the session by slot on each call; this key is what the annotation filter below
     * receives.
     */
    public String getKey() {
        return getName().getSession().getAnnotationKey(annotationSlot).toString();
    }
    
    public String getDescription() {
        return getName().getSession().getAnnotationDescription(annotationSlot).toString();
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Pairs the key for this slot with the selected annotation values.
        final FilterByThreadAnnotation filterElement = new FilterByThreadAnnotation(getKey(), getSelectedThreadAnnotations());
        return getBaseName().addElement(filterElement);
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Appends UseTopOfStackAsCalledRoots and then SwitchToCalling, as the class and thread-id
        // controllers do.
        return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // Reads the slot again from the resource name instead of the field; both come from the
        // same last element.
        final int _annotationSlot = getAnnotationSlot();
        return getBaseName().addElement(new CreateThreadAnnotationStatisticProvider(_annotationSlot)).addElement(new CreateTypedTableModel());
    }


    private int getAnnotationSlot() {
        // The cast ties this controller to names created by
        // CreateThreadAnnotationStatisticController.
        final CreateThreadAnnotationStatisticController createController = (CreateThreadAnnotationStatisticController)getResourceName().getLastElement();
        return createController.getAnnotationSlot();
    }

}
