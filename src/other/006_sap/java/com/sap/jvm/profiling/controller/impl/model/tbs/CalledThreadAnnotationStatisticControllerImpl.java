/*
 * Controller for a per-thread-annotation statistic in the called view. The annotation slot comes
 * from the last element of its own resource name. The slot gives the annotation key and
 * description from the session, and the key builds the filter for the model's selected thread
 * annotations. It is constructed with isCalled true, so only the called-side getters of its base
 * class apply.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateCalledThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class CalledThreadAnnotationStatisticControllerImpl extends
        AbstractCalledController<CalledThreadAnnotationStatisticController, TypedTableModel> implements
        CalledThreadAnnotationStatisticController {

	/**
	 * Set in the constructor from the resource name; getSlot, getKey and getDescription read it.
	 */
	private int annotationSlot;

    public CalledThreadAnnotationStatisticControllerImpl(ResourceName name, ProgressReporter reporter)
            throws IOException {
        super(name, reporter, true);
        // This assignment runs after the superclass constructor returns, so annotationSlot is
        // still zero during that call.
        annotationSlot = getAnnotationSlot();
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

    /**
     * Appends to the base name a filter built from this annotation's key and the model's currently
     * selected thread annotations.
     */
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        ThreadElements.FilterByThreadAnnotation filterElement = new ThreadElements.FilterByThreadAnnotation(getKey(),
                getModel().getSelectedThreadAnnotations());
        return getBaseName().addElement(filterElement);
    }

    /**
     * Derives the calling name from the filtered called name by appending
     * UseTopOfStackAsCalledRoots and then SwitchToCalling, so both names carry the same annotation
     * filter.
     */
    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(
                new SwitchToCalling());
    }

    /**
     * Reads the slot from the resource name instead of the field, so the result does not depend on
     * annotationSlot having been assigned yet.
     */
    @Override
    protected ResourceName getModelName() {
    	int slot = getAnnotationSlot();        
        return getBaseName().addElement(new CreateCalledThreadAnnotationStatisticProvider(slot))
                .addElement(new CreateTypedTableModel());
    }

    /**
     * Requires the resource name to end with an
     * Elements.CreateCalledThreadAnnotationStatisticController element; any other last element
     * makes the cast throw ClassCastException.
     */
    private int getAnnotationSlot() {
        Elements.CreateCalledThreadAnnotationStatisticController createController;
        createController = (Elements.CreateCalledThreadAnnotationStatisticController) getResourceName().getLastElement();
        return createController.getAnnotationSlot();
    }

}
