/*
 * Controller for a table of calling statistics per thread name. The model name appends a
 * thread-name statistic provider and a typed table model to the base name. The selection name
 * filters the base name by the selected thread names only. The called name adds SwitchToCalled to
 * that filtered name.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.model.performance.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCallingThreadNameStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByThreadName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

public final class CallingThreadNameStatisticControllerImpl extends AbstractCallingController<CallingThreadNameStatisticController, TypedTableModel> implements CallingThreadNameStatisticController {
	public CallingThreadNameStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Derived from the calling selection name, so both views share the same thread-name
		// filter.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Unlike the thread-id controller, only names go into this filter; the selection is reread
		// on each call.
		FilterByThreadName filterElement = new FilterByThreadName(getSelectedThreadNames());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getModelName() {
		// The model name does not depend on the selection, so it stays the same while the
		// selection changes.
		return getBaseName().addElement(new CreateCallingThreadNameStatisticProvider()).addElement(new CreateTypedTableModel());
	}
}
