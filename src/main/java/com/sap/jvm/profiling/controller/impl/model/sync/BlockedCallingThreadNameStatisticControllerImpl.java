/*
 * Builds resource names for a blocked-time table grouped by calling thread name, and the names
 * that narrow the snapshot to the selected thread names. The selection is read from the table
 * model each time a name is requested. The called name is the filtered calling name with a switch
 * appended, so the called view covers the same threads.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCallingThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;

import java.io.IOException;

public class BlockedCallingThreadNameStatisticControllerImpl
		extends
		AbstractCallingController<BlockedCallingThreadNameStatisticController, TypedTableModel>
		implements BlockedCallingThreadNameStatisticController {
	public BlockedCallingThreadNameStatisticControllerImpl(ResourceName name,
			ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Derived from the calling name, so the called view uses the same name filter as the
		// calling view.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Filters by thread names only. Unlike the ID-based controller, no thread IDs are passed.
		ThreadElements.FilterByBlockedThreadName filterElement = new ThreadElements.FilterByBlockedThreadName(getModel()
				.getSelectedThreadNames());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getModelName() {
		// Provider element first, then the typed-table element. The table is built from the
		// provider named just before it.
		return getBaseName()
				.addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedCallingThreadNameStatisticProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
