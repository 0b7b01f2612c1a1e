/*
 * Builds resource names for a blocked-time table grouped by calling thread ID, and the names that
 * narrow the snapshot to the selected threads. The filter element gets both the selected IDs and
 * the selected names, taken from the table model at call time. The called name is built by
 * switching the filtered calling name, so both views cover the same threads.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCallingThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;

import java.io.IOException;

public class BlockedCallingThreadIdStatisticControllerImpl extends
		AbstractCallingController<BlockedCallingThreadIdStatisticController, TypedTableModel>
		implements BlockedCallingThreadIdStatisticController {
	public BlockedCallingThreadIdStatisticControllerImpl(ResourceName name,
			ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Derived from the calling name, so any change to the thread filter also applies to the
		// called view.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The selected thread names are passed along with the IDs. Both lists come from the same
		// current selection.
		ThreadElements.FilterByBlockedThreadId filterElement = new ThreadElements.FilterByBlockedThreadId(getModel()
				.getSelectedThreadIds(), getModel().getSelectedThreadNames());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getModelName() {
		// The provider element comes first and the typed-table element last. The table is built
		// from the provider named just before it.
		return getBaseName()
				.addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedCallingThreadIdStatisticProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
