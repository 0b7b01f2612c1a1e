/*
 * Builds resource names for a blocked-time table grouped by synchronization event, and the names
 * that narrow the snapshot to the selected events. Unlike the calling-side controllers, this class
 * filters the called side first. The calling name is derived from it: the top of each stack is
 * used as called roots, and then the view switches to calling. The selection is read from the
 * table model each time a name is requested.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedEventStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockedEvent;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class BlockedEventStatisticControllerImpl extends
		AbstractCalledController<BlockedEventStatisticController, TypedTableModel> implements
		BlockedEventStatisticController {
	public BlockedEventStatisticControllerImpl(ResourceName name, ProgressReporter reporter)
			throws IOException {
		// The third argument is passed as false, the same as in every other called-side controller
		// shown here.
		super(name, reporter, false);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Filters the base name by the events currently selected in the table.
		FilterByBlockedEvent filterElement = new FilterByBlockedEvent(getModel()
				.getSelectedSynchronizationEvents());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The order matters. The roots are set on the called view before the switch, so the
		// calling view grows out of the stack tops of the filtered samples.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots())
				.addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// Provider element first, then the typed-table element. The table is built from the
		// provider named just before it.
		return getBaseName()
				.addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedEventStatisticProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
