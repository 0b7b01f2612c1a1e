/*
 * Controller for a statistic table that breaks profiling data down by the values of one thread
 * annotation. It takes the annotation slot from the last element of its own resource name. The
 * model name is the base name plus a provider element for that slot and a typed table element. The
 * called-side selection filters on the annotation's key and the selected values, and the calling
 * side extends that same filtered name.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.performance.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByThreadAnnotation;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class ThreadAnnotationStatisticControllerImpl extends AbstractCalledController<ThreadAnnotationStatisticController,TypedTableModel> implements ThreadAnnotationStatisticController {

    //-------------------------------------- class members and their getters/setters --------------------------------------//

    //the index of the annotation
    private int annotationSlot=getAnnotationSlot();

    public int getSlot() { return annotationSlot; }

    /**
     * Looks up the key in the session of this controller's resource name on each call, using the
     * stored slot; getDescription works the same way.
     */
    public String getKey() { return getName().getSession().getAnnotationKey(annotationSlot).toString(); }

    public String getDescription() { return getName().getSession().getAnnotationDescription(annotationSlot).toString(); }

    //-------------------------------------- constructor --------------------------------------//

    public ThreadAnnotationStatisticControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
        super(resourceName,progressReporter,false);
    }

    //-------------------------------------- internal methods --------------------------------------//

    protected ResourceName getSelectedCallingNameTotal() {
        // SwitchToCalling is appended last, so a last-switch scan such as ValueSetUtils.isCalled
        // reports the resulting name as a calling view.
        return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
    }

    protected ResourceName getModelName() {
        // Reads the slot from the resource name again instead of using annotationSlot, so the
        // result does not depend on whether that field initializer has run yet.
        final int slot = getAnnotationSlot();
        return
                getBaseName().
                        addElement(new CreateThreadAnnotationStatisticProvider(slot)).
                        addElement(new CreateTypedTableModel());
    }

    private int getAnnotationSlot() {
        // Fails with a ClassCastException if the resource name does not end in a
        // CreateThreadAnnotationStatisticController element.
        final CreateThreadAnnotationStatisticController createController = (CreateThreadAnnotationStatisticController)getResourceName().getLastElement();
        return createController.getAnnotationSlot();
    }

    protected ResourceName getSelectedCalledNameTotal() {
        final FilterByThreadAnnotation filterElement = new FilterByThreadAnnotation(getKey(), getSelectedThreadAnnotations());
        return getBaseName().addElement(filterElement);
    }

}
