/*
 * Supplies the resource names behind the waiting-thread statistic keyed by thread id. The table
 * model comes from the base name. The called and calling views are narrowed to the currently
 * selected threads.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.WaitingThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateWaitingThreadIdStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByThreadId;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Implementation of the {@link WaitingThreadIdStatisticController} interface.
 */
public final class WaitingThreadIdStatisticControllerImpl extends
		AbstractCalledController<WaitingThreadIdStatisticController, TypedTableModel>
		implements WaitingThreadIdStatisticController {

	public WaitingThreadIdStatisticControllerImpl(final ResourceName name,
			final ProgressReporter monitor) throws IOException {
		super(name, monitor, false);
	}

	/**
	 * Narrows the base name to the selected threads, passing both the selected ids and the
	 * selected names to a single FilterByThreadId element.
	 */
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		FilterByThreadId filterElement = new FilterByThreadId(
				getSelectedThreadIds(), getSelectedThreadNames());
		return getBaseName().addElement(filterElement);
	}

	/**
	 * Builds on the filtered called name, so the calling view covers the same threads. The
	 * top-of-stack roots are set before switching to the calling direction.
	 */
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		return getSelectedCalledNameTotal()
				.addElement(new UseTopOfStackAsCalledRoots())
				.addElement(new SwitchToCalling());
	}

	/**
	 * Uses the unfiltered base name, so the table lists every thread in the base data, not just
	 * the selection.
	 */
	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(new CreateWaitingThreadIdStatisticProvider()).addElement(new CreateTypedTableModel());
	}
}
