/*
 * Builds the resource names behind a table controller for called statistics grouped by thread
 * annotation. The annotation slot is read once from the element that created the controller. The
 * session uses that slot to supply the annotation key and description. The total called name
 * filters the base name by the key and the selected annotation values. The total calling name then
 * appends UseTopOfStackAsCalledRoots and SwitchToCalling. The model name passes the slot to the
 * statistic provider before the typed table model element.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCalledThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByThreadAnnotation;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class CalledThreadAnnotationStatisticControllerImpl extends AbstractCalledController<CalledThreadAnnotationStatisticController, TypedTableModel> implements CalledThreadAnnotationStatisticController {

	/**
	 * Java runs field initializers after the super constructor returns, so the resource name set
	 * up there is already available when the slot is read.
	 */
	private int annotationSlot = getAnnotationSlot();
	
	public CalledThreadAnnotationStatisticControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException {
		super(name, progressReporter, true);
	}
	
	public int getSlot() {
		return annotationSlot;
	}
	
	/**
	 * The key comes from the session of this controller's name, looked up by the cached slot. It
	 * is converted to a String for use in the thread annotation filter.
	 */
	public String getKey() {
		return getName().getSession().getAnnotationKey(annotationSlot).toString();
	}

	public String getDescription() {
		return getName().getSession().getAnnotationDescription(annotationSlot).toString();
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The filter is keyed by the annotation key string, not by the slot number.
		FilterByThreadAnnotation filterElement = new FilterByThreadAnnotation(getKey(), getSelectedThreadAnnotations());
		return getBaseName().addElement(filterElement);
	}
	
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The filter element alone gets no roots here. Top-of-stack roots are added before the
		// switch, so a base name of N elements gives N+3.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
	}
	
	@Override
	protected ResourceName getModelName() {
		// Reads the slot again from the resource name instead of the cached field. Both come from
		// the same last element.
		int slot = getAnnotationSlot();
		return getBaseName().addElement(new CreateCalledThreadAnnotationStatisticProvider(slot)).addElement(new CreateTypedTableModel());
	}
	
	private int getAnnotationSlot() {
		// The last element of the resource name must be a
		// CreateCalledThreadAnnotationStatisticController, or the cast throws ClassCastException.
		CreateCalledThreadAnnotationStatisticController createController = (CreateCalledThreadAnnotationStatisticController)getResourceName().getLastElement();
		return createController.getAnnotationSlot();
	}

}
