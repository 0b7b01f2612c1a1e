/*
 * Controls a table of blocked called-side statistics grouped by the values of one thread
 * annotation slot. The slot is read once from the element that ends this controller's resource
 * name. A selection becomes a FilterByBlockedThreadAnnotation added to the base name. The calling
 * view adds top-of-stack called roots and a switch to calling after that filter, and the model
 * name is built from a provider for the slot plus a typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.impl.model.sync.Elements.CreateBlockedCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedCalledThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements.FilterByBlockedThreadAnnotation;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Default implementation of {@link BlockedCalledThreadAnnotationStatisticController}
 */
public final class BlockedCalledThreadAnnotationStatisticControllerImpl extends
		AbstractCalledController<BlockedCalledThreadAnnotationStatisticController, TypedTableModel> implements
		BlockedCalledThreadAnnotationStatisticController {

	private int annotationSlot;

	public BlockedCalledThreadAnnotationStatisticControllerImpl(final ResourceName name, final ProgressReporter reporter)
			throws IOException {
		// This passes true to AbstractCalledController, where
		// BlockedThreadAnnotationStatisticControllerImpl passes false. The slot can be read only
		// after super returns, because it comes from getResourceName().
		super(name, reporter, true);
		this.annotationSlot = getAnnotationSlot();
	}

	public int getSlot() {
		return annotationSlot;
	}

	public String getKey() {
		// The key is looked up in the session on every call rather than cached, and
		// getSelectedCalledNameTotal uses it as the filter's annotation key.
		return getSession().getAnnotationKey(annotationSlot).toString();
	}

	public String getDescription() {
		return getSession().getAnnotationDescription(annotationSlot).toString();
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Matching uses the annotation key, not the slot number, together with the annotation
		// values currently selected in the model.
		FilterByBlockedThreadAnnotation filterElement = new FilterByBlockedThreadAnnotation(getKey(), getModel()
				.getSelectedThreadAnnotations());

		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The calling view is derived from the called filter by adding, in this order, the same
		// filter, then top-of-stack as called roots, then the switch to calling.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(
				new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// The slot is read again from the resource name rather than from annotationSlot, which
		// stays 0 until the superclass constructor has returned.
		int slot = getAnnotationSlot();

		return getBaseName().addElement(new CreateBlockedCalledThreadAnnotationStatisticProvider(slot)).addElement(
				new CreateTypedTableModel());
	}

	private int getAnnotationSlot() {
		// The cast assumes the resource name ends with a
		// CreateBlockedCalledThreadAnnotationStatisticController element. Any other last element
		// throws ClassCastException, including during construction.
		CreateBlockedCalledThreadAnnotationStatisticController createController = (CreateBlockedCalledThreadAnnotationStatisticController) getResourceName()
				.getLastElement();

		return createController.getAnnotationSlot();
	}

}
