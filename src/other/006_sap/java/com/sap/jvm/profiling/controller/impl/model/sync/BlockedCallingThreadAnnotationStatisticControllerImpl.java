/*
 * Controls a table of blocked calling-side statistics grouped by one thread annotation slot, on
 * top of the navigation methods of AbstractCallingController. The slot comes from the
 * CreateBlockedCallingThreadAnnotationStatisticController element that ends the resource name.
 * Unlike the called-side annotation controllers, the annotation filter is put on the calling name,
 * and the called name is derived from it with a single SwitchToCalled.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.impl.model.sync.Elements.CreateBlockedCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedCallingThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements.FilterByBlockedThreadAnnotation;

import java.io.IOException;

/**
 * Default implementation of {@link BlockedCallingThreadAnnotationStatisticController}
 */
public final class BlockedCallingThreadAnnotationStatisticControllerImpl extends
		AbstractCallingController<BlockedCallingThreadAnnotationStatisticController, TypedTableModel> implements
		BlockedCallingThreadAnnotationStatisticController {

	private int annotationSlot;

	public BlockedCallingThreadAnnotationStatisticControllerImpl(final ResourceName name, final ProgressReporter reporter)
			throws IOException {
		super(name, reporter);
		// AbstractCallingController keeps no fields of its own, so the slot, cached once from the
		// resource name, is the only state added here.
		this.annotationSlot = getAnnotationSlot();
	}

	public int getSlot() {
		return annotationSlot;
	}

	public String getKey() {
		// The key is resolved from the session on each call, and getSelectedCallingNameTotal uses
		// it to build the filter.
		return getSession().getAnnotationKey(annotationSlot).toString();
	}

	public String getDescription() {
		return getSession().getAnnotationDescription(annotationSlot).toString();
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The called view reuses the full calling filter and appends only SwitchToCalled, with no
		// top-of-stack step as in the called-side classes.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The filter matches on the annotation key resolved from the slot, together with the
		// annotation values selected in the model.
		FilterByBlockedThreadAnnotation filterElement = new FilterByBlockedThreadAnnotation(getKey(), getModel()
				.getSelectedThreadAnnotations());

		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getModelName() {
		// The slot is read again from the resource name, because annotationSlot is 0 until the
		// constructor body runs.
		int slot = getAnnotationSlot();

		return getBaseName().addElement(new CreateBlockedCallingThreadAnnotationStatisticProvider(slot)).addElement(
				new CreateTypedTableModel());
	}

	private int getAnnotationSlot() {
		// Construction fails with ClassCastException unless the resource name ends with a
		// CreateBlockedCallingThreadAnnotationStatisticController element.
		CreateBlockedCallingThreadAnnotationStatisticController createController = (CreateBlockedCallingThreadAnnotationStatisticController) getResourceName()
				.getLastElement();

		return createController.getAnnotationSlot();
	}

}
