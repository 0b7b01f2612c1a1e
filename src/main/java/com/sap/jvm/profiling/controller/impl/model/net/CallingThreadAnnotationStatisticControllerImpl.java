/*
 * Builds the resource names for a table of thread-annotation statistics seen from the calling
 * side, for one annotation slot. The slot is read from the creation element that must end this
 * controller's resource name. It is stored once in the constructor, and the session resolves it to
 * a key and a description. The calling name filters by that key and the selected annotation
 * values. The called name appends a switch to the called side.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;

import java.io.IOException;

public final class CallingThreadAnnotationStatisticControllerImpl extends AbstractCallingController<CallingThreadAnnotationStatisticController, TypedTableModel> implements CallingThreadAnnotationStatisticController {

	/**
	 * Assigned once, right after the superclass constructor returns, and read by the slot, key and
	 * description accessors.
	 */
	private int annotationSlot;

	public CallingThreadAnnotationStatisticControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter);
		// This runs after the superclass constructor, so any code that constructor triggers sees
		// the field still at zero.
		this.annotationSlot = getAnnotationSlot();
	}
	
	@Override
	public int getSlot() {
		return annotationSlot;
	}
	
	@Override
	public String getKey() {
		// The key object from the session is turned into a String, which is the form the
		// thread-annotation filter takes.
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
		// The filter pairs the slot's key with the selected values, so the same values under a
		// different annotation key would not match.
		final ThreadElements.FilterByThreadAnnotation filterElement = new ThreadElements.FilterByThreadAnnotation(getKey(), this.getModel().getSelectedThreadAnnotations());
		return this.getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getModelName() {
		// The slot is read again from the resource name here, not taken from the field, so this
		// name does not depend on the constructor having assigned the field.
		final int slot = getAnnotationSlot();
		return this.getBaseName()
		.addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCallingThreadAnnotationStatisticProvider(slot))
			.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
	
	private int getAnnotationSlot() {
		// The cast requires the last element of the resource name to be this creation element; any
		// other type throws a ClassCastException.
		final Elements.CreateCallingThreadAnnotationStatisticController createThreadIdStatisticController = (Elements.CreateCallingThreadAnnotationStatisticController) this.getResourceName().getLastElement();
		return createThreadIdStatisticController.getAnnotationSlot();
	}
}
