/*
 * Builds the resource names behind a table of allocation statistics grouped by calling thread
 * name. The calling name filters the base name by the selected thread names. The called name
 * appends a direction switch to it. The model name is a thread-name provider wrapped in a typed
 * table model.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;

import java.io.IOException;

public final class CallingThreadNameStatisticControllerImpl extends
	AbstractCallingController<CallingThreadNameStatisticController, TypedTableModel>
	implements CallingThreadNameStatisticController {

	public CallingThreadNameStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Only names are used here, so threads that share a name are selected together, unlike the
		// id-based variant.
		ThreadElements.FilterByThreadName filterElement = new ThreadElements.FilterByThreadName(getModel().getSelectedThreadNames());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getModelName() {
		return getBaseName()
				.addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCallingThreadNameStatisticProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
