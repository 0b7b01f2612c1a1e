/*
 * Drives the called-side network host statistic table by turning the selected hosts into a
 * filtered called name. The calling name extends that called name with top-of-stack roots and a
 * switch to calling, and the table model name is built from the base name alone.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CalledHostStatisticController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCalledHostStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByNetworkHost;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class CalledHostStatisticControllerImpl extends
		AbstractCalledController<CalledHostStatisticController, TypedTableModel> implements CalledHostStatisticController {

	public CalledHostStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super (name, reporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Filters on the model's currently selected network hosts; only the total variant of the
		// names is overridden here.
		FilterByNetworkHost filterElement = new FilterByNetworkHost(getModel().getSelectedNetworkHosts());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// For base name B, the result is B + FilterByNetworkHost + UseTopOfStackAsCalledRoots +
		// SwitchToCalling, appended in that order.
		ResourceName name = getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots())
				.addElement(new SwitchToCalling());
		return name;
	}

	@Override
	protected ResourceName getModelName() {
		// Independent of the selection: the model name is the base name plus the host provider
		// element plus the typed table model element.
		return getBaseName().addElement(new CreateCalledHostStatisticProvider()).addElement(new CreateTypedTableModel());
	}

}
