/*
 * Builds resource names for a blocked-time table grouped by the values of one thread annotation,
 * and the names that filter the snapshot to the selected annotation values. The controller gets
 * its annotation slot from the last element of its own resource name, which must be a
 * CreateBlockedCallingThreadAnnotationStatisticController. It keeps that slot in a field. The slot
 * gives the annotation key and description through the session. The key and the selected values
 * together form the filter, and the called name is derived from that filtered calling name.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;

import java.io.IOException;

public final class BlockedCallingThreadAnnotationStatisticControllerImpl extends
		AbstractCallingController<BlockedCallingThreadAnnotationStatisticController, TypedTableModel>
		implements BlockedCallingThreadAnnotationStatisticController {

	/**
	 * Slot index of the annotation this table groups by. Assigned only in the constructor, after
	 * super returns.
	 */
	private int annotationSlot;

	public BlockedCallingThreadAnnotationStatisticControllerImpl(ResourceName name,
			ProgressReporter reporter) throws IOException {
		super(name, reporter);
		// The cast inside getAnnotationSlot fails with ClassCastException if the resource name
		// does not end with the matching create element.
		this.annotationSlot = getAnnotationSlot();
	}

	@Override
	public int getSlot() {
		return annotationSlot;
	}

	@Override
	public String getKey() {
		// Looks up the key in the session for the stored slot and converts it to a String. The
		// filter in getSelectedCallingNameTotal uses the same key.
		return getSession().getAnnotationKey(annotationSlot).toString();
	}

	@Override
	public String getDescription() {
		return getSession().getAnnotationDescription(annotationSlot).toString();
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The key tells the filter which annotation to match, and the selected values tell it
		// which values of that annotation to keep.
		ThreadElements.FilterByBlockedThreadAnnotation filterElement = new ThreadElements.FilterByBlockedThreadAnnotation(
				getKey(), getModel().getSelectedThreadAnnotations());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getModelName() {
		// Reads the slot from the resource name rather than from the field. Until the constructor
		// body runs, the field still holds 0.
		int slot = getAnnotationSlot();
		return getBaseName()
				.addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedCallingThreadAnnotationStatisticProvider(slot))
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

	private int getAnnotationSlot() {
		// Relies on the controller's resource name ending in the element that created it. That
		// element carries the slot.
		Elements.CreateBlockedCallingThreadAnnotationStatisticController createController = (Elements.CreateBlockedCallingThreadAnnotationStatisticController) getResourceName()
				.getLastElement();
		return createController.getAnnotationSlot();
	}
}
