/*
 * Controller for a table of calling statistics per thread id. The model name appends a thread-id
 * statistic provider and a typed table model to the base name. The selection name filters the base
 * name by the currently selected thread ids together with the selected thread names. The called
 * name adds SwitchToCalled on top of that filter.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.model.performance.CallingThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCallingThreadIdStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByThreadId;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

public final class CallingThreadIdStatisticControllerImpl extends AbstractCallingController<CallingThreadIdStatisticController, TypedTableModel> implements CallingThreadIdStatisticController {
	public CallingThreadIdStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Builds on the calling selection name, so the called view uses the same thread filter.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The ids and the names are both read from the current selection on each call, so the
		// returned name follows later selection changes.
		FilterByThreadId filterElement = new FilterByThreadId(getSelectedThreadIds(), getSelectedThreadNames());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getModelName() {
		// Independent of the selection; only the provider type sets this model apart from the
		// other calling statistics.
		return getBaseName().addElement(new CreateCallingThreadIdStatisticProvider()).addElement(new CreateTypedTableModel());
	}
}
