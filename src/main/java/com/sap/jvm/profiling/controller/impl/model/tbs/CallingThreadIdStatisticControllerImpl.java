/*
 * Builds the resource names behind a calling-side statistic grouped by thread id. The calling-side
 * selection name filters the base name by the selected threads, and the called-side name appends a
 * switch element to it, so both describe the same threads.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CallingThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;

import java.io.IOException;

/**
 * Controller for maintaining the CallingThreadIdStatistic view.
 * 
 */
public final class CallingThreadIdStatisticControllerImpl
extends AbstractCallingController<CallingThreadIdStatisticController, TypedTableModel>
implements CallingThreadIdStatisticController {

	public CallingThreadIdStatisticControllerImpl(final ResourceName name,
			final ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Only the trailing SwitchToCalled element separates this name from the calling-side one.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Both the selected thread ids and the selected thread names are read from the model on
		// each call and passed to the filter together.
		final ThreadElements.FilterByThreadId filterElement = new ThreadElements.FilterByThreadId(getModel().getSelectedThreadIds(), getModel().getSelectedThreadNames());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getModelName() {
		// The thread id provider element is appended first, then the typed table model element.
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateCallingThreadIdStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
