/*
 * Controller for a per-thread-annotation statistic table, tied to one annotation slot of the
 * profiling session. The slot comes from the last element of its resource name. The base name is
 * extended with a filter on that annotation's key and the model's selected annotation values,
 * giving the called view; the calling view is that filter followed by top-of-stack roots and a
 * switch to calling. The table model name is built from the same slot.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class ThreadAnnotationStatisticControllerImpl extends AbstractCalledController<ThreadAnnotationStatisticController, TypedTableModel> implements ThreadAnnotationStatisticController {
	
	private int annotationSlot;
	
	public ThreadAnnotationStatisticControllerImpl(ResourceName resourceName, ProgressReporter pr) throws IOException {
		super(resourceName, pr, false);
		// The last name element must be a CreateThreadAnnotationStatisticController, or the cast
		// in getAnnotationSlot throws ClassCastException.
		this.annotationSlot = getAnnotationSlot();
	}
	
	public int getSlot() {
		return annotationSlot;
	}

	public String getKey() {
		return getSession().getAnnotationKey(annotationSlot).toString();
	}

	public String getDescription() {
		return getSession().getAnnotationDescription(annotationSlot).toString();
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The filter pairs the annotation key string for this slot with whatever annotation values
		// the model currently has selected, so the result changes with the selection.
		ThreadElements.FilterByThreadAnnotation filterElement = new ThreadElements.FilterByThreadAnnotation(getKey(), getModel().getSelectedThreadAnnotations());
		ResourceName result = getBaseName().addElement(filterElement);
		return result;
	}
	
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The order matters: the called filter comes first, then top-of-stack frames become roots,
		// then the view flips to callers.
		ResourceName result =
				getSelectedCalledNameTotal().
				addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
		return result;
	}
	
	@Override
	protected ResourceName getModelName() {
		// The slot is read again from the resource name rather than from the field; both give the
		// same value once construction has finished.
		int annotationSlot = getAnnotationSlot();
		ResourceName result = getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateThreadAnnotationStatisticProvider(annotationSlot)).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
		return result;
	}

	private int getAnnotationSlot() {
		Elements.CreateThreadAnnotationStatisticController createController = (Elements.CreateThreadAnnotationStatisticController) getResourceName().getLastElement();
		int result = createController.getAnnotationSlot();
		return result;
	}
}
