/*
 * Drives a table of thread annotation values for the calling view of a profile, for one annotation
 * slot. The slot is read from the controller element that ends this controller's resource name,
 * and it is used to look up the annotation key and description in the session. Values selected in
 * the table model become a thread annotation filter appended to the base name. The called variant
 * appends a switch to that filtered calling name. The table itself is built from a provider
 * element plus a typed table model element.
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
	 * Set by the field initializer, which runs after the superclass constructor returns. A
	 * resource name that does not end in the expected controller element fails here with a
	 * ClassCastException.
	 */
	private int annotationSlot = getAnnotationSlot();

	public CallingThreadAnnotationStatisticControllerImpl(
			final ResourceName name, final ProgressReporter reporter)
			throws IOException {
		super(name, reporter);
	}

	/** Reads the annotation slot from the controller element that ends the resource name. */
	private int getAnnotationSlot() {
		final Elements.CreateCallingThreadAnnotationStatisticController cmstmc = (Elements.CreateCallingThreadAnnotationStatisticController) getResourceName().getLastElement();
		return cmstmc.getAnnotationSlot();
	}

	public int getSlot() {
		return annotationSlot;
	}

	public String getKey() {
		return getSession().getAnnotationKey(this.annotationSlot).toString();
	}

	public String getDescription() {
		return getSession().getAnnotationDescription(this.annotationSlot).toString();
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.controller.impl.model.tbs.AbstractCallingController#getSelectedCalledNameTotal()
	 */
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.controller.impl.model.tbs.AbstractCallingController#getSelectedCallingNameTotal()
	 */
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The filter takes the annotation key rather than the slot number, together with the
		// values currently selected in the model.
		final ThreadElements.FilterByThreadAnnotation filterElement = new ThreadElements.FilterByThreadAnnotation(getKey(), getModel().getSelectedThreadAnnotations());
		return getBaseName().addElement(filterElement);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.controller.impl.model.tbs.AbstractCallingController#getModelName()
	 */
	@Override
	protected ResourceName getModelName() {
		final int slot = getAnnotationSlot();
		return getBaseName().
				 addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateCallingThreadAnnotationStatisticProvider(slot)).
				 addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
