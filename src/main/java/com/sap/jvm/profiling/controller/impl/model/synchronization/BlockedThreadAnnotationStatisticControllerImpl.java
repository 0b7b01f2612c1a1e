/*
 * Builds resource names for a blocked statistic keyed by one thread annotation slot, starting from
 * the called side. The slot is read from the CreateBlockedThreadAnnotationStatisticController
 * element that ends the controller's resource name. The session resolves the slot to the
 * annotation key and description. The called selection filters the base name by that key and the
 * selected values, and the calling selection adds top-of-stack roots and a switch to calling.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockedThreadAnnotation;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class BlockedThreadAnnotationStatisticControllerImpl extends AbstractCalledController<BlockedThreadAnnotationStatisticController, TypedTableModel> implements BlockedThreadAnnotationStatisticController {

    /**
     * Assigned once in the constructor; getSlot, getKey and getDescription all read it.
     */
    private int annotationSlot;

    public BlockedThreadAnnotationStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name, reporter, false);
        // If the resource name does not end with a
        // CreateBlockedThreadAnnotationStatisticController, the cast in getAnnotationSlot throws
        // ClassCastException and the controller is not created.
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
        // The filter is given the resolved key string rather than the slot, together with the
        // selected annotation values.
        FilterByBlockedThreadAnnotation filterElement = new FilterByBlockedThreadAnnotation(getKey(), getSelectedThreadAnnotations());
        return getBaseName().addElement(filterElement);
    }

    protected ResourceName getSelectedCallingNameTotal() {
        // Adds top-of-stack roots and then SwitchToCalling on top of the annotation filter, so
        // both views share one selection.
        return getSelectedCalledNameTotal().
               addElement(new UseTopOfStackAsCalledRoots()).
               addElement(new SwitchToCalling());
    }

    protected ResourceName getModelName() {
        // Reads the slot from the resource name again instead of using the field; both come from
        // the same last element.
        int slot = getAnnotationSlot();
        return
        getBaseName().
        addElement(new CreateBlockedThreadAnnotationStatisticProvider(slot)).
        addElement(new CreateTypedTableModel());
    }

    private int getAnnotationSlot() {
        CreateBlockedThreadAnnotationStatisticController createController = (CreateBlockedThreadAnnotationStatisticController) getResourceName().getLastElement();
        return createController.getAnnotationSlot();
    }
}
