/*
 * Controls the socket connection table. A socket statistic provider wrapped in a typed table model
 * supplies the rows, and the connections selected there filter the snapshot for the called and
 * calling views.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.SocketStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterBySocketConnection;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class SocketStatisticControllerImpl extends AbstractCalledController<SocketStatisticController, TypedTableModel> implements SocketStatisticController {

	public SocketStatisticControllerImpl(final ResourceName name, final ProgressReporter reporter) throws IOException {

		super(name, reporter, false);

	}

	/**
	 * Uses the same connection filter as the open-socket controller, but without the open-socket
	 * resource filter that controller appends after it.
	 */
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		
		final FilterBySocketConnection filterElement = new FilterBySocketConnection(this.getModel().getSelectedSocketConnections());
				
		return this.getBaseName().addElement(filterElement);
			
	}

	/**
	 * Builds the calling view from the connection filter, then the top-of-stack roots, then the
	 * switch to calling.
	 */
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		
		final ResourceName name = this.getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
				
		return name;
	
	}

	/**
	 * Does not depend on the selection, unlike the called and calling names above.
	 */
	@Override
	protected ResourceName getModelName() {

		return this.getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateSocketStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
		
	}
	
}
