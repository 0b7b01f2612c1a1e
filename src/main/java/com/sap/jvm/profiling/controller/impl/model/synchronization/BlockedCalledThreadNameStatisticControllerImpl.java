/*
 * Builds the resource names for a table of blocked called statistics grouped by thread name. The
 * called-side name filters the base name by the selected thread names only, with no ids. The
 * calling-side name sets the top of stack as called roots on that filtered name and then switches
 * direction. The model name appends a thread-name provider and a typed table model to the base
 * name.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedCalledThreadNameStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockedThreadName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public class BlockedCalledThreadNameStatisticControllerImpl extends AbstractCalledController<BlockedCalledThreadNameStatisticController, TypedTableModel> implements BlockedCalledThreadNameStatisticController {

	public BlockedCalledThreadNameStatisticControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException {
		
		// Uses the same three-argument super call as the other called-side controllers.
		super(name, progressReporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		
		// Only names are passed, so threads are matched by name; the thread-id controller passes
		// ids as well.
		FilterByBlockedThreadName filterElement = new FilterByBlockedThreadName(getSelectedThreadNames());
		return this.getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// the top-of-stack access is only defined at known bytecode position
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// Not tied to the selection; provider first, then the typed table model.
		return getBaseName().addElement(new CreateBlockedCalledThreadNameStatisticProvider()).addElement(new CreateTypedTableModel());
	}

}
