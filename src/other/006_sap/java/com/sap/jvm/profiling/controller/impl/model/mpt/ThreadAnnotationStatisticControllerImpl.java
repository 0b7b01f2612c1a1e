/*
 * Controller for a statistic grouped by one thread annotation slot. The slot is read once at
 * construction from the last element of the controller's resource name. It is then used to look up
 * the annotation key and description from the session. Selected annotation values from the model
 * become a filter on the base name. The calling name also makes top-of-stack frames the called
 * roots before switching to calling, whereas the called name only filters.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.controller.model.mpt.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class ThreadAnnotationStatisticControllerImpl extends AbstractCalledController<ThreadAnnotationStatisticController, TypedTableModel> implements ThreadAnnotationStatisticController {

	/**
	 * Slot number taken from the create element that named this controller; set once in the
	 * constructor.
	 */
	private int annotationSlot;

	public ThreadAnnotationStatisticControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException {
		super(name, progressReporter, false);
		// Cached so getSlot, getKey and getDescription all use the slot fixed at construction.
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

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The filter is keyed by the annotation key string, not by the slot number, and carries
		// the values currently selected in the model.
		ThreadElements.FilterByThreadAnnotation filterElement = new ThreadElements.FilterByThreadAnnotation(getKey(), getModel().getSelectedThreadAnnotations());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Unlike getSelectedCalledNameTotal, the calling name first sets top-of-stack frames as
		// called roots, then switches to calling.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// Re-reads the slot from the name instead of using the cached field; both come from the
		// same last element.
		int slot = getAnnotationSlot();
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.mpt.Elements.CreateThreadAnnotationStatisticProvider(slot)).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

	private int getAnnotationSlot() {
		ResourceName resourceName = getResourceName();
		// The cast assumes the last name element is the create element for this controller; any
		// other element throws ClassCastException.
		Elements.CreateThreadAnnotationStatisticController createController = (Elements.CreateThreadAnnotationStatisticController) resourceName.getLastElement();
		return createController.getAnnotationSlot();
	}

}
