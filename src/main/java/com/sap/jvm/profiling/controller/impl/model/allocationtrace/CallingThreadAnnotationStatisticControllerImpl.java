/*
 * Supplies the resource names behind an allocation-trace table of calling statistics grouped by
 * the values of one thread annotation. The annotation slot comes from the last element of this
 * controller's own resource name, which must be a
 * CreateCallingThreadAnnotationStatisticController. The slot selects the key and the description
 * from the session. The calling selection filters the base name by that key and the selected
 * annotation values, and the called selection appends SwitchToCalled. The model name passes the
 * slot to the provider before the typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateCallingThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByThreadAnnotation;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

/**
 * Controller for <code>CallingThreadAnnotationStatistic</code>
 * based on allocation traces.
 */
public final class CallingThreadAnnotationStatisticControllerImpl
        extends
        AbstractCallingController<CallingThreadAnnotationStatisticController, TypedTableModel>
        implements CallingThreadAnnotationStatisticController {

    /**
     * Field initializers run after the superclass constructor returns, so the resource name is
     * read only once super(...) has finished; nothing in the class reassigns the slot afterwards.
     */
    private int annotationSlot = getAnnotationSlot();

    public CallingThreadAnnotationStatisticControllerImpl(
            ResourceName resourceName, ProgressReporter progressReporter)
            throws IOException {
        super(resourceName, progressReporter);
    }

    public int getSlot() {
        return annotationSlot;
    }

    public String getKey() {
        return getName().getSession().getAnnotationKey(annotationSlot)
            .toString();
    }

    public String getDescription() {
        return getName().getSession().getAnnotationDescription(annotationSlot)
            .toString();
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // The filter is keyed by the annotation key string, not the slot number, so the key is
        // looked up through getKey() on every call.
        FilterByThreadAnnotation filterElement =
            new FilterByThreadAnnotation(getKey(), getSelectedThreadAnnotations());
        return getBaseName().addElement(filterElement);
    }

    @Override
    protected ResourceName getModelName() {
        int slot = getAnnotationSlot();

        return getBaseName().addElement(
            new CreateCallingThreadAnnotationStatisticProvider(slot)).addElement(
            new CreateTypedTableModel());
    }

    /**
     * If the last element of the resource name is of any other type, the cast throws
     * ClassCastException.
     */
    private int getAnnotationSlot() {
        CreateCallingThreadAnnotationStatisticController createController =
            (CreateCallingThreadAnnotationStatisticController) getResourceName()
                .getLastElement();
        return createController.getAnnotationSlot();
    }
}
