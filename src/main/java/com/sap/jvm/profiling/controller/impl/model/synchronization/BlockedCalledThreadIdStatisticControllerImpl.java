/*
 * Builds the resource names for a table of blocked called statistics grouped by thread. The
 * called-side name filters the base name by the selected thread ids together with their names. The
 * calling-side name then makes the top of stack the called roots and switches direction, and the
 * model name appends a thread-id provider and a typed table model to the base name.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedCalledThreadIdStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockedThreadId;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public class BlockedCalledThreadIdStatisticControllerImpl extends AbstractCalledController<BlockedCalledThreadIdStatisticController, TypedTableModel> implements BlockedCalledThreadIdStatisticController {
	
	public BlockedCalledThreadIdStatisticControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException {
		
		// Third argument true, as in the other called-side controllers of this package.
		super(name, progressReporter, true);
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		
		// The filter gets both the selected ids and the selected names from the selection.
		FilterByBlockedThreadId filterElement = new FilterByBlockedThreadId(getSelectedThreadIds(), getSelectedThreadNames());
		return this.getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		
		// the top-of-stack access is only defined at known bytecode position
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		
		// The model depends only on the base name; the provider is appended before the typed table
		// model.
		return this.getBaseName().addElement(new CreateBlockedCalledThreadIdStatisticProvider()).addElement(new CreateTypedTableModel());
	}
	
}
