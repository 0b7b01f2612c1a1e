/*
 * Builds resource names for a blocked-time table grouped by reentrant lock, and the names that
 * narrow the snapshot to the selected locks. The lock filter is applied to the base name to give
 * the called name. The calling name takes that filtered name, uses the stack tops as called roots
 * and then switches to the calling view. Each call reads the current selection from the table
 * model.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedReentrantLockStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByReentrantLock;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class BlockedReentrantLockStatisticControllerImpl
		extends
		AbstractCalledController<BlockedReentrantLockStatisticController, TypedTableModel>
		implements BlockedReentrantLockStatisticController {
	public BlockedReentrantLockStatisticControllerImpl(ResourceName name,
			ProgressReporter reporter) throws IOException {
		super(name, reporter, false);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Filters the base name by the reentrant locks selected in the table.
		FilterByReentrantLock filterElement = new FilterByReentrantLock(getModel()
				.getSelectedReentrantLocks());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The order of the appended elements matters. The called roots come from the filtered
		// samples' stack tops before the switch to the calling view.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots())
				.addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// Provider element first, then the typed-table element. The table is built from the
		// provider named just before it.
		return getBaseName()
				.addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedReentrantLockStatisticProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
