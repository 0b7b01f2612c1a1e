/*
 * Builds the resource names for a table of thread-ID statistics seen from the calling side. The
 * calling name appends a thread filter built from both the selected thread IDs and the selected
 * thread names. The called name builds on that and appends a switch to the called side. The model
 * name, independent of the selection, chains a provider element and a table-model element onto the
 * base name.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CallingThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;

import java.io.IOException;

public final class CallingThreadIdStatisticControllerImpl extends AbstractCallingController<CallingThreadIdStatisticController, TypedTableModel> implements CallingThreadIdStatisticController {

	public CallingThreadIdStatisticControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The thread filter stays in the name, so the called view covers the same selected
		// threads.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Both the selected IDs and the selected names are passed to the one filter, so the name
		// it produces depends on both selections.
		final ThreadElements.FilterByThreadId filterElement = new ThreadElements.FilterByThreadId(this.getModel().getSelectedThreadIds(), this.getModel().getSelectedThreadNames());
		return this.getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getModelName() {
		return this.getBaseName()
		.addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCallingThreadIdStatisticProvider())
			.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
