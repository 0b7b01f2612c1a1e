/*
 * Controls a table of blocking called-side statistics grouped by one thread annotation slot. It
 * mirrors the blocked called-side controller, but filters with FilterByBlockingThreadAnnotation
 * and builds its model from CreateBlockingCalledThreadAnnotationStatisticProvider. The slot is
 * read once from the element that ends the resource name. A selection becomes a filter on the base
 * name, and the calling view appends top-of-stack called roots and a switch to calling to it.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.impl.model.sync.Elements.CreateBlockingCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingCalledThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements.FilterByBlockingThreadAnnotation;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Default implementation of {@link BlockingCalledThreadAnnotationStatisticController}
 */
public final class BlockingCalledThreadAnnotationStatisticControllerImpl extends
		AbstractCalledController<BlockingCalledThreadAnnotationStatisticController, TypedTableModel> implements
		BlockingCalledThreadAnnotationStatisticController {

	private int annotationSlot;

	public BlockingCalledThreadAnnotationStatisticControllerImpl(final ResourceName name, final ProgressReporter reporter)
			throws IOException {
		// This passes true to AbstractCalledController, as the blocked called-side annotation
		// controller does. The slot is set only once super has returned.
		super(name, reporter, true);
		this.annotationSlot = getAnnotationSlot();
	}

	public int getSlot() {
		return annotationSlot;
	}

	/**
	 * The key is resolved from the session on each call and is used as the annotation key of the
	 * blocking filter.
	 */
	public String getKey() {
		return getSession().getAnnotationKey(annotationSlot).toString();
	}

	public String getDescription() {
		return getSession().getAnnotationDescription(annotationSlot).toString();
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The filter matches on the annotation key and the annotation values currently selected in
		// the model, so an empty model selection is forwarded as it is.
		FilterByBlockingThreadAnnotation filterElement = new FilterByBlockingThreadAnnotation(getKey(), getModel()
				.getSelectedThreadAnnotations());

		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The calling view depends on the called filter and keeps its order: filter, then
		// top-of-stack called roots, then the switch to calling.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(
				new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// The slot is re-read from the resource name instead of annotationSlot, which is 0 until
		// the superclass constructor has returned.
		int slot = getAnnotationSlot();

		return getBaseName().addElement(new CreateBlockingCalledThreadAnnotationStatisticProvider(slot)).addElement(
				new CreateTypedTableModel());
	}

	private int getAnnotationSlot() {
		// The resource name must end with a
		// CreateBlockingCalledThreadAnnotationStatisticController element, otherwise the cast
		// throws ClassCastException during construction.
		CreateBlockingCalledThreadAnnotationStatisticController createController = (CreateBlockingCalledThreadAnnotationStatisticController) getResourceName()
				.getLastElement();

		return createController.getAnnotationSlot();
	}

}
