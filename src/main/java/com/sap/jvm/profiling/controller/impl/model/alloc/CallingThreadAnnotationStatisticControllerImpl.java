/*
 * Builds the resource names behind a table of allocation statistics grouped by the values of one
 * thread annotation. The annotation slot comes from the last element of this controller's own
 * resource name, and the slot gives the key and description through the session. The calling name
 * filters the base name by that key and the selected annotation values. The called name appends a
 * direction switch to it.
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
	 * Field initializers run only after the superclass constructor returns, so any use of this
	 * field during that constructor would still see zero.
	 */
	private int annotationSlot = getAnnotationSlot();

	public CallingThreadAnnotationStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

	@Override
	public int getSlot() {
		return this.annotationSlot;
	}

	@Override
	public String getKey() {
		// Converted to a string because the filter element below is built from this string key,
		// not from the slot number.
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
		// Filters by key and selected values together, so one value such as "A" shared by two
		// annotations matches only under this annotation's key.
		ThreadElements.FilterByThreadAnnotation filterElement = new ThreadElements.FilterByThreadAnnotation(getKey(),
				getModel().getSelectedThreadAnnotations());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getModelName() {
		// The slot is read from the resource name, since this may run before the field is initialized.
		int slot = getAnnotationSlot();
		return getBaseName()
				.addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCallingThreadAnnotationStatisticProvider(slot))
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

	private int getAnnotationSlot() {
		// Requires that the last element of the resource name is the creation element that carries
		// the slot; any other element makes this cast throw ClassCastException.
		Elements.CreateCallingThreadAnnotationStatisticController createController = (Elements.CreateCallingThreadAnnotationStatisticController) getResourceName()
				.getLastElement();
		return createController.getAnnotationSlot();
	}

}
