/*
 * Builds the resource names for a controller whose table model holds statistics on blocking
 * threads, grouped by thread name. The table name appends a provider and then a table-model
 * element to the base name. The called name filters the base name by the selected thread names,
 * and the calling name extends the called name, so the same filter always applies to both.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockingThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockingThreadNameStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockingThreadName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Controller to create context sensitive tabular model. table contains class,
 * method and blocking thread information.
 *
 */
public final class BlockingThreadNameStatisticControllerImpl extends
		AbstractCalledController<BlockingThreadNameStatisticController, TypedTableModel> implements
		BlockingThreadNameStatisticController {
	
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
	public BlockingThreadNameStatisticControllerImpl(ResourceName name, ProgressReporter progressReporter)
			throws IOException {
		super(name, progressReporter, false);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Only the selected thread names go into the filter, with no thread ids. They are read on
		// each call, so a new selection yields a new name.
		FilterByBlockingThreadName filterElement = new FilterByBlockingThreadName(getSelectedThreadNames());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Appends to the filtered called name, so the name filter precedes the top-of-stack roots
		// and the switch to the calling view.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(
				new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// Starts from the unfiltered base name, so every thread name appears in the table whatever
		// the selection is.
		return getBaseName().addElement(new CreateBlockingThreadNameStatisticProvider()).addElement(
				new CreateTypedTableModel());
	}

}
