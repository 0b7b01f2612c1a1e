/*
 * Builds the resource names for a table of blocked called statistics grouped by the values of one
 * thread annotation. The annotation slot comes from the last element of this controller's own
 * resource name, which must be a CreateBlockedCalledThreadAnnotationStatisticController; the slot
 * picks the key and description from the session. The called-side name filters by that key and the
 * selected annotation values. The calling-side name then makes the top of stack the called roots
 * before switching direction.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedCalledThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockedThreadAnnotation;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class BlockedCalledThreadAnnotationStatisticControllerImpl extends AbstractCalledController<BlockedCalledThreadAnnotationStatisticController, TypedTableModel> implements BlockedCalledThreadAnnotationStatisticController {

	//===========================================================================

	private int annotationSlot;

	//===========================================================================

	public BlockedCalledThreadAnnotationStatisticControllerImpl(final ResourceName name, final ProgressReporter progressReporter) throws IOException {
		
		super(name, progressReporter, true);
		// Must run after super, since getAnnotationSlot reads the resource name set up by the base
		// constructor.
		this.annotationSlot = this.getAnnotationSlot();
	}

	//===========================================================================

	public int getSlot() {
		
		return this.annotationSlot;
	}

	//===========================================================================

	public String getKey() {
		
		// The session maps the slot to its annotation key; the string form is what
		// FilterByBlockedThreadAnnotation receives.
		return getName().getSession().getAnnotationKey(this.annotationSlot).toString();
	}

	//===========================================================================

	public String getDescription() {
		
		// Looks up the description for the same cached slot from the session and returns its
		// string form.
		return getName().getSession().getAnnotationDescription(this.annotationSlot).toString();
	}

	//===========================================================================

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		
		// The filter matches by annotation key string and the selected annotation values, so the
		// called name holds only blocked samples whose annotation under this key has one of those
		// values.
		final FilterByBlockedThreadAnnotation filterElement = new FilterByBlockedThreadAnnotation(this.getKey(), this.getSelectedThreadAnnotations());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		
		// the top-of-stack access is only defined at known bytecode position
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
	
		// Reads the slot again from the resource name instead of using the field; both come from
		// the same last element, so they agree.
		final int annotationSlot_ = this.getAnnotationSlot();
		return getBaseName().addElement(new CreateBlockedCalledThreadAnnotationStatisticProvider(annotationSlot_)).addElement(new CreateTypedTableModel());
	}

	// ==========================================================================

	private int getAnnotationSlot() {
		
		// Casts the last element of the resource name; if that element is of another type this
		// throws ClassCastException, so this controller may only be created from a name ending
		// with that element.
		final CreateBlockedCalledThreadAnnotationStatisticController createController = (CreateBlockedCalledThreadAnnotationStatisticController) getResourceName().getLastElement();
		return createController.getAnnotationSlot();
	}

	// ==========================================================================
}
