/*
 * Controls a table of blocked statistics grouped by one thread annotation slot, built on
 * AbstractCalledController. The slot is read once from the
 * CreateBlockedThreadAnnotationStatisticController element that ends the resource name. A
 * selection becomes a FilterByBlockedThreadAnnotation on the base name, from which the calling
 * view is derived. The model name pairs a CreateBlockedThreadAnnotationStatisticProvider for the
 * slot with a typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.impl.model.sync.Elements.CreateBlockedThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements.FilterByBlockedThreadAnnotation;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Default implementation of {@link BlockedThreadAnnotationStatisticController}
 */
public final class BlockedThreadAnnotationStatisticControllerImpl extends
		AbstractCalledController<BlockedThreadAnnotationStatisticController, TypedTableModel> implements
		BlockedThreadAnnotationStatisticController {

	private int annotationSlot;

	public BlockedThreadAnnotationStatisticControllerImpl(final ResourceName name, final ProgressReporter reporter)
			throws IOException {
		// This passes false to AbstractCalledController, where the called-side annotation
		// controllers pass true. The slot is assigned only after super returns.
		super(name, reporter, false);
		this.annotationSlot = getAnnotationSlot();
	}

	public int getSlot() {
		return annotationSlot;
	}

	public String getKey() {
		// The key is looked up in the session on each call rather than cached, and it serves as
		// the filter key for the selection.
		return getSession().getAnnotationKey(annotationSlot).toString();
	}

	public String getDescription() {
		return getSession().getAnnotationDescription(annotationSlot).toString();
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Selected rows are matched by annotation key and by the annotation values currently
		// selected in the model, not by slot number.
		FilterByBlockedThreadAnnotation filterElement = new FilterByBlockedThreadAnnotation(getKey(), getModel()
				.getSelectedThreadAnnotations());

		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The order matters: the filter comes first, then top-of-stack as called roots, then the
		// switch to calling.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(
				new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// The slot is read from the resource name rather than from annotationSlot, which stays 0
		// until the superclass constructor has returned.
		int slot = getAnnotationSlot();

		return getBaseName().addElement(new CreateBlockedThreadAnnotationStatisticProvider(slot)).addElement(
				new CreateTypedTableModel());
	}

	private int getAnnotationSlot() {
		// The cast assumes the last element is a CreateBlockedThreadAnnotationStatisticController,
		// and construction throws ClassCastException otherwise.
		CreateBlockedThreadAnnotationStatisticController createController = (CreateBlockedThreadAnnotationStatisticController) getResourceName()
				.getLastElement();

		return createController.getAnnotationSlot();
	}

}
