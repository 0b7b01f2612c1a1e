/*
 * Builds resource names for a statistic of thread annotation values held in one annotation slot.
 * The slot is read once at construction from the last element of this controller's resource name.
 * It then serves getSlot, getKey and getDescription, and the last two look up the key and
 * description in the session. Selected annotation values become a FilterByThreadAnnotation element
 * keyed by that key, and the calling name then adds UseTopOfStackAsCalledRoots before
 * SwitchToCalling.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class CalledThreadAnnotationStatisticControllerImpl extends AbstractCalledController<CalledThreadAnnotationStatisticController, TypedTableModel> implements CalledThreadAnnotationStatisticController {

	private int annotationSlot;

	public CalledThreadAnnotationStatisticControllerImpl (ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter, true);
		// The slot is cached once super returns; the cast in getAnnotationSlot throws
		// ClassCastException if the last element is of another type, so construction fails.
		this.annotationSlot = getAnnotationSlot();
	}

	@Override
	public int getSlot() {
		return this.annotationSlot;
	}

	@Override
	public String getKey() {
		// Calls toString() on the session's result, so a null key would throw NullPointerException
		// here and in getSelectedCalledNameTotal.
		return getSession().getAnnotationKey(this.annotationSlot).toString();
	}

	@Override
	public String getDescription() {
		return getSession().getAnnotationDescription(this.annotationSlot).toString();
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		ThreadElements.FilterByThreadAnnotation filterElement = new ThreadElements.FilterByThreadAnnotation(getKey(), getModel().getSelectedThreadAnnotations());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Puts UseTopOfStackAsCalledRoots between the thread filter and SwitchToCalling, whereas
		// the method and filter controllers switch directly.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// Reads the slot again from the resource name rather than from the cached field; both come
		// from the same last element.
		int slot = getAnnotationSlot();
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateCalledThreadAnnotationStatisticProvider(slot)).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

	private int getAnnotationSlot() {
		Elements.CreateCalledThreadAnnotationStatisticController createController = (Elements.CreateCalledThreadAnnotationStatisticController) this.getResourceName().getLastElement();
		return createController.getAnnotationSlot();
	}
}
