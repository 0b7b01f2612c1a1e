/*
 * Builds the resource names behind a calling-side statistic grouped by thread name. The
 * calling-side selection name filters the base name by the selected thread names, and the
 * called-side name is that same name plus a switch element.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;

import java.io.IOException;

/**
 * Controller for maintaining the CallingThreadNameStatistic view.
 * 
 */
public final class CallingThreadNameStatisticControllerImpl
		extends
		AbstractCallingController<CallingThreadNameStatisticController, TypedTableModel>
		implements CallingThreadNameStatisticController {

	public CallingThreadNameStatisticControllerImpl(final ResourceName name,
			final ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Derived from the calling-side name, so a change to the filter there also applies to the
		// called view.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Only thread names are passed here; unlike the thread id controller, no ids take part in
		// the filter.
		final ThreadElements.FilterByThreadName filterElement = new ThreadElements.FilterByThreadName(getModel()
				.getSelectedThreadNames());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getModelName() {
		// The provider element precedes the typed table model element.
		return getBaseName()
				.addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateCallingThreadNameStatisticProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
