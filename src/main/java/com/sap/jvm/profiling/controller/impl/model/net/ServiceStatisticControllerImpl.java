/*
 * Controls the network service table. A service statistic provider wrapped in a typed table model
 * supplies the rows, and the services selected there narrow the snapshot for the called and
 * calling views built on the base name.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.ServiceStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByNetworkService;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class ServiceStatisticControllerImpl extends AbstractCalledController<ServiceStatisticController, TypedTableModel> implements ServiceStatisticController {

	public ServiceStatisticControllerImpl(final ResourceName name, final ProgressReporter reporter) throws IOException {

		super(name, reporter, false);

	}

	/**
	 * Appends one service filter built from the rows selected at the time of the call, so the
	 * returned name follows the current selection.
	 */
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		
		final FilterByNetworkService filterElement = new FilterByNetworkService(this.getModel().getSelectedNetworkServices());
		
		return this.getBaseName().addElement(filterElement);
			
	}

	/**
	 * Adds the top-of-stack roots and then the switch to calling, so the service filter comes
	 * before both.
	 */
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		
		final ResourceName name = this.getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
			
		return name;		
	
	}

	/**
	 * Adds the provider first and then the typed table model that wraps it.
	 */
	@Override
	protected ResourceName getModelName() {

		return this.getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateServiceStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
		
	}
	
}
