/*
 * Controller for a calling-side thread annotation table. Its slot comes from the create element at
 * the end of its own resource name, and the session maps that slot to a key and a description. The
 * selected names filter the base name by the annotation values chosen in the model, switching to
 * the called side for the called name.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;

import java.io.IOException;

public final class CallingThreadAnnotationStatisticControllerImpl extends AbstractCallingController<CallingThreadAnnotationStatisticController, TypedTableModel> implements CallingThreadAnnotationStatisticController {

	/**
	 * Field initializers run after super(...) returns, so the resource name must already be set;
	 * if its last element is of another type, the cast throws ClassCastException.
	 */
	private int annotationSlot = this.getAnnotationSlot();
	
	public CallingThreadAnnotationStatisticControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException {
		super(name, progressReporter);
	}

	public int getSlot() {
		return this.annotationSlot;
	}

	public String getKey() {
		return this.getSession().getAnnotationKey(this.annotationSlot).toString();
	}

	public String getDescription() {
		return this.getSession().getAnnotationDescription(this.annotationSlot).toString();
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return this.getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		ThreadElements.FilterByThreadAnnotation filterElement = new ThreadElements.FilterByThreadAnnotation(this.getKey(), this.getModel().getSelectedThreadAnnotations());
		return this.getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getModelName() {
		// Reads the slot from the name again instead of using annotationSlot. The full class names
		// avoid the same-package Elements class.
		int slot = this.getAnnotationSlot();
		return this.getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCallingThreadAnnotationStatisticProvider(slot)).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
	
	private int getAnnotationSlot() {
		Elements.CreateCallingThreadAnnotationStatisticController createController = (Elements.CreateCallingThreadAnnotationStatisticController)this.getResourceName().getLastElement();
		return createController.getAnnotationSlot();
	}

}
