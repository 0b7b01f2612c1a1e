/*
 * Controls a calling-side statistic grouped by the values of one thread annotation, chosen by a
 * slot number. The slot is taken from the last element of this controller's own resource name and
 * cached in the constructor. The key and description are looked up in the session by that slot on
 * each call. The key also goes into the selection filter, together with the annotation values
 * selected in the model.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;

import java.io.IOException;

public final class CallingThreadAnnotationStatisticControllerImpl extends AbstractCallingController<CallingThreadAnnotationStatisticController, TypedTableModel> implements CallingThreadAnnotationStatisticController {

	/**
	 * Set once in the constructor and only read afterwards.
	 */
	private int annotationSlot;

	public CallingThreadAnnotationStatisticControllerImpl(final ResourceName name, final ProgressReporter reporter) throws IOException {
		super(name, reporter);
		// Runs after the superclass constructor, because it reads this controller's resource name.
		annotationSlot = getAnnotationSlot();
	}

	@Override
	public int getSlot() {
		return annotationSlot;
	}

	@Override
	public String getKey() {
		// Looked up on each call rather than cached; only the slot number is stored in this
		// object.
		return getSession().getAnnotationKey(annotationSlot).toString();
	}

	@Override
	public String getDescription() {
		return getSession().getAnnotationDescription(annotationSlot).toString();
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The filter pairs this slot's key with the selected values, so equal values under another
		// annotation key produce a different name.
		final ThreadElements.FilterByThreadAnnotation filterElement = new ThreadElements.FilterByThreadAnnotation(getKey(), getModel().getSelectedThreadAnnotations());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getModelName() {
		// Re-reads the slot from the resource name instead of using the cached field; both come
		// from the same last element.
		final int slot = getAnnotationSlot();
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateCallingThreadAnnotationStatisticProvider(slot)).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

	// The slot is carried by the element that created this controller.
	private int getAnnotationSlot() {
		// The cast throws ClassCastException if the last element of the name is not the element
		// that creates this controller.
		final Elements.CreateCallingThreadAnnotationStatisticController createController = (Elements.CreateCallingThreadAnnotationStatisticController) getResourceName().getLastElement();
		return createController.getAnnotationSlot();
	}

}
