/*
 * Controller for a statistic that groups samples by the value of one thread annotation slot. The
 * slot comes from the last element of the controller's resource name, and the session supplies the
 * key and description for it. The table model name adds a per-slot statistic provider and a typed
 * table model to the base name, while the called and calling views filter the base name by the
 * annotation key and the annotations selected in that model.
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

public final class ThreadAnnotationStatisticControllerImpl extends
        AbstractCalledController<ThreadAnnotationStatisticController, TypedTableModel> implements
        ThreadAnnotationStatisticController {

    /**
     * Slot read from the resource name once the base constructor has run.
     */
    private int annotationSlot;

    public ThreadAnnotationStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name, reporter, false);
        annotationSlot = getAnnotationSlot();
    }

    @Override
    public int getSlot() {
        return annotationSlot;
    }

    @Override
    public String getKey() {
        // Both key and description are looked up in the session by slot.
        return getSession().getAnnotationKey(annotationSlot).toString();
    }

    @Override
    public String getDescription() {
        return getSession().getAnnotationDescription(annotationSlot).toString();
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // The calling view is the filtered called view taking top-of-stack frames as called roots
        // and then switched to the calling direction.
        return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots())
                .addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // Reads the slot from the resource name instead of the field, so the right slot is used
        // even if this runs during the base constructor, before the field is assigned.
        int slot = getAnnotationSlot();
        return getBaseName()
                .addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateThreadAnnotationStatisticProvider(slot))
                .addElement(
                            new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

    private int getAnnotationSlot() {
        // The last name element must be a CreateThreadAnnotationStatisticController; any other
        // element causes a ClassCastException.
        Elements.CreateThreadAnnotationStatisticController createController = (Elements.CreateThreadAnnotationStatisticController) getResourceName()
                .getLastElement();
        return createController.getAnnotationSlot();
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // The filter combines this slot's key with the annotations currently selected in the table
        // model.
        ThreadElements.FilterByThreadAnnotation filterElement = new ThreadElements.FilterByThreadAnnotation(getKey(), getModel()
                .getSelectedThreadAnnotations());
        return getBaseName().addElement(filterElement);
    }

}
