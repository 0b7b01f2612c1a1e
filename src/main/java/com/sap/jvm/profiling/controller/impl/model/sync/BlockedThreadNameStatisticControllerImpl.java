/*
 * Builds resource names for a blocked-time table grouped by blocked thread name, and the names
 * that narrow the snapshot to the selected names. The name filter is applied to the base name to
 * give the called name. The calling name extends the called name with stack-top roots and a switch
 * to calling. The selection is read from the table model each time a name is requested.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class BlockedThreadNameStatisticControllerImpl extends
		AbstractCalledController<BlockedThreadNameStatisticController, TypedTableModel> implements
		BlockedThreadNameStatisticController {
	public BlockedThreadNameStatisticControllerImpl(ResourceName name, ProgressReporter reporter)
			throws IOException {
		super(name, reporter, false);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Filters by the selected thread names only. No thread IDs are passed, unlike the ID-based
		// controller.
		ThreadElements.FilterByBlockedThreadName filterElement = new ThreadElements.FilterByBlockedThreadName(getModel()
				.getSelectedThreadNames());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Roots first, then the switch. The calling view is built from the stack tops of the
		// name-filtered samples.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots())
				.addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// The provider element comes first, and the typed-table element last builds the table from
		// it.
		return getBaseName()
				.addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedThreadNameStatisticProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
