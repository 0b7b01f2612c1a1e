/*
 * Supplies the resource names behind the waiting-thread statistic keyed by thread name. The table
 * model comes from the base name. The called and calling views are narrowed to the currently
 * selected thread names.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.WaitingThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateWaitingThreadNameStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByThreadName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Implementation of the {@link WaitingThreadNameStatisticController} interface.
 */
public final class WaitingThreadNameStatisticControllerImpl
		extends
		AbstractCalledController<WaitingThreadNameStatisticController, TypedTableModel>
		implements WaitingThreadNameStatisticController {

	public WaitingThreadNameStatisticControllerImpl(final ResourceName name,
			final ProgressReporter monitor) throws IOException {
		super(name, monitor, false);
	}

	/**
	 * Narrows the base name by the selected thread names only; unlike the thread-id variant, no
	 * ids are passed to the filter.
	 */
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		FilterByThreadName filterElement = new FilterByThreadName(
				getSelectedThreadNames());
		return getBaseName().addElement(filterElement);
	}

	/**
	 * Builds on the filtered called name, so the calling view covers the same threads.
	 * UseTopOfStackAsCalledRoots comes before SwitchToCalling.
	 */
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		return getSelectedCalledNameTotal()
				.addElement(new UseTopOfStackAsCalledRoots())
				.addElement(new SwitchToCalling());
	}

	/**
	 * Built from the unfiltered base name, so the table covers every thread name in the base data,
	 * regardless of the selection.
	 */
	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(new CreateWaitingThreadNameStatisticProvider()).addElement(new CreateTypedTableModel());
	}
}
