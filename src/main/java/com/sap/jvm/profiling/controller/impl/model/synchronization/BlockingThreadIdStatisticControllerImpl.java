/*
 * Builds the resource names for a controller whose table model holds statistics on blocking
 * threads, keyed by thread id. Each name is the base name with elements appended in order. The
 * table name uses no filter. The called name filters by the selected threads, and the calling name
 * is derived from it, so both share the same filter.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockingThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockingThreadIdStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockingThreadId;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Controller to create context sensitive tabular model. table contains class,
 * method and blocking thread information.
 *
 */
public final class BlockingThreadIdStatisticControllerImpl extends
		AbstractCalledController<BlockingThreadIdStatisticController, TypedTableModel> implements
		BlockingThreadIdStatisticController {
	/**
	 * Constructor.
	 * 
	 * @param name
	 *            resource name to instantiate controller
	 * @param progressReporter
	 *            progress reporter to report progress to
	 * @throws IOException
	 *             if I/O problem occurs
	 */
	public BlockingThreadIdStatisticControllerImpl(ResourceName name, ProgressReporter progressReporter)
			throws IOException {
		super(name, progressReporter, false);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The filter receives both the selected thread ids and the selected thread names, and both
		// are read fresh on each call, so the name follows the current selection.
		FilterByBlockingThreadId filterElement = new FilterByBlockingThreadId(getSelectedThreadIds(), getSelectedThreadNames());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Builds on the called name so that the thread filter is applied first, then the
		// top-of-stack roots, then the switch to the calling view.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(
				new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// Uses the base name without the thread filter, so the table shows all blocking threads
		// regardless of what is selected.
		return getBaseName().addElement(new CreateBlockingThreadIdStatisticProvider()).addElement(
				new CreateTypedTableModel());
	}

}
