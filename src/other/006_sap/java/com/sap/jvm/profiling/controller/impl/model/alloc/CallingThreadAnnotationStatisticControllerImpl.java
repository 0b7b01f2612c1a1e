/*
 * Controller for a calling-side table grouped by one thread annotation slot. The slot comes from
 * the last element of this controller's own resource name, and the session maps the slot to the
 * annotation's key and description. Selected annotation values filter the base name by that key.
 * The called-side name appends SwitchToCalled to the filtered name.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;

import java.io.IOException;

public final class CallingThreadAnnotationStatisticControllerImpl extends
		AbstractCallingController<CallingThreadAnnotationStatisticController, TypedTableModel>
		implements CallingThreadAnnotationStatisticController {

	/**
	 * Java runs this initializer after the super constructor returns, so it relies on
	 * getResourceName() already working at that point.
	 */
	private int annotationSlot = getAnnotationSlot();

	public CallingThreadAnnotationStatisticControllerImpl(
			ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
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
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The filter matches by the annotation key, looked up from the slot, not by the slot
		// number.
		ThreadElements.FilterByThreadAnnotation filterElement = new ThreadElements.FilterByThreadAnnotation(
				getKey(), getModel().getSelectedThreadAnnotations());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getModelName() {
		// Reads the slot from the resource name again rather than from annotationSlot. Both give
		// the same value once construction has finished.
		int slot = getAnnotationSlot();
		return getBaseName()
				.addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCallingThreadAnnotationStatisticProvider(slot))
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

	private int getAnnotationSlot() {
		// Throws ClassCastException if the name's last element is any other element type.
		Elements.CreateCallingThreadAnnotationStatisticController createController =
			(Elements.CreateCallingThreadAnnotationStatisticController) getResourceName()
					.getLastElement();
		return createController.getAnnotationSlot();
	}
}
