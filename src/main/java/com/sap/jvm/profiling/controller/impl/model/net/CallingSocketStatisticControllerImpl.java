/*
 * Builds the resource names for a table of socket-connection statistics seen from the calling
 * side. The connections selected in the model become one filter element appended to the base name.
 * The called name appends a switch to the called side after that filter. The model name is
 * independent of the selection and consists of the base name, a provider element and a table-model
 * element.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CallingSocketStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterBySocketConnection;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

public final class CallingSocketStatisticControllerImpl extends AbstractCallingController<CallingSocketStatisticController, TypedTableModel> implements CallingSocketStatisticController {

	public CallingSocketStatisticControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Extending the filtered name, rather than the base name, keeps the selected connections
		// in force for the called side.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The selection is fetched at call time, so every call reflects the current choice of
		// connections.
		final FilterBySocketConnection filterElement = new FilterBySocketConnection(this.getModel().getSelectedSocketConnections());
		return this.getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getModelName() {
		return this.getBaseName()
			.addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCallingSocketStatisticProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
