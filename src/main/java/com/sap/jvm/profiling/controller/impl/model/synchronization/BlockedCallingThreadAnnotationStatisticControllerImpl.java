/*
 * Builds resource names for a blocked-calling statistic keyed by one thread annotation slot. The
 * slot is read from the CreateBlockedCallingThreadAnnotationStatisticController element that ends
 * this controller's resource name. The session turns the slot into the annotation key and
 * description. Selection names filter the base name by that key and the selected annotation
 * values, and the called variant appends SwitchToCalled to that filtered name.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedCallingThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockedThreadAnnotation;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

public final class BlockedCallingThreadAnnotationStatisticControllerImpl extends AbstractCallingController<BlockedCallingThreadAnnotationStatisticController, TypedTableModel> implements BlockedCallingThreadAnnotationStatisticController {

    /**
     * Set once in the constructor and read by getSlot, getKey and getDescription.
     */
    private int annotationSlot;

    public BlockedCallingThreadAnnotationStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name, reporter);
        // If the last element of the resource name is not a
        // CreateBlockedCallingThreadAnnotationStatisticController, the cast in getAnnotationSlot
        // throws ClassCastException and construction fails.
        this.annotationSlot = getAnnotationSlot();
    }

    public int getSlot() {
        return annotationSlot;
    }

    public String getKey() {
        return getName().getSession().getAnnotationKey(annotationSlot).toString();
    }

    public String getDescription() {
        return getName().getSession().getAnnotationDescription(annotationSlot).toString();
    }

    protected ResourceName getSelectedCalledNameTotal() {
        return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
    }

    protected ResourceName getSelectedCallingNameTotal() {
        // The filter is given the key string looked up for the slot, not the slot number itself.
        FilterByBlockedThreadAnnotation filterElement = new FilterByBlockedThreadAnnotation(getKey(), getSelectedThreadAnnotations());
        return getBaseName().addElement(filterElement);
    }

    protected ResourceName getModelName() {
        // Reads the slot again from the resource name instead of using the field; both values come
        // from the same last element.
        int slot = getAnnotationSlot();
        return
        getBaseName().
        addElement(new CreateBlockedCallingThreadAnnotationStatisticProvider(slot)).
        addElement(new CreateTypedTableModel());
    }

    private int getAnnotationSlot() {
        CreateBlockedCallingThreadAnnotationStatisticController createController = (CreateBlockedCallingThreadAnnotationStatisticController) getResourceName().getLastElement();
        return createController.getAnnotationSlot();
    }
}
