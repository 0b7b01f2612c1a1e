/*
 * Builds the resource names for a table of blocked calling-method statistics grouped by class,
 * using AbstractCallingController's base name. Here the calling-side name is the primary one: the
 * selected classes, with a class filter and an inlined-class filter, become calling roots. The
 * called-side name is that calling name with SwitchToCalled appended, the mirror of the
 * called-side controllers. The model name appends a by-class provider and a typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockedCallingMethodStatisticByClassController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedCallingMethodStatisticByClassProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class BlockedCallingMethodStatisticByClassControllerImpl extends AbstractCallingController<BlockedCallingMethodStatisticByClassController, TypedTableModel> implements BlockedCallingMethodStatisticByClassController {

	//===========================================================================

	public BlockedCallingMethodStatisticByClassControllerImpl(final ResourceName name, final ProgressReporter progressReporter) throws IOException {
		
		// Calling-side controllers use the two-argument super constructor, with no boolean flag.
		super(name, progressReporter);
	}

	//===========================================================================

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		
		// Derived from the calling name, so the called view keeps the class roots and filters and
		// only adds the switch back to the called direction.
		return this.getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		
		final ClassObject[] classes = this.getSelectedClasses();
		// Two filters are built for the classes: one for their methods and one for inlined
		// methods; UseClassesAsCallingRoots receives both.
		final MethodFilter filterForClasses = getFilterForClasses(classes);
		final MethodFilter filterForInlinedClasses = getFilterForInlinedClasses(this.getSelectedClasses());
		// The roots element carries the classes array read at the start, with both filters.
		return this.getBaseName().addElement(new UseClassesAsCallingRoots(classes, filterForClasses, filterForInlinedClasses));
	}

	@Override
	protected ResourceName getModelName() {
	
		// Built from the base name alone, so the table does not change with the class selection;
		// provider before typed table model.
		return this.getBaseName().addElement(new CreateBlockedCallingMethodStatisticByClassProvider()).addElement(new CreateTypedTableModel());
	}

	// ==========================================================================
}
