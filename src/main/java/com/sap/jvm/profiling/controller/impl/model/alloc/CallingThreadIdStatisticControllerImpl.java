/*
 * Builds the resource names behind a table of allocation statistics grouped by calling thread id.
 * The calling name filters the base name by the threads selected in the model, and the called name
 * appends a direction switch to it. The model name is a thread-id provider wrapped in a typed
 * table model.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CallingThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;

import java.io.IOException;

public final class CallingThreadIdStatisticControllerImpl extends
	AbstractCallingController<CallingThreadIdStatisticController, TypedTableModel>
	implements CallingThreadIdStatisticController {

	public CallingThreadIdStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Both the selected ids and the selected names are passed, read from the model at the same
		// moment, so the filter receives the pairs as the model lists them.
		ThreadElements.FilterByThreadId filterElement = new ThreadElements.FilterByThreadId(getModel().getSelectedThreadIds(),
				getModel().getSelectedThreadNames());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getModelName() {
		return getBaseName()
				.addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCallingThreadIdStatisticProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
