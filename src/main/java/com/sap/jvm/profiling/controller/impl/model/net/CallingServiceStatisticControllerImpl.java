/*
 * Builds the resource names for a table of network-service statistics seen from the calling side.
 * The calling name appends a single filter built from the network services selected in the model
 * to the base name. The called name extends that filter name with a switch to the called side. The
 * model name, which ignores the selection, chains a provider element and a table-model element
 * onto the base name.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CallingServiceStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByNetworkService;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

public final class CallingServiceStatisticControllerImpl extends AbstractCallingController<CallingServiceStatisticController, TypedTableModel> implements CallingServiceStatisticController {

	public CallingServiceStatisticControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The service filter stays in the name, so the called view is narrowed to the same
		// selected services.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The selection is read at call time, so each call reflects the model's current choice of
		// services.
		final FilterByNetworkService filterElement = new FilterByNetworkService(this.getModel().getSelectedNetworkServices());
		return this.getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getModelName() {
		return this.getBaseName()
		.addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCallingServiceStatisticProvider())
			.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
