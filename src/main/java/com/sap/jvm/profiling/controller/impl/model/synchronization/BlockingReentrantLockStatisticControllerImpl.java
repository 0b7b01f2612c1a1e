/*
 * Builds the resource names for a controller whose table model holds blocking reentrant lock
 * statistics. Each name is the base name with elements appended in order, and that order is part
 * of the name. The table name is built from the unfiltered base name. The two selection names
 * apply a filter on the locks currently selected, and the calling name extends the called name.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockingReentrantLockStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockingReentrantLockStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByReentrantLock;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Controller to create context sensitive tabular model. table contains class,
 * method and blocking reentrant lock information.
 *
 */
public final class BlockingReentrantLockStatisticControllerImpl extends
		AbstractCalledController<BlockingReentrantLockStatisticController, TypedTableModel> implements
		BlockingReentrantLockStatisticController {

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
	public BlockingReentrantLockStatisticControllerImpl(ResourceName name, ProgressReporter progressReporter)
			throws IOException {
		super(name, progressReporter, false);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The filter is rebuilt from the current lock selection on each call, so a changed
		// selection shows up in the next name requested.
		FilterByReentrantLock filterElement = new FilterByReentrantLock(getSelectedReentrantLocks());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Extends the called name rather than the base name, so the lock filter comes before the
		// top-of-stack roots and the switch to the calling view.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(
				new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// Starts from the base name without any filter, so the table lists every lock and
		// selections narrow only the called and calling names.
		return getBaseName().addElement(new CreateBlockingReentrantLockStatisticProvider()).addElement(
				new CreateTypedTableModel());
	}

}
