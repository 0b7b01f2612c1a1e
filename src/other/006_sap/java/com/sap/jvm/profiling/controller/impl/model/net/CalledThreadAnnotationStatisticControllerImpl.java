/*
 * Controls a table of thread-annotation statistics on the called side of network data, for the
 * annotation slot recorded in the last element of its resource name. The slot looks up the
 * annotation key and description in the session. The key, together with the thread annotations
 * selected in the model, filters the base name. The calling-side name extends that filtered name
 * so the view switches to calling roots.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class CalledThreadAnnotationStatisticControllerImpl
		extends
		AbstractCalledController<CalledThreadAnnotationStatisticController, TypedTableModel>
		implements CalledThreadAnnotationStatisticController {

	/**
	 * Java runs field initializers after the super constructor returns, so this slot is read from
	 * the resource name only once the base part is constructed.
	 */
	private int annotationSlot = getAnnotationSlot();

	public CalledThreadAnnotationStatisticControllerImpl(ResourceName resourceName,
			ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter, true);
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
		// The filter matches the annotation key of this slot against the annotations currently
		// selected in the model, so the result changes as the selection changes.
		ThreadElements.FilterByThreadAnnotation filterElement = new ThreadElements.FilterByThreadAnnotation(getKey(),
				getModel().getSelectedThreadAnnotations());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The calling name always carries the same annotation filter as the called name, so both
		// sides are limited to the same selected annotations.
		ResourceName name = getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(
				new SwitchToCalling());
		return name;
	}

	@Override
	protected ResourceName getModelName() {
		// Reads the slot from the resource name again instead of using annotationSlot, so it does
		// not depend on that field having been assigned yet.
		int slot = getAnnotationSlot();
		return getBaseName()
				.addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCalledThreadAnnotationStatisticProvider(slot))
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

	/**
	 * Reads the annotation slot from the last element of the resource name.
	 */
	protected int getAnnotationSlot() {
		// The cast throws ClassCastException unless the resource name ends in a
		// CreateCalledThreadAnnotationStatisticController element.
		Elements.CreateCalledThreadAnnotationStatisticController createController = (Elements.CreateCalledThreadAnnotationStatisticController) getResourceName()
				.getLastElement();
		return createController.getAnnotationSlot();
	}

}
