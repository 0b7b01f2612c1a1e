/*
 * Builds the resource names for a table of thread-name statistics seen from the calling side. The
 * selected thread names become a single filter element appended to the base name. The called name
 * appends a switch to the called side after that filter. The model name leaves out the selection
 * and chains a provider element and a table-model element onto the base name.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;

import java.io.IOException;

public final class CallingThreadNameStatisticControllerImpl extends AbstractCallingController<CallingThreadNameStatisticController, TypedTableModel> implements CallingThreadNameStatisticController {

	public CallingThreadNameStatisticControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Starting from the filtered name keeps the same thread-name selection on the called side.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Unlike the thread-ID filter, only names are passed, so threads are selected by name
		// alone.
		final ThreadElements.FilterByThreadName filterElement = new ThreadElements.FilterByThreadName(this.getModel().getSelectedThreadNames());
		return this.getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getModelName() {
		return this.getBaseName()
		.addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCallingThreadNameStatisticProvider())
			.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
