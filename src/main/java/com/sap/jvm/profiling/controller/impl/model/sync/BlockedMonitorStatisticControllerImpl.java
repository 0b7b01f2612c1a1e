/*
 * Builds resource names for a blocked-time table grouped by monitor, and the names that narrow the
 * snapshot to the selected monitors. The monitor filter is applied on the called side. The calling
 * name extends that filtered name: the stack tops become called roots, and then the view switches
 * to calling. The selection is read from the table model each time a name is requested.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedMonitorStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByMonitor;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class BlockedMonitorStatisticControllerImpl extends
		AbstractCalledController<BlockedMonitorStatisticController, TypedTableModel> implements
		BlockedMonitorStatisticController {
	public BlockedMonitorStatisticControllerImpl(ResourceName name, ProgressReporter reporter)
			throws IOException {
		super(name, reporter, false);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Filters the base name by the monitors currently selected in the table model.
		FilterByMonitor filterElement = new FilterByMonitor(getModel().getSelectedMonitors());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The roots must be set before the switch is appended. The calling view then starts from
		// the stack tops of the filtered samples.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots())
				.addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// The provider element comes before the typed-table element, which builds the table from
		// it.
		return getBaseName()
				.addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedMonitorStatisticProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
