/*
 * Controls a table of called thread-annotation statistics for a single annotation slot. The slot
 * comes from the last element of the resource name. The model name requests a statistic provider
 * for that slot followed by a typed table model. The selected names filter the base name by the
 * slot's annotation key and by the annotations selected in the model.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class CalledThreadAnnotationStatisticControllerImpl extends AbstractCalledController<CalledThreadAnnotationStatisticController, TypedTableModel> implements
		CalledThreadAnnotationStatisticController {

	/**
	 * Initialised once, right after the superclass constructor returns, from the element that
	 * created this controller.
	 */
	private int annotationSlot = getAnnotationSlot();

	public CalledThreadAnnotationStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		// Passing true marks the controller as called, so the base class's called-only methods
		// pass their assertions.
		super(name, reporter, true);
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
		// The key and the model's selected annotations are read at each call, so the resulting
		// name follows the current table selection.
		ThreadElements.FilterByThreadAnnotation filterElement = new ThreadElements.FilterByThreadAnnotation(getKey(), getModel().getSelectedThreadAnnotations());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The calling name is the called name extended by two more elements, in this order: the
		// top of the stack used as the called roots, then the switch to calling.
		ResourceName name = getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
		return name;
	}

	@Override
	protected ResourceName getModelName() {
		// Reads the slot from the resource name again instead of using annotationSlot.
		int slot = getAnnotationSlot();
		return getBaseName()
			.addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCalledThreadAnnotationStatisticProvider(slot))
			.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

	// The slot is carried by the element that created this controller.
	protected int getAnnotationSlot() {
		// The cast throws a ClassCastException if the last element of the resource name is of any
		// other type.
		Elements.CreateCalledThreadAnnotationStatisticController createController = (Elements.CreateCalledThreadAnnotationStatisticController) getResourceName()
				.getLastElement();
		return createController.getAnnotationSlot();
	}

}
