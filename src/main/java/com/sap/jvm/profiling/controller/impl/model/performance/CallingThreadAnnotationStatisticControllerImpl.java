/*
 * Controller for a table of calling statistics grouped by the values of one thread annotation
 * slot. The slot is taken from the CreateCallingThreadAnnotationStatisticController element that
 * ends this controller's own resource name. It is cached in the constructor and used to look up
 * the annotation key and description from the session. The selection name filters the base name by
 * that key and the selected annotation values. The called name appends SwitchToCalled to that
 * filtered name.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCallingThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByThreadAnnotation;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

public final class CallingThreadAnnotationStatisticControllerImpl extends AbstractCallingController<CallingThreadAnnotationStatisticController, TypedTableModel> implements CallingThreadAnnotationStatisticController {

	/**
	 * Set once in the constructor; getModelName reads the slot from the resource name again
	 * instead of using this field.
	 */
	private int annotationSlot;
	
	public CallingThreadAnnotationStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
		// Runs after super, which must already have set the resource name that getAnnotationSlot
		// inspects.
		annotationSlot = getAnnotationSlot();
	}

	public int getSlot() {
		return annotationSlot;
	}
	
	public String getKey() {
		// The key is looked up through the session on every call rather than cached, and the
		// result is converted with toString.
		return getName().getSession().getAnnotationKey(annotationSlot).toString();
	}
	
	public String getDescription() {
		return getName().getSession().getAnnotationDescription(annotationSlot).toString();
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The filter is keyed by the annotation key string, not the slot number, so every call to
		// this method also does the session lookup in getKey.
		FilterByThreadAnnotation filterElement = new FilterByThreadAnnotation(getKey(), getSelectedThreadAnnotations());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getModelName() {
		int slot = getAnnotationSlot();
		// The slot goes into the provider element, so the model name differs per slot even when
		// the base names are equal.
		return getBaseName().addElement(new CreateCallingThreadAnnotationStatisticProvider(slot)).addElement(new CreateTypedTableModel());
	}

	private int getAnnotationSlot() {
		// Precondition: the last element of the resource name must be a
		// CreateCallingThreadAnnotationStatisticController, as in the names built by
		// CallingUtils.getThreadAnnotationStatistic; any other element makes this cast throw
		// ClassCastException.
		CreateCallingThreadAnnotationStatisticController createController = (CreateCallingThreadAnnotationStatisticController) getResourceName().getLastElement();
		return createController.getAnnotationSlot();
	}

}
