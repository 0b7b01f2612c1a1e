/*
 * Builds resource names for a host table and its called and calling views by appending elements to
 * the base name. The model name adds a host statistic provider and a typed table model; the called
 * name filters by the hosts selected in the model; the calling name extends that filtered name.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.HostStatisticController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.net.Elements.CreateHostStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByNetworkHost;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Table of network hosts. Selecting rows narrows the called and calling views to those hosts.
 */
public final class HostStatisticControllerImpl extends
		AbstractCalledController<HostStatisticController, TypedTableModel> implements HostStatisticController {

	public HostStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, false);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Reads the current selection on each call, so the name follows whatever the model has
		// selected at that moment.
		FilterByNetworkHost filterElement = new FilterByNetworkHost(getModel().getSelectedNetworkHosts());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Builds on the called name, so the host filter is applied before the top-of-stack and
		// calling elements are appended.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(new CreateHostStatisticProvider()).addElement(new CreateTypedTableModel());
	}

}
