/*
 * Builds resource names for a blocked-time table grouped by the values of one thread annotation,
 * filtered on the called side. The annotation slot is taken from the last element of the
 * controller's own resource name, which must be a
 * CreateBlockedThreadAnnotationStatisticController. That slot is stored and used to look up the
 * annotation key and description in the session. The key and the selected values filter the called
 * name. The calling name is derived from it by setting stack tops as roots and switching to
 * calling.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class BlockedThreadAnnotationStatisticControllerImpl extends
		AbstractCalledController<BlockedThreadAnnotationStatisticController, TypedTableModel>
		implements BlockedThreadAnnotationStatisticController {

	/**
	 * Index of the annotation grouped by. It stays 0 until the constructor body assigns it after
	 * super returns.
	 */
	private int annotationSlot;

	public BlockedThreadAnnotationStatisticControllerImpl(ResourceName name,
			ProgressReporter reporter) throws IOException {
		super(name, reporter, false);
		// Throws ClassCastException if the resource name does not end with the matching create
		// element.
		this.annotationSlot = getAnnotationSlot();
	}

	@Override
	public int getSlot() {
		return annotationSlot;
	}

	@Override
	public String getKey() {
		// Looks up the key in the session for the stored slot. The filter element receives this
		// string.
		return getSession().getAnnotationKey(annotationSlot).toString();
	}

	@Override
	public String getDescription() {
		return getSession().getAnnotationDescription(annotationSlot).toString();
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The key selects which annotation to match, and the current table selection gives the
		// values to keep.
		ThreadElements.FilterByBlockedThreadAnnotation filterElement = new ThreadElements.FilterByBlockedThreadAnnotation(
				getKey(), getModel().getSelectedThreadAnnotations());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The stack tops become called roots before the switch. The calling view is then built
		// from the annotation-filtered samples.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots())
				.addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// Reads the slot from the resource name instead of the field, so the result does not
		// depend on the field having been assigned.
		int slot = getAnnotationSlot();
		return getBaseName()
				.addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedThreadAnnotationStatisticProvider(slot))
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

	private int getAnnotationSlot() {
		// Expects the controller's resource name to end with the element that created it, which
		// carries the slot.
		Elements.CreateBlockedThreadAnnotationStatisticController createController = (Elements.CreateBlockedThreadAnnotationStatisticController) getResourceName()
				.getLastElement();
		return createController.getAnnotationSlot();
	}
}
