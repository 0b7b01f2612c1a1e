/*
 * Builds resource names for the called-side statistic over thread annotations in one annotation
 * slot. The slot is read from the last element of this controller's own resource name, and that
 * element must be a CreateCalledThreadAnnotationStatisticController element. getKey and
 * getDescription look up that slot in the session. The key, together with the annotation values
 * selected in the model, filters the base name for the called side. The calling side appends
 * top-of-stack roots and then SwitchToCalling to that filtered name.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Implementations of the interface {@link CalledThreadAnnotationStatisticController}.
 */
public final class CalledThreadAnnotationStatisticControllerImpl
	extends AbstractCalledController<CalledThreadAnnotationStatisticController, TypedTableModel> 
	implements CalledThreadAnnotationStatisticController {

	/**
	 * This initializer runs after the superclass constructor returns, so getResourceName must
	 * already be usable at that point.
	 */
	private int annotationSlot = getAnnotationSlot();
	
	/**
	 * Constructs a new CalledThreadAnnotationStatistic controller.
	 * @param name a resource name
	 * @param reporter a progress reporter
	 * @throws IOException in case of a previous IO error
	 */
	public CalledThreadAnnotationStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, true);
	}

	/**
	 * {@inheritDoc}
	 */
	public int getSlot() {
		return annotationSlot;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getKey() {
		return getResourceName().getSession().getAnnotationKey(annotationSlot).toString();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getDescription() {
		return getResourceName().getSession().getAnnotationDescription(annotationSlot).toString();
	}

	/**
	 * {@inheritDoc}
	 */
	protected ResourceName getSelectedCalledNameTotal() {
		ThreadElements.FilterByThreadAnnotation filterElement = 
			new ThreadElements.FilterByThreadAnnotation(getKey(), getModel().getSelectedThreadAnnotations());
		return getBaseName().addElement(filterElement);
	}

	/**
	 * {@inheritDoc}
	 */
	protected ResourceName getSelectedCallingNameTotal() {
		// Top-of-stack roots are appended before SwitchToCalling. This differs from the
		// method-based controllers, whose called-side name already carries roots.
		return getSelectedCalledNameTotal().
			addElement(new UseTopOfStackAsCalledRoots()).
			addElement(new SwitchToCalling());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ResourceName getModelName() {
		// Reads the slot from the resource name again rather than from annotationSlot; both values
		// come from the same last element.
		int slot = getAnnotationSlot();
		return getBaseName().
			addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCalledThreadAnnotationStatisticProvider(slot)).
			addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

	private int getAnnotationSlot() {
		// The cast throws ClassCastException if the last element of the resource name is of any
		// other type.
		Elements.CreateCalledThreadAnnotationStatisticController createController = 
			(Elements.CreateCalledThreadAnnotationStatisticController) getResourceName().getLastElement();
		return createController.getAnnotationSlot();
	}
}
